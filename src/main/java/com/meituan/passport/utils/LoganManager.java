/*
 * Writes Passport-tagged warning lines through Logan.w, joining the tag, the calling function name
 * and the message with commas. The static log methods need no instance from getInstance.
 */
package com.meituan.passport.utils;

import com.dianping.networklog.Logan;

/**
 * logan 日志插件上传工具
 */

public class LoganManager {

    private static LoganManager instance;
    private static final String TAG = "Passport";

    private static String formatMessage(String format, Object... args) {
        try {
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    // Arguments other than numbers, strings and booleans are replaced in place by
                    // their toString or <null>, so an array passed explicitly as the varargs is
                    // modified.
                    if (!(args[i] instanceof Number || args[i] instanceof String || args[i] instanceof Boolean)) {
                        if (args[i] == null) {
                            args[i] = "<null>";
                        } else
                            args[i] = args[i].toString();
                    }
                }
            }
            return String.format(format, args);

        } catch (Throwable t) {
            // Any formatting failure, such as a mismatched specifier, falls back to a fixed prefix
            // plus the raw format string.
            return "【格式转化错误】" + format;
        }

    }

    public static LoganManager getInstance() {
        if (instance == null)
            instance = new LoganManager();
        return instance;
    }

    private LoganManager() {
    }

    public static void logFormatted(String func, String format, Object... args) {
        Logan.w("Passport" + ", " + func + ", " + formatMessage(format, args), 3);
    }

    public static void logMessage(String func, String message, String param) {
        Logan.w(TAG + ", " + func + ", " + message + ", " + param, 3);

    }
}
