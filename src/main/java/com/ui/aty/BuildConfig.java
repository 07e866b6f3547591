package com.ui.aty;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.cyvotra.x10air";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 544;
  public static final String VERSION_NAME = "5.4.4";
}
