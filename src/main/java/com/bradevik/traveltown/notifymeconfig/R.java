package com.bradevik.traveltown.notifymeconfig;

public final class R {
  private R() {}
}
