/*
 * Turns the loader's bundle states, delta steps, check results and errors into Babel log entries
 * on one report channel, each with its own tag. A numeric value and a map of optional fields go
 * with each entry. Every public method builds that map and hands it to send, which swallows any
 * reporting failure so that callers never see one.
 */
package com.meituan.android.loader.impl;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the loader's events (codes: 11 downloaded, 12 download failed, 13 verified,
 * 14 verification failed, 21 pass succeeded, 22 pass failed, 25-28 delta steps) and its errors
 * through Babel.
 */
public class DynReporter {
    private static final String CHANNEL = "prism-report-ddd";
    /**
     * A single shared instance, created with the class; the class keeps no state, so concurrent
     * use needs no locking.
     */
    private static final DynReporter instance = new DynReporter();

    public static DynReporter getInstance() {
        return instance;
    }

    public void report(DynFile file, int code) {
        reportBundle(file, code);
    }

    /**
     * A null file still sends the code, just with an empty optional map.
     */
    public void reportBundle(DynFile file, int code) {
        Map<String, Object> optional = new HashMap<>();
        if (file != null) {
            optional.put("name", file.getName());
            optional.put("bundleName", file.getBundleName());
            optional.put("md5", file.getMd5());
            optional.put("bundleVersion", file.getBundleVersion());
        }
        send("dynloader_status", code, optional);
    }

    /**
     * Unlike reportBundle, a null file yields a bundleName field set to null rather than no field.
     */
    public void reportDeltaStatus(DynFile file, String deltaMd5, int code) {
        Map<String, Object> optional = new HashMap<>();
        optional.put("bundleName", file != null ? file.getBundleName() : null);
        optional.put("deltaMd5", deltaMd5);
        send("dynloader_delta", code, optional);
    }

    public void reportException(Throwable t, String where) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("where", where);
        reportWithExtras(t, extras);
    }

    public void report(Throwable t) {
        reportWithExtras(t, null);
    }

    public void reportWithExtras(Throwable t, Map<String, Object> extras) {
        // Copies the caller's map so adding "error" leaves it untouched; a caller key named
        // "error" is overwritten.
        Map<String, Object> optional = extras == null ? new HashMap<String, Object>() : new HashMap<>(extras);
        optional.put("error", String.valueOf(t));
        // Goes through logError, so every reported exception also reaches logcat whatever the
        // debug flag.
        DynLoaderUtils.logError("error: " + optional);
        send("dynloader_error", 1, optional);
    }

    void reportCheck(String name, boolean success, String reason) {
        Map<String, Object> optional = new HashMap<>();
        optional.put("name", name);
        optional.put("reason", reason);
        // The outcome travels as the value: 1 for a passed check, 0 for a failed one.
        send("dynloader_check", success ? 1 : 0, optional);
    }

    /**
     * Catching Throwable keeps a failing or absent reporting library from breaking a download
     * pass.
     */
    private void send(String tag, int value, Map<String, Object> optional) {
        try {
            Babel.report(new Log.Builder("").reportChannel(CHANNEL).tag(tag).value(value).optional(optional).build());
        } catch (Throwable ignored) {
            // a failed report does not stop the loader
        }
    }
}
