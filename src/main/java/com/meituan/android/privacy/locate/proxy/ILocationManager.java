/*
 * Contract for a location cache manager: request a cached fix through a listener with a freshness
 * limit, read the current cache, and save a new fix.
 */
package com.meituan.android.privacy.locate.proxy;

import android.content.Context;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.LocationCacheManager;

public interface ILocationManager {
    void requestLocation(String source, Context ctx, boolean forceReload, long expiredTime, LocationCacheManager.CacheListener cacheListener);
    MtLocation getCachedLocation();
    void saveLocation(Context context, MtLocation location);
}
