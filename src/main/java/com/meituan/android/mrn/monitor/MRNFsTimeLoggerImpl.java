package com.meituan.android.mrn.monitor;

/**
 * The first-screen time logger of MRN pages; while it is enabled, the FMP debug panel keeps
 * refreshing its timeline.
 */
public class MRNFsTimeLoggerImpl {

    public static volatile boolean enabled;
}
