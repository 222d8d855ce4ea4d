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

    public static void logRequest(Object request) {
        Log.d("MSI", "request " + request);
    }

    public static void logSuccess(Object response) {
        Log.i("MSI", "success " + response);
    }

    public static void logFailure(Object response) {
        Log.w("MSI", "failure " + response);
    }

    public static void log(String message) {
        Log.i("MSI", String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e("MSI", String.valueOf(message));
    }

    public static void error(String message) {
        Log.e("MSI", String.valueOf(message));
    }

    public static String throwableToString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
