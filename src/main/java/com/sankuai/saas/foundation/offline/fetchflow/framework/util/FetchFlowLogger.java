/*
 * Sends fetch-flow diagnostics to the CodeLogService that BundlePlatform supplies, and all methods
 * except reportFetchDuration also write to Android logcat. Each method builds a fresh values map
 * and takes a new message from the service. It stamps the message with scene "qnh-offline", a
 * module, an event name, a level and a type, then calls report. Errors and failures go out at
 * level 2 with type 1, success and duration at level 1 with type 0, and normal messages at level 0
 * with type 0. The only state is the two constants, so the methods can be called in any order.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.util;

import android.util.Log;

import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FetchFlowLogger {

    public static final String SCENE = "qnh-offline";
    public static final String MODULE = "fetch";

    /**
     * Every throwable is printed to logcat through Arrays.toString, appended straight after the
     * text, e.g. "[java.io.IOException: x]"; calling with none appends "[]". Only the first
     * throwable is attached to the report.
     */
    public static void reportError(String module, String log, Throwable... throwable) {
        Log.e("FetchFlow-", module + ": " + log + Arrays.toString(throwable));
        Map<String, Object> values = new HashMap<>();

        values.put("message", log);

        IMessage iMessage = BundlePlatform
                .getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setEvent("error")
                .setModule(module)
                .putValues(values)
                .setLevel(2)
                .setType(1);


        // Calling with no throwables passes an empty array, so the length check skips
        // setThrowable; the null check covers an explicit null array.
        if (throwable != null && throwable.length > 0) {
            iMessage.setThrowable(throwable[0]);
        }

        iMessage.report();
    }

    /**
     * The rule id goes under the key "event", and the duration is sent as the numeric report value
     * rather than inside the map.
     */
    public static void reportFetchDuration(String ruleId, long durationMs) {
        Map<String, Object> values = new HashMap<>();

        values.put("event", ruleId);

        BundlePlatform
                .getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule(MODULE)
                .setEvent("message_duration")
                .putValues(values)
                .setReportValue(durationMs)
                .setLevel(1)
                .setType(0)
                .report();
    }

    public static void reportFetchFailure(String ruleId) {
        Log.e("Offline-", "reportFetchFailure: " + ruleId);

        Map<String, Object> values = new HashMap<>();

        // The failure report stores the id under "rule", while reportFetchSuccess uses "rule_id";
        // keep both keys in mind when querying these events.
        values.put("rule", ruleId);

        BundlePlatform
                .getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule(MODULE)
                .setEvent("execute_failed")
                .putValues(values)
                .setLevel(2)
                .setType(1)
                .report();

    }

    public static void reportFetchSuccess(String ruleId) {
        Log.e("Offline-", "reportFetchSuccess: " + ruleId);

        Map<String, Object> values = new HashMap<>();

        values.put("rule_id", ruleId);

        BundlePlatform
                .getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule(MODULE)
                .setEvent("execute_success")
                .putValues(values)
                .setLevel(1)
                .setType(0)
                .report();

    }

    /**
     * Writes to logcat at debug level and uses the module the caller gives, whereas the fetch
     * methods always use MODULE.
     */
    public static void reportNormal(String module, String log) {
        Log.d("FetchFlow-", module + ": " + log);

        Map<String, Object> values = new HashMap<>();

        values.put("message", log);

        BundlePlatform
                .getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule(module)
                .setEvent("normal")
                .putValues(values)
                .setLevel(0)
                .setType(0)
                .report();

    }
}
