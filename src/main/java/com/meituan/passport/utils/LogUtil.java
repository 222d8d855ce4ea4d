/*
 * Turns a message or throwable into a RuntimeException only when Config.isDebug() is true;
 * otherwise both methods return silently.
 */
package com.meituan.passport.utils;

import com.meituan.passport.Config;

public class LogUtil {

    public static void failIfDebug(String message) {
        if (isDebugEnabled()) {
            throw new RuntimeException(message);
        }
    }

    public static void failIfDebugException(Throwable throwable) {
        if (isDebugEnabled()) {
            throw new RuntimeException(throwable);
        }
    }

    private static boolean isDebugEnabled() {
        return Config.isDebug();
    }
}
