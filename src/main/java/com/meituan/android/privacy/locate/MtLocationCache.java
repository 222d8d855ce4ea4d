package com.meituan.android.privacy.locate;

import android.content.Context;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.proxy.IMtLocationCache;
import com.meituan.android.privacy.locate.proxy.MtLocationProxy;

/**
 * The cached location fix, read through the privacy check of the cache MtLocationProxy picks
 * (none while the locating SDK's cache is switched off).
 */
public class MtLocationCache {

    private static final MtLocationCache INSTANCE = new MtLocationCache();

    private MtLocationCache() {
    }

    public static MtLocationCache getInstance() {
        return INSTANCE;
    }

    /**
     * The cached fix for the caller, loading the local cache once when memory holds none; null
     * when there is none or the permission check fails.
     */
    public MtLocation getLocationOrLoad(String caller, Context context) {
        IMtLocationCache cache = MtLocationProxy.getInstance().getLocationCache();
        return cache == null ? null : cache.getLocationOrLoad(caller, context);
    }
}
