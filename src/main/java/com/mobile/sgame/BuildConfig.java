package com.mobile.sgame;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mobile.sgame";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 11711711;
  public static final String VERSION_NAME = "1.1.71.1711";
}
