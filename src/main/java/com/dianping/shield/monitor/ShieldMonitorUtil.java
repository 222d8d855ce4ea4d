package com.dianping.shield.monitor;

/**
 * Helpers for Shield's monitors.
 */
public class ShieldMonitorUtil {

    /**
     * A cell's reuse id as the monitors report it ("" for none).
     */
    public static String formatReuseId(String reuseId) {
        return reuseId == null ? "" : reuseId;
    }
}
