// Stand-in for the native map SDK's log helper: writes to android.util.Log.
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MTMap";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * A call through the map SDK's reported API surface.
     */
    public static void logApi(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
