package com.meituan.passport.exception.monitor;

import android.content.Context;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.utils.LoganManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the sign-in errors (with the API they came from) and the extras of the current sign-in
 * in the app's log.
 */
public class ExceptionMonitor {

    private static final ExceptionMonitor INSTANCE = new ExceptionMonitor();

    private final Map<String, String> extras = new HashMap<>();

    public static ExceptionMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The app's package goes with every later report.
     */
    public static void init(Context context) {
        if (context != null) {
            INSTANCE.addExtra("packageName", context.getPackageName());
        }
    }

    /**
     * An event of the sign-in SDK (e.g. a logout) with its values and the current extras.
     */
    public void reportEvent(String event, String name, Map<String, String> values) {
        LoganManager.logFormatted("ExceptionMonitor.reportEvent", "%s %s %s %s", event, name, values, getExtras());
    }

    /**
     * A failure of the sign-in SDK's own (e.g. a portrait crop that failed): its key, what failed
     * and why, with the current extras.
     */
    public void report(String key, String message, String detail) {
        LoganManager.logFormatted("ExceptionMonitor.report", "%s %s %s %s", key, message, detail, getExtras());
    }

    public synchronized void addExtra(String key, String value) {
        extras.put(key, value);
        LoganManager.logMessage("ExceptionMonitor.addExtra", key, value);
    }

    public synchronized Map<String, String> getExtras() {
        return new HashMap<>(extras);
    }

    public void reportApiException(ApiException e) {
        reportApiException(-1, e);
    }

    public void reportApiException(int apiCode, ApiException e) {
        if (e != null) {
            LoganManager.logFormatted("ExceptionMonitor.reportApiException", "api %d, code %d, type %s, %s",
                    apiCode, e.code, e.type, e.getMessage());
        }
    }
}
