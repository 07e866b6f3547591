package com.ixdevia.update;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.ixdevia.update";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 201;
  public static final String VERSION_NAME = "2.0.1";
}
