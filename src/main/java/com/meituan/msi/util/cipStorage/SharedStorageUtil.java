/*
 * Stores string values per namespace in two layers: an in-process map for each namespace and a
 * CIPStorageCenter instance for persistence. Reads check the map first and fall back to storage.
 * Writes use a mode to choose whether the value goes to both layers or to memory only. An empty
 * namespace and "jsbridge_storage" both resolve to the same default map and storage, and the
 * Default helpers are shorthands for that namespace.
 */
package com.meituan.msi.util.cipStorage;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.msi.ApiPortalGlobalEnv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedStorageUtil {
    public static final int MODE_PERSISTENT = 0;
    public static final int MODE_MEMORY = 1;

    private static String DEFAULT_STORAGE_NAME = "jsbridge_storage";

    public static final Map<String, String> memoryCache = new ConcurrentHashMap<>();// 静态变量，在进程内共享

    private static final Map<String, ConcurrentHashMap<String, String>> namespaceCaches = new ConcurrentHashMap(); //面向 namespace 的内存缓存

    /**
     * Non-default namespaces get their own map, created lazily. The second lookup inside the lock
     * makes two racing callers share one map instead of one overwriting the other.
     */
    private static Map<String, String> getNamespaceMap(String namespace) {
        if (TextUtils.isEmpty(namespace) || namespace.equals(DEFAULT_STORAGE_NAME)) {
            return memoryCache;
        } else {
            ConcurrentHashMap<String, String> namespaceMap = namespaceCaches.get(namespace);
            if (namespaceMap == null) {
                synchronized (namespaceCaches) {
                    namespaceMap = namespaceCaches.get(namespace);
                    if (namespaceMap == null) {
                        namespaceMap = new ConcurrentHashMap<>();
                        namespaceCaches.put(namespace, namespaceMap);
                    }
                }
            }
            return namespaceMap;
        }
    }

    private static CIPStorageCenter getStorageCenter(String namespace) {
        if (TextUtils.isEmpty(namespace)) {
            namespace = DEFAULT_STORAGE_NAME;
        }
        return CIPStorageCenter.instance(ApiPortalGlobalEnv.getContext(), namespace, 2);
    }

    public static String getString(String key, String namespace) {
        String cacheKey = key;
        Map<String, String> namespaceCache = getNamespaceMap(namespace);
        if (namespaceCache.size() > 0 && namespaceCache.containsKey(cacheKey)) {
            return namespaceCache.get(cacheKey);
        }
        // On a cache miss, the value read from storage is returned but not put into the map. A
        // sentinel default tells an absent key apart from a stored value: an absent key gives "",
        // while a null storage gives null.
        CIPStorageCenter storage = getStorageCenter(namespace);
        String value = (storage != null) ? storage.getString(cacheKey, "MSI_#DEFAULT#_VALUE", CIPStorageConfig.STORAGE_ONLY) : null;
        if (!"MSI_#DEFAULT#_VALUE".equals(value)) {
            return value;
        }
        return "";
    }

    public static boolean removeString(String key, String namespace) {
        boolean removeSuc = false;
        String cacheKey = key;
        Map<String, String> namespaceCache = getNamespaceMap(namespace);
        // The map entry is removed before storage, so a later getString cannot find the value in
        // memory. With a non-null storage, the result is true even if the key was never stored.
        if (namespaceCache.size() > 0 && namespaceCache.containsKey(cacheKey)) {
            namespaceCache.remove(cacheKey);
            removeSuc = true;
        }
        CIPStorageCenter storage = getStorageCenter(namespace);
        if (storage != null) {
            storage.remove(cacheKey, CIPStorageConfig.STORAGE_ONLY); //命中任意一级缓存就认为成功
            removeSuc = true;
        }
        return removeSuc;
    }

    public static boolean setString(String key, String value, int mode, String namespace) {
        boolean saveSuc = false;
        CIPStorageCenter storage = getStorageCenter(namespace);
        Map<String, String> namespaceCache = getNamespaceMap(namespace);
        // Persistent mode needs storage; when storage is null it returns false without touching
        // the map. Memory mode drops any persisted copy, so the old disk value does not come back
        // once the map is lost with the process. Any other mode writes nothing and returns false.
        switch (mode) {
            case MODE_PERSISTENT:
                if (storage != null) {
                    storage.setString(key, value, CIPStorageConfig.STORAGE_ONLY);
                    namespaceCache.put(key, value);// 即使磁盘中没有，也要 set 内存，避免重复查磁盘
                    return true;
                }
                return false;
            case MODE_MEMORY:
                namespaceCache.put(key, value);
                if (storage != null) {
                    storage.remove(key, CIPStorageConfig.STORAGE_ONLY);
                }
                saveSuc = true;
        }
        return saveSuc;
    }

    public static String getDefaultString(String key) {
        return getString(key, DEFAULT_STORAGE_NAME);
    }

    public static boolean removeDefault(String key) {
        return removeString(key, DEFAULT_STORAGE_NAME);
    }

    public static boolean setDefaultString(String key, String value, int mode) {
        return setString(key, value, mode, DEFAULT_STORAGE_NAME);
    }

}
