/*
 * Holds the one process-wide BMBus that every caller of getBus shares.
 */
package com.meituan.banma.base.common.bus;

public class BusProvider {
    private static final BMBus    bus = new BMBus();

    private BusProvider() {
    }

    public static BMBus getBus() {
        return bus;
    }
}
