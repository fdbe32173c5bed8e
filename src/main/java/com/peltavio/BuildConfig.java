package com.peltavio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.peltavio";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "liveEdit";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "3.4.1";
}
