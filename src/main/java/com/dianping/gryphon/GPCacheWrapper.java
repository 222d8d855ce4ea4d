/*
 * Sets up DPCache and registers every bucket name once through init. Per-bucket caches are built
 * lazily on first request, and a null bucket maps to DEFAULT.
 */
package com.dianping.gryphon;

import android.content.Context;

import com.dianping.cache.DPCache;

import java.util.HashMap;

/**
 * gryphon的cache接口包装类，每个 bucket 对应一个 GPCache 实例
 */
public class GPCacheWrapper {
    static boolean initialized = false;
    private static HashMap<GPCacheBucket, GPCache> cacheMap = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls for the same bucket cannot create two instances.
     */
    public static synchronized GPCache getCache(GPCacheBucket bucket) {
        if (bucket == null) {
            bucket = GPCacheBucket.DEFAULT;
        }
        GPCache cache = cacheMap.get(bucket);
        if (cache == null) {
            cache = new GPCacheImpl(bucket);
            cacheMap.put(bucket, cache);
        }
        return cache;
    }

    public static void init(Context context) {
        // The flag turns repeated calls into no-ops.
        if (!initialized) {
            DPCache.init(context);
            for (GPCacheBucket bucket : GPCacheBucket.values()) {
                DPCache.getInstance().registerBucket(bucket.bucketName);
            }
            initialized = true;
        }
    }
}
