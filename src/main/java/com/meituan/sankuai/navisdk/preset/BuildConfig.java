package com.meituan.sankuai.navisdk.preset;

public final class BuildConfig {
  /** Package name of this module */
  public static final String APPLICATION_ID = "com.meituan.sankuai.navisdk.preset";
  /** Is this a debug build? */
  public static final boolean DEBUG = false;
  /** Current build type name */
  public static final String BUILD_TYPE = "release";
  /** The time of this build */
  public static final String BUILD_TIME = "2025-10-24 10:41";
  /** The short hash of git commit in this build */
  public static final String GIT_HASH = "98f570b";
  /** Version name of this build */
  public static final String VERSION_NAME = "5.7.200.1.4";
  /** Version code of this build */
  public static final Integer VERSION_CODE = 11;
  /** Default value of boolean type */
  public static final Boolean DEFAULT_BOOLEAN = false;
  /** Default value of integer type */
  public static final Integer DEFAULT_INTEGER = 0;
}
