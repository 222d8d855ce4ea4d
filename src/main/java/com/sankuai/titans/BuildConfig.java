package com.sankuai.titans;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sankuai.titans";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "20.5.5";
  // Fields from default config.
  public static final String LIB_NAME = "titans";
  public static final String CONFIG_NAME = "titans-config";
  public static final String KNB_PACKAGE = "com.meituan.android.knb";
  public static final String LIB_VERSION = "20.5.5";
}
