/*
 * Writes log lines to Android's Log at the verbose, debug, info, warn and error levels. Output
 * depends on one process-wide flag: until setDebug(true) is called, every method returns without
 * logging. Each level has two forms, one using the fixed SDK tag and one taking a caller-supplied
 * tag.
 */
package com.dianping.ditingcore.util;

import android.util.Log;

public final class DTLogUtil {

    private final static String TAG = "Diting SDK";

    /**
     * Defaults to false, so logging is off until it is explicitly enabled.
     */
    private static boolean debug;

    /**
     * The class has only static methods; the private constructor blocks instantiation.
     */
    private DTLogUtil() {
    }

    public static void setDebug(boolean debug) {
        DTLogUtil.debug = debug;
    }

    public static void logVerbose(String msg) {
        if (debug) {
            Log.v(TAG, msg);
        }
    }

    /**
     * The WithTag variants follow the same flag but log under the caller's tag instead of TAG.
     */
    public static void logVerboseWithTag(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    public static void logDebug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void logDebugWithTag(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void logInfoWithTag(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void logWarn(String msg) {
        if (debug) {
            Log.w(TAG, msg);
        }
    }

    public static void logWarnWithTag(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }

    public static void logError(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }

}
