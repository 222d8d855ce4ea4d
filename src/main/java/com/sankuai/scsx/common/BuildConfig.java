package com.sankuai.scsx.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.sankuai.scsx.android.shuguopai";
    public static final String BUILD_TYPE = "release";
    public static final String AUTH_SOURCE = "epwr";
    public static final int VERSION_CODE = 525;
    public static final String VERSION_NAME = "5.2.5";
    public static final int REVISION = 272;
    public static final String SCREEN_SIZE = "12x20";
    public static final String PLATFORM_NAME = "shuguopai_android";
    public static final String AUTH_ID = "5";
    public static final String BUILD_NUM = "2187";
    public static final String STAGE = "online";
    public static final String PRODUCT_NAME = "shuguopai";
    public static final String FLAVOR = "shuguopai";
    public static final boolean FEATURE_ENABLED = false;
}
