package com.dianping.sdk.pike;

/**
 * Global Pike switches.
 */
public class PikeCoreConfig {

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
