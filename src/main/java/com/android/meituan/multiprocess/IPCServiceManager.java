/*
 * Holds one process-wide instance that maps service names to provider names in a concurrent map;
 * empty names are rejected on write and return null on read.
 */
package com.android.meituan.multiprocess;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class IPCServiceManager {

    private static volatile IPCServiceManager instance;


    private Map<String, String> services = new ConcurrentHashMap<>();

    private IPCServiceManager() {

    }

    /**
     * Double-checked locking; the volatile field lets other threads see the fully constructed
     * instance.
     */
    static IPCServiceManager getInstance() {
        if (instance == null) {
            synchronized (IPCServiceManager.class) {
                if (instance == null) {
                    instance = new IPCServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empty names are silently dropped, and a repeated serviceName replaces its earlier provider.
     */
    void putService(@NonNull String serviceName, @NonNull String providerName) {
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(providerName)) {
            return;
        }
        services.put(serviceName, providerName);
    }

    /**
     * Returns a snapshot copy, so callers can change the list without touching the map.
     */
    List<String> getServiceNames() {
        Set<String> names = services.keySet();
        return new ArrayList<>(names);
    }

    String getService(@NonNull String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return null;
        }
        return services.get(serviceName);
    }
}
