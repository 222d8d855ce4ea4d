package com.meituan.sankuai.map.navi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.meituan.sankuai.map.navi";
    @Deprecated
    public static final String APPLICATION_ID = "com.meituan.sankuai.map.navi";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String BUILD_TIME = "2025-10-22_12:02";
    public static final String GIT_COMMIT = "82e62ba";
    public static final String SDK_VERSION = "5.7.200.4.14";
    public static final String FULL_VERSION = "2025-10-22_12:02-82e62ba-5.7.200.4.14";
}
