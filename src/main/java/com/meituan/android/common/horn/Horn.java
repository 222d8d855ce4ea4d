package com.meituan.android.common.horn;

import android.content.Context;

import com.meituan.android.common.horn2.Horn2Impl;

import java.util.Map;

/**
 * The remote-config SDK's entry points: each goes to its implementation, {@link Horn2Impl}.
 */
public final class Horn {

    private static final IHorn horn = new Horn2Impl();

    private Horn() {
    }

    public static void init(Context context) {
        horn.init(context);
    }

    /**
     * Starts the SDK: configs registered before and after are fetched from the config server.
     */
    public static void init(Context context, HornConfiguration configuration) {
        horn.initialize(context, configuration);
    }

    /**
     * Switches the SDK's log.
     */
    public static void debug(Context context, boolean debug) {
        horn.setLogEnabled(context, debug);
    }

    /**
     * Fetches the config of type from the server's test environment, or again from its live one.
     */
    public static void debug(Context context, String type, boolean debug) {
        horn.initStorage(context, type, debug);
    }

    /**
     * The stored config of type; empty when there is none or the SDK is not started.
     */
    public static String accessCache(String type) {
        return horn.accessCache(type);
    }

    /**
     * Hands the stored config of type to callback, on the SDK's thread.
     */
    public static void accessCache(String type, HornCallback callback) {
        horn.getCacheAsync(type, callback);
    }

    public static void register(String type, HornCallback callback) {
        horn.registerCallback(type, callback);
    }

    public static void register(String type, HornCallback callback, Map<String, Object> query) {
        horn.register(type, callback, query);
    }
}
