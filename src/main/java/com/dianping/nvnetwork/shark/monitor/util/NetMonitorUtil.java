/*
 * Static pass-throughs for the monitor. The network answers re-read ConnectStateUtil on each call,
 * so init must run first or they report no network and not connected.
 */
package com.dianping.nvnetwork.shark.monitor.util;

import android.content.Context;

/**
 * The monitor's clock and the current network as ConnectStateUtil reads it.
 */
public class NetMonitorUtil {

    public static void init(Context context) {
        ConnectStateUtil.init(context);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int getNetworkType() {
        return ConnectStateUtil.getConnectState().networkType;
    }

    public static boolean isNetworkConnected() {
        return ConnectStateUtil.getConnectState().connected;
    }
}
