package com.meituan.sankuai.navisdk_ui;

/** Automatic generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meituan.sankuai.navisdk_ui";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2025-10-24 10:41";
  public static final String GIT_COMMIT = "98f570b";
  public static final String VERSION_NAME = "5.7.200.1.4";
  public static final Integer VERSION_CODE = Integer.valueOf(11);
  public static final Boolean ENABLE_FLAG = Boolean.FALSE;
  public static final Integer INITIAL_VALUE = Integer.valueOf(0);
}
