package com.dianping.sdk.pike;

/**
 * Global Pike switches.
 */
public class PikeCoreConfig {

    /**
     * The send model's defaults: at most DEFAULT_WINDOW_CAPACITY messages in flight or waiting,
     * DEFAULT_WINDOW_SIZE of them in flight, each awaited ack a window of DEFAULT_BATCH_SIZE, and a
     * message's timeout in ms.
     */
    public static final int DEFAULT_WINDOW_CAPACITY = 100;
    public static final int DEFAULT_WINDOW_SIZE = 10;
    public static final int DEFAULT_BATCH_SIZE = 1;
    public static final long DEFAULT_SEND_TIMEOUT = 10_000;

    /**
     * Whether the SDK's monitor reports (PikeMonitorUtils.reportMonitor) are sent; off unless
     * switched on.
     */
    public static volatile boolean monitorSwitch;

    /**
     * The server environment, whose name prefixes the sync cache's keys; and whether the sync
     * cache's ack reports are monitored.
     */
    public enum EnvType {
        Beta, Stage, Product
    }

    public static volatile EnvType envType = EnvType.Product;
    public static volatile boolean ackMonitorFlag;

    /**
     * The option set on each new pike connection.
     */
    public static volatile int connectionOption;

    /**
     * How the pike tunnel packs a packet's body: 5 gzipped (where that makes it smaller), -1 as it is.
     */
    public static volatile int compressType = -1;

    /**
     * The load balancer's access point list (its URL, and the lab one while the lab balancer is on),
     * refreshed every so many seconds, IPv6 points too if enabled; none is set here.
     */
    public static volatile String lbUrl;
    public static volatile int lbRefreshIntervalSeconds = 300;
    public static volatile boolean ipv6Enabled;
    private static volatile String labLBUrl;
    private static volatile boolean labLBEnabled;

    /**
     * Whether pike runs on the lab tunnel service (addresses from the load balancer) instead of
     * the pike tunnel service; off here.
     */
    private static volatile boolean labTunnelEnable;

    public static boolean isLabTunnelEnable() {
        return labTunnelEnable;
    }

    public static boolean isLabLBEnabled() {
        return labLBEnabled;
    }

    public static String getLabLBUrl() {
        return labLBUrl;
    }

    /**
     * In strict mode misuse of the API throws instead of being ignored.
     */
    private static volatile boolean strictMode;

    public static boolean isStrictMode() {
        return strictMode;
    }

    public static void setStrictMode(boolean strict) {
        strictMode = strict;
    }
}
