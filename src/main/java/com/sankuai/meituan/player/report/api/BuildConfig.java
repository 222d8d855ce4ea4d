package com.sankuai.meituan.player.report.api;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.sankuai.meituan.player.report.api";
    public static final String BUILD_TYPE = "release";
}
