// Stand-in for the remote-config SDK ("horn"): a local config cache with no config server behind it.
// Configs come only from what was put into the cache; registered callbacks hear every change.
package com.meituan.android.common.horn;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Horn {

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();
    private static final Map<String, List<HornCallback>> CALLBACKS = new HashMap<>();
    private static final Map<String, Boolean> DEBUG = new ConcurrentHashMap<>();
    private static volatile boolean debugAll;
    private static volatile Context appContext;

    private Horn() {
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static volatile HornConfiguration configuration;

    public static void init(Context context, HornConfiguration hornConfiguration) {
        init(context);
        configuration = hornConfiguration;
    }

    public static HornConfiguration getConfiguration() {
        return configuration;
    }

    public static void debug(Context context, boolean debug) {
        init(context);
        debugAll = debug;
    }

    public static void debug(Context context, String type, boolean debug) {
        init(context);
        DEBUG.put(type, debug);
    }

    public static boolean isDebug(String type) {
        Boolean value = DEBUG.get(type);
        return value != null ? value : debugAll;
    }

    /**
     * The cached config of type, or null when there is none.
     */
    public static String accessCache(String type) {
        return type == null ? null : CACHE.get(type);
    }

    /**
     * Hands the cached config of type to callback at once; enable is false when there is none.
     */
    public static void accessCache(String type, HornCallback callback) {
        if (callback == null) {
            return;
        }
        String content = accessCache(type);
        callback.onChanged(content != null, content);
    }

    public static void register(String type, HornCallback callback) {
        register(type, callback, null);
    }

    /**
     * Keeps callback for later changes of type and hands it the cached config now. The query
     * parameters would go to the config server; there is none, so they are not used.
     */
    public static void register(String type, HornCallback callback, Map<String, Object> query) {
        if (type == null) {
            return;
        }
        if (callback != null) {
            synchronized (CALLBACKS) {
                List<HornCallback> list = CALLBACKS.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                    CALLBACKS.put(type, list);
                }
                list.add(callback);
            }
            accessCache(type, callback);
        }
    }

    /**
     * Forgets the callbacks registered for type.
     */
    public static void unregister(String type) {
        if (type == null) {
            return;
        }
        synchronized (CALLBACKS) {
            CALLBACKS.remove(type);
        }
    }

    /**
     * Stores content as the config of type and tells every callback registered for it.
     */
    public static void putCache(String type, String content) {
        if (type == null) {
            return;
        }
        if (content == null) {
            CACHE.remove(type);
        } else {
            CACHE.put(type, content);
        }
        List<HornCallback> list;
        synchronized (CALLBACKS) {
            List<HornCallback> registered = CALLBACKS.get(type);
            list = registered == null ? new ArrayList<HornCallback>() : new ArrayList<>(registered);
        }
        for (HornCallback callback : list) {
            callback.onChanged(content != null, content);
        }
    }
}
