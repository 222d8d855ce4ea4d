package com.sankuai.saas.common.util.collection;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps insertion order, can be read by position, and is safe to use from several
 * threads (every access holds the map's lock).
 */
public class ICELinkedMap<K, V> {

    private final LinkedHashMap<K, V> map = new LinkedHashMap<>();

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V get(Object key) {
        return map.get(key);
    }

    public synchronized V remove(Object key) {
        return map.remove(key);
    }

    public synchronized boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized boolean isEmpty() {
        return map.isEmpty();
    }

    public synchronized void clear() {
        map.clear();
    }

    /**
     * The value at the given position in insertion order, or null when out of range.
     */
    public synchronized V getByIndex(int index) {
        if (index < 0 || index >= map.size()) {
            return null;
        }
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next().getValue();
    }
}
