package com.meituan.android.common.horn;

import com.meituan.android.common.horn.extra.monitor.IHornMonitorService;

/**
 * The SDK's trace log: each trace line goes to the monitor service that the configuration gave.
 */
public final class Inner {

    public static volatile IHornMonitorService monitorService;

    private Inner() {
    }

    public static void log(String trace) {
        IHornMonitorService service = monitorService;
        if (service != null && trace != null) {
            service.log(trace);
        }
    }
}
