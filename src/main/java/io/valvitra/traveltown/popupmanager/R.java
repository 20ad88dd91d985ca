package io.valvitra.traveltown.popupmanager;

public final class R {
  private R() {}
}
