// Stand-in for the log-upload SDK's own logger: writes to the device log.
package com.meituan.uploadfile.utils;

import android.util.Log;

public final class LogS3 {
    private static final String TAG = "LogS3";

    private LogS3() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
