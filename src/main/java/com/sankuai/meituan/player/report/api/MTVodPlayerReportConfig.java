/*
 * Global report switches and timings are kept in public static mutable fields, so any code can
 * change them at runtime.
 */
package com.sankuai.meituan.player.report.api;

public class MTVodPlayerReportConfig {
    public static boolean enableDebugLog = false;
    public static boolean enableTraceLog = false;
    public static boolean enableStepStamp = false;
    public static boolean enableFirstFrameReport = true;
    public static boolean enableErrorReport = true;
    public static boolean enableNetworkReport = true;
    public static boolean enableLeakCheck = false;
    /**
     * 60 * 1000 evaluates to 60000.
     */
    public static int reportIntervalMs = 60 * 1000 ;
    public static int sampleIntervalMs = 1000 ;
    public static int timeoutMs = 10000 ;
    public static boolean enableSpeedReport = true;
}
