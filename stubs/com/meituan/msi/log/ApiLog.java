// Stand-in for the API bridge's event log: the device log.
package com.meituan.msi.log;

import android.util.Log;

import java.util.Map;

public final class ApiLog {
    private ApiLog() {
    }

    public static void logApiEvent(Map<String, Object> extra, String action, String scope) {
        Log.d("MSI", action + " " + scope + " " + extra);
    }
}
