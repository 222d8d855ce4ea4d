package com.sankuai.meituan.mapsdk.locate.service;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sankuai.meituan.mapsdk.locate.service";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mt";
  public static final int VERSION_CODE = 3001007;
  public static final String VERSION_NAME = "4.1217.2";
  public static final String VERSION_NAME_COPY = "4.1217.2";
  @Deprecated
  public static final String APPLICATION_ID_LEGACY = "com.sankuai.meituan.mapsdk.locate.service";
}
