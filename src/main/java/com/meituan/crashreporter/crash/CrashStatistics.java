/*
 * Collects infos and recent events in memory and, on each crash, turns them into one JSON record
 * appended to a JSON array stored in SharedPreferences "crash_statistics" under "pending", the
 * same place CrashReporterManager reads, sends and removes. Nothing is stored until start has run,
 * and stop turns storing off again. Every public method is synchronized on the instance, so a
 * crash record never sees infos or events half changed.
 */
package com.meituan.crashreporter.crash;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.crashreporter.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects what goes with a crash (key/value infos and recent events) and, when a crash comes,
 * stores a crash record with them on the device for the reporter to send.
 */
public class CrashStatistics {

    /**
     * These must match the prefs name and key CrashReporterManager reads, or stored records are
     * never sent.
     */
    static final String PREFS = "crash_statistics";
    static final String KEY_PENDING = "pending";
    /**
     * Both caps drop from the oldest end: events keep the newest 50, pending records the newest
     * 20.
     */
    private static final int MAX_EVENTS = 50;
    private static final int MAX_PENDING = 20;

    private final Context context;
    /**
     * Putting an existing key replaces its value.
     */
    private final Map<String, String> infos = new LinkedHashMap<>();
    private final JSONArray events = new JSONArray();
    /**
     * False until start, so reportCrash drops crashes that come before it.
     */
    private boolean running;

    public CrashStatistics(Context context) {
        // Only the application context is held; with a null context reportCrash stores nothing.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized void putInfo(String key, String value) {
        infos.put(key, value);
    }

    public synchronized void recordEvent(String key, String eventKey, String eventValue, String extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("key", key);
            event.put("eventKey", eventKey);
            event.put("eventValue", eventValue);
            event.put("extra", extra);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        events.put(event);
        // E.g. the 51st event removes index 0, leaving the newest 50.
        while (events.length() > MAX_EVENTS) {
            events.remove(0);
        }
    }

    /**
     * Stores one crash record (trace, message, kind, environment, infos, events) with the pending
     * ones, keeping the newest twenty.
     */
    public synchronized void reportCrash(String crashTrace, Environment environment, String message,
                                         boolean isJavaCrash, boolean isSystemCrash) {
        if (!running || context == null) {
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("trace", crashTrace);
            record.put("message", message);
            record.put("java", isJavaCrash);
            record.put("system", isSystemCrash);
            record.put("time", System.currentTimeMillis());
            if (environment != null) {
                record.put("model", environment.model);
                record.put("os", environment.osVersion);
                record.put("network", environment.getNetworkType());
                record.put("process", environment.getProcessName());
            }
            // Both are copies, so later putInfo or recordEvent calls leave this record unchanged.
            record.put("infos", new JSONObject(infos));
            record.put("events", new JSONArray(events.toString()));
        } catch (JSONException e) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        JSONArray pending;
        try {
            // A missing key reads as "[]"; text that won't parse is replaced by an empty array,
            // dropping the records it held.
            pending = new JSONArray(sp.getString(KEY_PENDING, "[]"));
        } catch (JSONException e) {
            pending = new JSONArray();
        }
        pending.put(record);
        // E.g. 20 stored records plus this one make 21, so the oldest is removed.
        while (pending.length() > MAX_PENDING) {
            pending.remove(0);
        }
        // commit writes before returning, unlike apply, so the record reaches disk before the
        // crashing process can end.
        sp.edit().putString(KEY_PENDING, pending.toString()).commit();
    }
}
