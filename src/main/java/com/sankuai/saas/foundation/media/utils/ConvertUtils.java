/*
 * Maps integer disk cache settings to Picasso DiskCacheStrategy values through a fixed table
 * filled once in the static block.
 */
package com.sankuai.saas.foundation.media.utils;

import android.util.SparseArray;

import com.squareup.picasso.DiskCacheStrategy;

public class ConvertUtils {

    private static final SparseArray<DiskCacheStrategy> DISK_CACHE_STRATEGY_MAP = new SparseArray<>();

    static {
        DISK_CACHE_STRATEGY_MAP.put(0, DiskCacheStrategy.NONE);
        DISK_CACHE_STRATEGY_MAP.put(1, DiskCacheStrategy.SOURCE);
        DISK_CACHE_STRATEGY_MAP.put(2, DiskCacheStrategy.RESULT);
        DISK_CACHE_STRATEGY_MAP.put(3, DiskCacheStrategy.ALL);
    }

    public static DiskCacheStrategy convertDiskCacheStrategy(int strategy) {
        // Unknown keys fall back to SOURCE, so 1, 7 and -1 all give SOURCE.
        return DISK_CACHE_STRATEGY_MAP.get(strategy, DiskCacheStrategy.SOURCE);
    }
}
