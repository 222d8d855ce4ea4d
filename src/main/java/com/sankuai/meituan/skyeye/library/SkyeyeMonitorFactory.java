/*
 * Public entry point that builds the package-private monitor classes; each call returns a new
 * instance.
 */
package com.sankuai.meituan.skyeye.library;

import com.sankuai.meituan.router.event.ConfigEventListener;

public class SkyeyeMonitorFactory {

    /**
     * The no-argument forms leave the isDataDog flag false.
     */
    public static HttpMonitor createHttpMonitor() {
        return new HttpMonitorImpl();
    }

    public static HttpMonitor createHttpMonitor(boolean isDataDog) {
        return new HttpMonitorImpl(isDataDog);
    }

    public static ArbiterMonitor createArbiterMonitor() {
        return new ArbiterMonitorImpl();
    }

    public static ArbiterMonitor createArbiterMonitor(boolean isDataDog) {
        return new ArbiterMonitorImpl(isDataDog);
    }

    public static ConfigEventListener createConfigEventListener() {
        return new ConfigEventMonitorImpl();
    }
}
