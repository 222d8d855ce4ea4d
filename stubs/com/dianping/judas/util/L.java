// Stand-in for the GA statistics SDK's logger: writes to the Android log.
package com.dianping.judas.util;

import android.util.Log;

public class L {

    private static final String TAG = "judas";

    public static void log(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
