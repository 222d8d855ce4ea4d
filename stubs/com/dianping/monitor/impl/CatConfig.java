// Stand-in for the monitoring SDK's switches: whether metric data is also written to the local log.
package com.dianping.monitor.impl;

public final class CatConfig {
    private static volatile boolean metricLogEnabled;

    private CatConfig() {
    }

    public static boolean isMetricLogEnabled() {
        return metricLogEnabled;
    }

    public static void setMetricLogEnabled(boolean enabled) {
        metricLogEnabled = enabled;
    }
}
