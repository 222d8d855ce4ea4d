/*
 * Static logging front end. Each entry point drops calls with an empty tag or empty content, then
 * sends the message to the installed ILog if there is one, otherwise to logcat. The logger and the
 * loggable flag are shared static state and both start unset, so nothing is printed until one of
 * them is configured.
 */
package com.meituan.banma.base.common.log;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    private static ILog logger;
    private static boolean loggable;

    public static void logDebug(String tag, Object content) {
        if (!TextUtils.isEmpty(tag) && content != null) {
            logMessage(Log.DEBUG, tag, content.toString());
        }
    }

    public static void logDebugWithPrefix(String tag, String prefix,Object content) {
        if (!TextUtils.isEmpty(tag) && content != null) {
            logMessage(Log.DEBUG, tag, prefix+content.toString());
        }
    }

    public static void logError(String tag, Object content) {
        if (!TextUtils.isEmpty(tag) && content != null) {
            logMessage(Log.ERROR, tag, content.toString());
        }
    }

    /**
     * Without a logger the stack trace becomes text logged at error priority, so it is still
     * dropped unless loggable is on.
     */
    public static void logThrowable(String tag, Throwable t) {
        if (logger == null) {
            logError(tag, Log.getStackTraceString(t));
        } else {
            logger.logThrowable(tag, t);
        }
    }

    private static void logMessage(int priority, String tag, String content) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(content)) {
            if (logger == null) {
                printLog(priority, tag, content);
            } else {
                logger.logMessage(priority, tag, content);
            }
        }
    }

    /**
     * loggable gates only this logcat path; an installed logger gets every message regardless of
     * it.
     */
    private static void printLog(int priority, String tag, String content) {
        if (loggable) {
            Log.println(priority, tag, content);
        }
    }

    /**
     * Empty or null parts are skipped, e.g. ("a", null, "b") logs "ab"; if every part is empty the
     * joined string is empty and logMessage drops it.
     */
    private static void joinAndLog(int priority, String tag, String... contents) {
        StringBuilder sb = new StringBuilder();
        for (String text : contents) {
            if (!TextUtils.isEmpty(text)) {
                sb.append(text);
            }
        }
        logMessage(priority, tag, sb.toString());
    }

    public static void logDebugArgs(String tag, String... contents) {
        joinAndLog(Log.DEBUG, tag, contents);
    }

    public static void logErrorArgs(String tag, String... contents) {
        joinAndLog(Log.ERROR, tag, contents);
    }

    public static void setLoggable(boolean f) {
        loggable = f;
    }

    public static void logInfoArgs(String tag, String... contents) {
        joinAndLog(Log.INFO, tag, contents);
    }

    public static void setLogger(ILog logger) {
        LogUtils.logger = logger;
    }

    public static void logVerboseArgs(String tag, String... contents) {
        joinAndLog(Log.VERBOSE, tag, contents);
    }

    public static void logWarnArgs(String tag, String... contents) {
        joinAndLog(Log.WARN, tag, contents);
    }
}
