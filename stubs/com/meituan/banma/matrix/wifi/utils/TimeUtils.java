// Stand-in for the IoT link SDK's time formatting.
package com.meituan.banma.matrix.wifi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    /** The time in milliseconds formatted with the pattern, in the device's time zone. */
    public static String formatTime(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
