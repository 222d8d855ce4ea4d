package com.meituan.android.privacy.locate;

import android.content.Context;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.cache.LocationCacheProxy;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.privacy.locate.proxy.ILocationManager;

/**
 * The location cache used while the locating SDK's own cache is switched off: the last valid fix
 * saved in this process.
 */
public class LocationCacheManager implements ILocationManager {

    public interface CacheListener {
        void onCacheResult(MtLocation location, boolean invalid);
    }

    private static final LocationCacheManager INSTANCE = new LocationCacheManager();

    private volatile MtLocation location;

    public static LocationCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers with the saved fix (or, when none is saved or a reload is asked, the SDK's latest),
     * invalid when there is none or it is older than expiredTime.
     */
    @Override
    public void requestLocation(String source, Context ctx, boolean forceReload, long expiredTime, CacheListener cacheListener) {
        MtLocation cached = location;
        if (cached == null || forceReload) {
            cached = LocationCacheProxy.getInstance().getLatestCache(ctx);
        }
        cacheListener.onCacheResult(cached, cached == null || System.currentTimeMillis() - cached.getTime() > expiredTime);
    }

    @Override
    public MtLocation getCachedLocation() {
        return location;
    }

    @Override
    public void saveLocation(Context context, MtLocation location) {
        if (LocationUtils.isValidLatLon(location)) {
            this.location = location;
        }
    }
}
