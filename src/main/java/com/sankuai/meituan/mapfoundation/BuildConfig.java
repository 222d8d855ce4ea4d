package com.sankuai.meituan.mapfoundation;

/**
 * 编译配置，用于标识当前编译类型和配置
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sankuai.meituan.mapfoundation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mt";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
