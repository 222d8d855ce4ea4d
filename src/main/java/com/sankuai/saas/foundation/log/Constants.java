/*
 * Holds the log scene tag, the PERF app names and tokens for production and beta, and the
 * statistics channel name; only LOG_SCENE is final.
 */
package com.sankuai.saas.foundation.log;

public final class Constants {

    public static final String LOG_SCENE = "log";
    // Production环境
    public static String PERF_APP_NAME_PRODUCTION = "fruitabution_android_online";
    public static String PERF_APP_TOKEN_PRODUCTION = "YOUR_PERF_APP_TOKEN_PRODUCTION";
    // Beta环境
    public static String PERF_APP_NAME_BETA = "fruitabution_android_beta";
    public static String PERF_APP_TOKEN_BETA = "YOUR_PERF_APP_TOKEN_BETA";
    // 统计日志上报渠道
    public static String STATISTICS_CHANNEL_NAME = "shangou_empower_e";

}
