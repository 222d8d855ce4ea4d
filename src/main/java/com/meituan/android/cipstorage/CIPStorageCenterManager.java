package com.meituan.android.cipstorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one storage center per channel and mode, and runs the removals that span all channels.
 */
final class CIPStorageCenterManager {

    private static final Map<String, CIPStorageCenter> CENTERS = new HashMap<>();

    private CIPStorageCenterManager() {
    }

    static CIPStorageCenter obtainStorageCenter(String channel, int mode) {
        String key = channel + "#" + mode;
        synchronized (CENTERS) {
            CIPStorageCenter center = CENTERS.get(key);
            if (center == null) {
                center = new CIPStorageCenter(channel, mode);
                CENTERS.put(key, center);
            }
            return center;
        }
    }

    private static List<CIPStorageCenter> centers() {
        synchronized (CENTERS) {
            return new ArrayList<>(CENTERS.values());
        }
    }

    static void removeAllCacheObject() {
        for (CIPStorageCenter center : centers()) {
            center.removeCacheObject();
        }
    }

    static void removeAllNonUserData() {
        for (CIPStorageCenter center : centers()) {
            center.removeNonUserObject();
        }
    }

    static void removeAllObject() {
        for (CIPStorageCenter center : centers()) {
            center.removeChannelObject();
        }
    }

    static void removeAllStorageObject() {
        for (CIPStorageCenter center : centers()) {
            center.removeStorageObject();
        }
    }

    static void removeAllUserData() {
        for (CIPStorageCenter center : centers()) {
            center.removeUserData();
        }
    }

    /**
     * The user changed: user-related data is kept per user, so the open user-related operators are
     * dropped from memory and reopened for the new user on next use.
     */
    static void onUserChanged() {
        for (CIPStorageCenter center : centers()) {
            center.clearMemoryCache(CIPStorageConfig.BOTH);
            center.clearMemoryCache(CIPStorageConfig.USER_ONLY);
        }
    }
}
