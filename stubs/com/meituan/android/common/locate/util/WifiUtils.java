// Stand-in for the locating SDK's Wi-Fi helper: an access point's MAC as the long key of its lists.
package com.meituan.android.common.locate.util;

public final class WifiUtils {

    private WifiUtils() {
    }

    public static long getMac(String mac) {
        return MacUtils.macToLong(mac);
    }
}
