package com.meituan.android.risk.mtretrofit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.meituan.android.risk.mtretrofit";
    @Deprecated
    public static final String APPLICATION_ID = "com.meituan.android.risk.mtretrofit";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0.52";
    public static final boolean ENABLE_FLAG = false;
}
