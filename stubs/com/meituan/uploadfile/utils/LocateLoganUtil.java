// Stand-in for the locating SDK's log helper: writes each line to the device log with the time it was made.
package com.meituan.uploadfile.utils;

import android.util.Log;

public final class LocateLoganUtil {
    private static final String TAG = "LocateLogan";

    private LocateLoganUtil() {
    }

    public static void logWithTimestamp(String message) {
        Log.i(TAG, System.currentTimeMillis() + " " + message);
    }
}
