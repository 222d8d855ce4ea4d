/*
 * Bounds a map by entry count and evicts by access order. get, put, remove and evictAll each hold
 * the cache's lock while they touch the map.
 */
package com.sankuai.erp.core.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用缓存，超出容量时淘汰最久未访问的条目
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map;

    public LruCache(final int maxSize) {
        // The third argument, true, orders entries by access, so get moves an entry to the newest
        // end. With maxSize 2, putting a and b, reading a, then putting c evicts b.
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Runs after each put. If maxSize is 0 or less, size() is always greater, so every
                // new entry is dropped at once.
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }

    public synchronized void evictAll() {
        map.clear();
    }
}
