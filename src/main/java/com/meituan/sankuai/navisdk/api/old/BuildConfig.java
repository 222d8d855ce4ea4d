package com.meituan.sankuai.navisdk.api.old;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meituan.sankuai.navisdk.api.old";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2025-10-24 10:41";
  public static final String GIT_COMMIT = "98f570b";
  public static final String VERSION_NAME = "5.7.200.1.4";
  public static final Integer VERSION_CODE = 11;
  public static final Boolean FALSE_FLAG = false;
  public static final Integer ZERO_VALUE = 0;
}
