package com.meituan.sankuai.navisdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.meituan.sankuai.navisdk";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_TIME = "2025-10-24 10:41";
    public static final String GIT_HASH = "98f570b";
    public static final String VERSION_NAME = "5.7.200.1.4";
    public static final Integer VERSION_CODE = 11;
    public static final Boolean FEATURE_ENABLED = Boolean.FALSE;
    public static final Integer BUILD_NUMBER = 0;
}
