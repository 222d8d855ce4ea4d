/*
 * Process-wide cache from a string key to the last MtLocation stored for it. ConcurrentHashMap
 * allows concurrent access without locks, but it throws on a null key in both methods. A null
 * location is ignored.
 */
package com.meituan.android.common.pos.utils;

import androidx.annotation.NonNull;

import com.meituan.android.common.locate.MtLocation;

import java.util.concurrent.ConcurrentHashMap;

public class MTLocationPara {
    private final static ConcurrentHashMap<String, MtLocation> locationCache = new ConcurrentHashMap<>();

    public static MtLocation getLocation(String info) {
        if (locationCache.get(info) == null)
            return null;
        return locationCache.get(info);
    }

    public static void putLocation(String cellInfo, @NonNull MtLocation location) {
        if (location == null)
            return;

        locationCache.put(cellInfo, location);
    }
}
