package com.dianping.nvnetwork.shark.monitor.util;

import android.util.Log;

import com.dianping.nvnetwork.shark.monitor.log.Logger;

/**
 * The network monitor's log: its lines go to the monitor's Logan log.
 */
public class NetMonitorLog {

    private static final String TAG = "NetMonitor";

    public static void log(String message) {
        Logger.log(message);
    }

    public static void error(Throwable e) {
        Log.e(TAG, "net monitor error", e);
        Logger.log(TAG + " error: " + e);
    }
}
