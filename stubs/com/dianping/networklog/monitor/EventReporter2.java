// Stand-in for the logging SDK's event reporter, a report server: each event goes to the device log.
package com.dianping.networklog.monitor;

import android.util.Log;

import java.util.Map;

public final class EventReporter2 {
    private static final String TAG = "EventReporter2";

    private EventReporter2() {
    }

    public static void reportEvent(String event) {
        reportEvent(event, null, -1L);
    }

    public static void reportEvent(String event, Map<String, Object> tags, long value) {
        Log.d(TAG, event + " tags=" + tags + " value=" + value);
    }
}
