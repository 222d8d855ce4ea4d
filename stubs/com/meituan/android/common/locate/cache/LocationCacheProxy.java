// Stand-in for the locating SDK's location cache (the SDK stores no fixes on this host): no fix is ever cached.
package com.meituan.android.common.locate.cache;

import android.content.Context;

import com.meituan.android.common.locate.MtLocation;

public class LocationCacheProxy {

    private static final LocationCacheProxy INSTANCE = new LocationCacheProxy();

    private volatile MtLocation memCache;

    public static LocationCacheProxy getInstance() {
        return INSTANCE;
    }

    /** The fix held in memory, or null. */
    public MtLocation getCache(String caller) {
        return memCache;
    }

    public void clearMemCache() {
        memCache = null;
    }

    /** The SDK's local store is empty here, so memory stays as it is. */
    public void updateMemCacheFromLocal(Context context) {
    }
}
