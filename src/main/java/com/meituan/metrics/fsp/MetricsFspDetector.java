package com.meituan.metrics.fsp;

/**
 * The first-screen detector; holds the report delay used where a page has none of its own.
 */
public class MetricsFspDetector {
    private static final MetricsFspDetector INSTANCE = new MetricsFspDetector();

    // ms after the last new sample before the page is reported
    private int defaultReportDelay = 3000;

    public static MetricsFspDetector getInstance() {
        return INSTANCE;
    }

    public int getDefaultReportDelay() {
        return defaultReportDelay;
    }
}
