/*
 * Resolves the exception callback for an app or bundle. A callback registered for the app name
 * wins. Otherwise the bundle name is looked up among callbacks already loaded through
 * ServiceLoader, and on a miss the first service found under that bundle name is loaded and
 * cached. Misses are not cached, so they are retried on every call.
 */
package com.meituan.android.mrn.config;

import android.text.TextUtils;

import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRNExceptionManager {
    /**
     * Keyed by bundle name and filled only by getCallback.
     */
    private static Map<String, IMRNExceptionCallback> loadedCallbacks = new HashMap<>();
    /**
     * Keyed by app name. A new registration replaces the earlier one.
     */
    private static Map<String, IMRNExceptionCallback> registeredCallbacks = new HashMap<>();

    public static synchronized IMRNExceptionCallback getCallback(String appName, String bundleName) {
        if (!TextUtils.isEmpty(appName) && registeredCallbacks.containsKey(appName)) {
            return registeredCallbacks.get(appName);
        }
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }
        if (loadedCallbacks.containsKey(bundleName)) {
            return loadedCallbacks.get(bundleName);
        }
        // Before ServiceLoader is initialized the lookup returns null without caching, so a later
        // call can still find the callback.
        if (ServiceLoader.isInitialized()) {
            List<IMRNExceptionCallback> providers = ServiceLoader.loadServices(IMRNExceptionCallback.class, bundleName);
            if (providers != null && providers.size() > 0) {
                IMRNExceptionCallback callback = providers.get(0);
                loadedCallbacks.put(bundleName, callback);
                return callback;
            }
        }
        return null;
    }

    public static synchronized void registerCallback(String appName, IMRNExceptionCallback callback) {
        if (TextUtils.isEmpty(appName) || callback == null) return;
        registeredCallbacks.put(appName, callback);
    }

    public static synchronized void unregisterCallback(String appName) {
        if (TextUtils.isEmpty(appName)) return;
        registeredCallbacks.remove(appName);
    }
}
