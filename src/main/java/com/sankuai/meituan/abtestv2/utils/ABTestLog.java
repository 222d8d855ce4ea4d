package com.sankuai.meituan.abtestv2.utils;

import android.util.Log;

import com.dianping.networklog.Logan;

/**
 * Unified logging utility for ABTest module.
 */
public class ABTestLog {

    /**
     * Prepended to every tag in printLog.
     */
    private static final String TAG_PREFIX = "【ABTest】";

    private static boolean debugEnabled = false;

    private static LogImpl logImpl;

    /**
     * Initialize log settings.
     *
     * @param debug whether to install the Logan logger
     */
    public static void init(boolean debug) {
        // Logcat output is turned off here whatever debug is. Call setDebugEnabled after init to
        // see messages in logcat.
        if (debug) {
            installLoganLogger();
        }
        debugEnabled = false;
    }

    /**
     * Print log message.
     *
     * @param tag     log tag
     * @param message log message
     */
    private static void printLog(String tag, String message) {
        tag = TAG_PREFIX + tag;
        // The logcat switch and the installed LogImpl are independent, so a message can reach
        // Logan without showing in logcat.
        if (debugEnabled) {
            Log.d(tag, message);
        }
        // Read into a local so the null check and the call use the same instance.
        LogImpl impl = logImpl;
        if (impl != null) {
            impl.write(tag, message);
        }
    }

    /**
     * Write log message.
     *
     * @param tag     log tag
     * @param message log message
     */
    public static void log(String tag, String message) {
        printLog(tag, message);
    }

    /**
     * Set debug enabled state.
     *
     * @param enabled whether debug is enabled
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Set log implementation.
     *
     * @param impl log implementation
     */
    private static void setLogImpl(LogImpl impl) {
        logImpl = impl;
    }

    /**
     * Routes log messages to Logan.
     */
    public static void installLoganLogger() {
        setLogImpl(new LogImpl() {
            @Override
            public void write(String tag, String message) {
                // Tag and message are joined into one line.
                Logan.w(tag + " -> " + message, 3);
            }
        });
    }

    public interface LogImpl {

        /**
         * Write log message.
         *
         * @param tag     log tag
         * @param message log message
         */
        void write(String tag, String message);
    }

    /**
     * Write log message.
     *
     * @param tag     tag
     * @param message information
     */
    public static void logMessage(String tag, String message) {
        printLog(tag, message);
    }
}
