// Stand-in for the sniffer (business exception monitor) SDK: keeps the context and config given at init; there is no monitor server here, so each reported event goes to the log (tag "Sniffer").
package com.meituan.android.common.sniffer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Sniffer {

    private static volatile Context context;
    private static volatile SnifferConfig config;

    private Sniffer() {
    }

    public static void init(Context appContext, SnifferConfig snifferConfig) {
        context = appContext == null ? null : appContext.getApplicationContext();
        config = snifferConfig;
    }

    public static SnifferConfig getConfig() {
        return config;
    }

    public static boolean isInitialized() {
        return config != null;
    }

    /**
     * A normal (counted) event, weight times; there is no monitor server here, so it goes to the log.
     */
    public static void k(String business, String module, String page, String type, String json, int weight, Map<String, Object> extra) {
        Log.i("Sniffer", "normal " + business + "/" + module + "/" + type + " page=" + page + " weight=" + weight + " " + json);
    }

    /**
     * An abnormal event (a "smell") with its description; it goes to the log.
     */
    public static void s(String business, String module, String page, String type, String describe, String json, long count, Map<String, Object> extra) {
        Log.w("Sniffer", "smell " + business + "/" + module + "/" + type + " page=" + page + " " + describe + " " + json);
    }

    /**
     * A short abnormal event (business, module, type and its description); it goes to the log.
     */
    public static void u(String business, String module, String type, String describe) {
        Log.w("Sniffer", "smell " + business + "/" + module + "/" + type + " " + describe);
    }

    /**
     * An abnormal event with its weight and string extras; it goes to the log.
     */
    public static void u(String business, String module, String type, String describe, int weight, Map<String, String> extra) {
        Log.w("Sniffer", "smell " + business + "/" + module + "/" + type + " " + describe + " weight=" + weight + " " + extra);
    }

    /**
     * A normal event, count times, with string extras; it goes to the log.
     */
    public static void j(String business, String module, String type, String describe, long count, Map<String, String> extra) {
        Log.i("Sniffer", "normal " + business + "/" + module + "/" + type + " " + describe + " count=" + count + " " + extra);
    }

    /**
     * A normal event, count times, with its description, log and string extras; it goes to the log.
     */
    public static void r(String business, String module, String type, String describe, String log, long count, Map<String, String> extra) {
        Log.i("Sniffer", "normal " + business + "/" + module + "/" + type + " " + describe + " " + log + " count=" + count + " " + extra);
    }

    /**
     * An exception with its description and stack; it goes to the log.
     */
    public static void reportException(String business, String module, String type, String describe, String stack) {
        Log.w("Sniffer", "exception " + business + "/" + module + "/" + type + " " + describe + " " + stack);
    }

    /**
     * A finding of a business's module, of a type, with its description and log; it goes to the log.
     */
    public static void report(String business, String module, String type, String describe, String log) {
        Log.w("Sniffer", "report " + business + "/" + module + "/" + type + " " + describe + " " + log);
    }

    /**
     * A timing event of a page (its name, the step and the business); it goes to the log.
     */
    public static void report(String page, String step, String business) {
        Log.i("Sniffer", "timing " + page + "/" + step + " business=" + business);
    }

    /**
     * A timing event with its time and the id of the intent it belongs to; it goes to the log.
     */
    public static void reportWithDetails(String page, String step, String time, String intentId, String business) {
        Log.i("Sniffer", "timing " + page + "/" + step + " time=" + time + " intent=" + intentId + " business=" + business);
    }
}
