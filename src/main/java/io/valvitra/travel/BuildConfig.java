package io.valvitra.travel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.valvitra.travel";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.12.1860";
  public static final int VERSION_CODE = 93336;
}
