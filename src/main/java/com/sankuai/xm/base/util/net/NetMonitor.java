package com.sankuai.xm.base.util.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current network type as the SDK last saw it.
 */
public class NetMonitor {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;
    public static final int NET_OTHER = 3;

    private static volatile int netType = NET_NONE;

    /**
     * The type of a network: none when it is absent or not connected.
     */
    public static int getNetType(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NET_MOBILE;
            default:
                return NET_OTHER;
        }
    }

    public static void setNetType(int type) {
        netType = type;
    }

    public static int getNetType() {
        return netType;
    }

    public static boolean isNetworkAvailable() {
        return netType != NET_NONE;
    }

    /** The current network type's name: none, wifi, mobile or other. */
    public static String getNetworkType() {
        switch (netType) {
            case NET_WIFI:
                return "wifi";
            case NET_MOBILE:
                return "mobile";
            case NET_NONE:
                return "none";
            default:
                return "other";
        }
    }
}
