package com.meituan.msi.metrics;

/**
 * The metrics of one API call; a Builder collects the fields each part of the call adds
 * (IReportApiCall#fillMetrics).
 */
public class MsiMetrics {

    public static class Builder {
    }
}
