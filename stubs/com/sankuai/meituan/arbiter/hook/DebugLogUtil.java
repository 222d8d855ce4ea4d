// Stand-in for the Arbiter SDK's debug log helper: writes to logcat, debug lines only while ArbiterHook is in debug mode.
package com.sankuai.meituan.arbiter.hook;

import android.util.Log;

public final class DebugLogUtil {

    private static final String TAG = "ArbiterHook";

    private DebugLogUtil() {
    }

    public static void d(String msg) {
        if (ArbiterHook.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    /** Joins the parts into one debug line. */
    public static void log(Object... parts) {
        if (!ArbiterHook.isDebug()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part);
            }
        }
        Log.d(TAG, sb.toString());
    }
}
