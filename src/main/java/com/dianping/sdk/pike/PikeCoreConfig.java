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
