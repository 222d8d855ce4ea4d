/*
 * Hands out one cached ISharePreferences per store name. The first request for a name picks the
 * implementation from its mode. Without the MODE_MULTI_PROCESS bit it wraps Android
 * SharedPreferences; with it, it uses a JSON file store that processes can share. Later requests
 * for that name return the cached instance whatever mode they pass.
 */
package com.meituan.banma.base.common.sharepreferences;

import android.content.Context;

import com.meituan.banma.base.common.log.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SharePreferencesFactory {

    private static ConcurrentMap<String, ISharePreferences> cache = new ConcurrentHashMap<>();
    private final static String TAG = "SharePreferencesFactory";

    public static ISharePreferences getPreferences(Context context, String name, int mode) {
        // Lock-free fast path; the check is repeated under the class lock so two threads cannot
        // both create a store for the same name.
        if (cache.containsKey(name)) {
            return cache.get(name);
        }

        synchronized (SharePreferencesFactory.class) {
            if (!cache.containsKey(name)) {
                if ((Context.MODE_MULTI_PROCESS & mode) == 0) {
                    try {
                        ISharePreferences preferences =
                            new SharePreferences_SP_impl(context, name, mode);
                        cache.put(name, preferences);
                        LogUtils.logDebug(TAG,
                            String.format("create sp_impl for %s success", name));
                        return preferences;
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "Failed to create tray instance, " + name);
                        // Construction failures are logged and rethrown with nothing cached, so a
                        // later call tries again.
                        throw e;
                    }
                } else {
                    try {
                        ISharePreferences preferences = new JsonFileSharePreferences(context, name);
                        cache.put(name, preferences);
                        LogUtils.logDebug(TAG,
                            String.format("create sp_json for %s success", name));
                        return preferences;
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "Failed to create tray instance, " + name);
                        throw e;
                    }
                }

            }
        }

        return cache.get(name);
    }

    /**
     * The cache is keyed by name only: getSystemPreferences(c, "x") followed by
     * getJsonPreferences(c, "x") returns the SharedPreferences wrapper.
     */
    public static ISharePreferences getJsonPreferences(Context context,
        String name) {
        return getPreferences(context, name,
            Context.MODE_MULTI_PROCESS);
    }

    public static ISharePreferences getSystemPreferences(Context context,
        String name) {
        return getPreferences(context, name, Context.MODE_PRIVATE);
    }
}
