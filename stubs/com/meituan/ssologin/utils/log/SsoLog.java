// Stand-in for the SSO SDK's log module: writes to the Android log instead of the SDK's log files.
package com.meituan.ssologin.utils.log;

import android.util.Log;

public final class SsoLog {

    private static final String TAG = "SsoLog";

    private SsoLog() {
    }

    /** An error report. */
    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** A debug line under the caller's tag. */
    public static void f(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
