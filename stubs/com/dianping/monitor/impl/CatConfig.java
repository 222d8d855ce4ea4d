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

    private static volatile String metricUrl = "http://localhost:8080/api/metric";

    /**
     * The metric server's address; it points at this machine, where no metric server runs unless a
     * test starts one.
     */
    public static String getMetricUrl() {
        return metricUrl;
    }

    public static void setMetricUrl(String url) {
        metricUrl = url;
    }

    /** The Cat app id the host configured for its monitor; no host config here, so none (0). */
    public static int getAppId() {
        return 0;
    }
}
