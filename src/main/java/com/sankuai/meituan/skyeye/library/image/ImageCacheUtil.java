/*
 * Keeps a process-wide LRU map from request URL string to a small info map with "size" and "type"
 * entries, which a download interceptor fills and callers then query by the same key. The lookup
 * methods return -1, an empty string or false when the key is empty or has no entry. An expire
 * time is stored beside the cache.
 */
package com.sankuai.meituan.skyeye.library.image;

import android.text.TextUtils;
import android.util.LruCache;

import java.util.Map;

public class ImageCacheUtil {
    /**
     * LruCache with default entry sizing, so 1024 is the number of URLs kept before the least
     * recently used one is evicted.
     */
    private static LruCache cache = new LruCache<>(1024);
    private static long expireTime = 300;


    public static long getExpireTime() {
        return expireTime;
    }

    public static void setExpireTime(Long expireTime) {
        ImageCacheUtil.expireTime = expireTime;
    }

    public static void putCacheInfo(String url, Map imageInfo) {
        cache.put(url, imageInfo);
    }

    public synchronized static void removeCache(String key) {
        cache.remove(key);
    }

    public synchronized static long getCacheSize(String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        Map map = (Map) cache.get(key);
        if (map != null && map.containsKey("size")) {
            return (long) (map.get("size"));
        }
        return -1;

    }

    public synchronized static String getCacheType(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        Map map = (Map) cache.get(key);
        if (map != null && map.containsKey("type")) {
            return (String) map.get("type");
        }
        return "";

    }

    public synchronized static boolean hasCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return cache.get(key) != null;
    }
}
