// Stand-in for the logging SDK's own debug log: the device log.
package com.dianping.networklog.util;

import android.util.Log;

public final class LogUtils2 {
    private LogUtils2() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
