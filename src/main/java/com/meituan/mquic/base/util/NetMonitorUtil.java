/*
 * Reports whether the device has a usable active network, using a context captured once by init.
 * Both lookup steps log and swallow exceptions, so callers get null or false instead of a crash.
 */
package com.meituan.mquic.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetMonitorUtil {
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_3G = 3;
    public static final int NETWORK_TYPE_4G = 4;
    public static final int NETWORK_TYPE_5G = 5;

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private static final String logTag = "NetMonitor";

    private static ConnectivityManager getConnectivityManager(Context ctx) {
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            NetMonitorLog.logThrowableWithTag(logTag, e);
        }
        return connectivityManager;
    }

    /**
     * Keeps only the first context passed in, stored as its application context so the static
     * field does not hold an activity; call this before isNetworkAvailable.
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Without init, the null context makes both lookups throw; each exception is logged and the
     * result is false, the same as with no active network.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager conMan = getConnectivityManager(appContext);
            NetworkInfo ni = conMan.getActiveNetworkInfo();
            if (ni != null) {
                return ni.isAvailable();
            }
        } catch (Exception e) {
            NetMonitorLog.logThrowableWithTag(logTag, e);
        }
        return false;
    }

    public static long currentMillis() {
        // Monotonic milliseconds for measuring intervals, not wall-clock time: 2,500,000,000 ns
        // gives 2500.
        return System.nanoTime() / 1000000;
    }
}
