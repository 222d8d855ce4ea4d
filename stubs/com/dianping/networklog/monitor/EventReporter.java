// Stand-in for the logging SDK's event reporter, a report server: each event goes to the device log.
package com.dianping.networklog.monitor;

import android.util.Log;

public final class EventReporter {
    private static final String TAG = "EventReporter";

    private EventReporter() {
    }

    public static void report(String event, int code, long value) {
        Log.d(TAG, event + " code=" + code + " value=" + value);
    }
}
