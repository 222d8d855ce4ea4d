package com.meituan.android.common.kitefly;

/**
 * The reporting SDK's global switches: the debug flag that its users check before printing, and
 * the "pickup" part of the babel config.
 */
public final class KiteFly {

    public static volatile boolean debug;

    private static volatile String pickupConfig;

    private KiteFly() {
    }

    /**
     * Takes the "pickup" entry of the babel config as the config now in force.
     */
    public static void applyPickupConfig(String config) {
        pickupConfig = config;
    }
}
