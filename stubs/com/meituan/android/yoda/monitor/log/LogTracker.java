// Stand-in for the verification SDK's log tracker: its log upload backend is not here, so lines go to the device log.
package com.meituan.android.yoda.monitor.log;

import android.util.Log;

public final class LogTracker {

    private LogTracker() {
    }

    public static void log(String tag, String message, boolean upload) {
        Log.i(tag, message);
    }
}
