// Stand-in for the locating SDK's MAC helper: a MAC address ("aa:bb:cc:dd:ee:ff") as a long.
package com.meituan.android.common.locate.util;

public final class MacUtils {

    private MacUtils() {
    }

    /**
     * The address's hex digits as one number; 0 for none or for a malformed one.
     */
    public static long macToLong(String mac) {
        if (mac == null) {
            return 0;
        }
        String hex = mac.replace(":", "").replace("-", "");
        if (hex.isEmpty() || hex.length() > 12) {
            return 0;
        }
        try {
            return Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
