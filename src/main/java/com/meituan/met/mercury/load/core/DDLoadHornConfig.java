package com.meituan.met.mercury.load.core;

/**
 * The delivery loader's switches from its remote config; the defaults where none was delivered.
 */
public final class DDLoadHornConfig {

    /**
     * Whether bundles that pages name are fetched ahead of use; on by default.
     */
    public static volatile boolean enableDDDPreload = true;

    /**
     * Whether the loader's events are reported at all; on by default.
     */
    public static volatile boolean enableReport = true;

    /**
     * Whether downloads and LRU deletes are passed to the storage strategy's records; on by default.
     */
    public static volatile boolean enableCIPReport = true;

    /**
     * The sampled events' shares in percent (0 reports none, 100 all); all by default.
     */
    public static volatile int visitReportPercent = 100;
    public static volatile int clearReportPercent = 100;
    public static volatile int multiVersionsCleanReportPercent = 100;

    private DDLoadHornConfig() {
    }
}
