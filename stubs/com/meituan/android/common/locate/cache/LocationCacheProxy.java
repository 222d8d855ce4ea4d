// Stand-in for the locating SDK's location cache (the SDK stores no fixes on this host's disk): it keeps in memory the last fix its loaders delivered.
package com.meituan.android.common.locate.cache;

import android.content.Context;

import com.meituan.android.common.locate.MtLocation;

public class LocationCacheProxy {

    private static final LocationCacheProxy INSTANCE = new LocationCacheProxy();

    private volatile MtLocation memCache;

    public static LocationCacheProxy getInstance() {
        return INSTANCE;
    }

    /** The SDK's cache needs no setup here: its local store is empty. */
    public static void init(Context context) {
    }

    /** The SDK's own cache is the one in use (its switch is on). */
    public boolean isHornEnabled() {
        return true;
    }

    /** Kept by the loader stand-in for each fix it delivers. */
    public void put(MtLocation location) {
        if (location != null) {
            memCache = location;
        }
    }

    /** The fix held in memory, or null. */
    public MtLocation getCache(String caller) {
        return memCache;
    }

    public MtLocation getCache() {
        return memCache;
    }

    public MtLocation getMemCache(String caller) {
        return memCache;
    }

    /** The latest fix: the local store is empty, so the one in memory. */
    public MtLocation getLatestCache(Context context) {
        return memCache;
    }

    public void clearMemCache() {
        memCache = null;
    }

    /** The SDK's local store is empty here, so memory stays as it is. */
    public void updateMemCacheFromLocal(Context context) {
    }
}
