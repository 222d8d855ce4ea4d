package com.dianping.monitor;

/**
 * Settings shared by the monitor's reporters.
 */
public class CatGlobalConfig {

    private static final long NETWORK_TYPE_CACHE_INTERVAL_MS = 10 * 1000L;

    /**
     * Milliseconds for which NetWorkTypeCache keeps a network type before asking again.
     */
    public static long getNetworkTypeCacheInterval() {
        return NETWORK_TYPE_CACHE_INTERVAL_MS;
    }

    /**
     * MRN metrics go through MRN's own container sender, which carries the device fields in its
     * request header.
     */
    public static boolean useContainerMetricSender() {
        return true;
    }
}
