// Stand-in for the push SDK's ROM check: reads the device maker.
package com.dianping.base.push.pushservice.util;

import android.os.Build;

public final class ROMUtils {
    private ROMUtils() {
    }

    public static boolean isHonor() {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
