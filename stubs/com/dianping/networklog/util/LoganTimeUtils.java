// Stand-in for the logging SDK's clock: the device clock in milliseconds.
package com.dianping.networklog.util;

public final class LoganTimeUtils {
    private LoganTimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
