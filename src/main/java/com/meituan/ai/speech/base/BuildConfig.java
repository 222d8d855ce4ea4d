package com.meituan.ai.speech.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.meituan.ai.speech.base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final boolean libraryFlag = true;
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.3.14";
  public static final String libraryVersionName = "1.3.14";
}
