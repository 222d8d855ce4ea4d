// Stand-in for the misc monitor's loader of its native hook library (metrics_monitor; absent here, so each load fails).
package com.meituan.miscmonitor.util;

import com.meituan.miscmonitor.callback.BugFixCallback;
import com.meituan.miscmonitor.callback.IOMonitorCallback;
import com.meituan.miscmonitor.callback.SockMonitorCallback;

public class InternalSoLoader {

    public static final String SO_NAME = "metrics_monitor";

    public static boolean load(BugFixCallback callback) {
        return callback.load(SO_NAME);
    }

    public static boolean load(SockMonitorCallback callback) {
        return callback.load(SO_NAME);
    }

    public static boolean load(IOMonitorCallback callback) {
        return callback.load(SO_NAME);
    }
}
