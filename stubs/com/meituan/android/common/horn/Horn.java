// Stand-in for the remote config SDK (its config server is not reachable here): keeps the registrations; no config ever arrives.
package com.meituan.android.common.horn;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Horn {

    private static final Map<String, HornCallback> CALLBACKS = new ConcurrentHashMap<>();

    private static final Map<String, Boolean> DEBUG_TYPES = new ConcurrentHashMap<>();

    private static volatile HornConfiguration sConfiguration;

    private static volatile boolean sDebug;

    private Horn() {
    }

    public static void init(Context context, HornConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static HornConfiguration getConfiguration() {
        return sConfiguration;
    }

    public static void debug(Context context, boolean debug) {
        sDebug = debug;
    }

    public static void debug(Context context, String type, boolean debug) {
        DEBUG_TYPES.put(type, debug);
    }

    public static boolean isDebug(String type) {
        Boolean debug = DEBUG_TYPES.get(type);
        return debug != null ? debug : sDebug;
    }

    /**
     * Registers for a namespace. The callback would be told each time the server sends the
     * namespace's config; with no server it is never called.
     */
    public static void register(String type, HornCallback callback, Map<String, Object> query) {
        CALLBACKS.put(type, callback);
    }

    public static void unregister(String type) {
        CALLBACKS.remove(type);
    }
}
