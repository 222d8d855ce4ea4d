package com.meituan.android.edfu.mbar.util;

public class DetectorConfig {

    /**
     * With the default prefix, formatTag("Net") returns "Mbar-Net". The prefix is read at call
     * time.
     */
    public static String formatTag(String tagSuffix) {
        return String.format("%s-%s", TAG_PREFIX, tagSuffix);
    }

    public static String PLATFORM_NAME = "aiplatform_mbar";
    public static int version = 1;
    public static String TAG_PREFIX = "Mbar";
    public static int timeoutSeconds = 0;
    public static int threadCount = 1;
    public static int maxRetries = 3;
    public static boolean logEnabled = false;
    public static int sampleRate = 0;
    public static int retryCount = 0;
    public static boolean debugMode = false;
    public static boolean testMode = false;
    /** Whether the decoder zooms in by itself on a small code; process-wide, read by the scan reports. */
    public static boolean autoZoom = false;
    /** Whether one frame may yield several codes. */
    public static boolean multiCodeScan = false;
    /** The code formats to look for (0: all). */
    public static int scanFormat = 0;
    /** Which format wins when a frame holds several (0: none). */
    public static int scanPriority = 0;


}
