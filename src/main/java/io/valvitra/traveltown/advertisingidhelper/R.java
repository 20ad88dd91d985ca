package io.valvitra.traveltown.advertisingidhelper;

public final class R {
  private R() {}
}
