package com.elrono.datacollectionservice;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elrono.datacollectionservice";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "oreo";
    public static final int VERSION_CODE = 192000005;
    public static final String VERSION_NAME = "1.92.00.0005";
}
