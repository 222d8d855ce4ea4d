// Stand-in for the mini-program container's concurrent map: a ConcurrentHashMap that takes null
// values (a null value removes the key) instead of throwing.
package com.meituan.msc.common.utils;

import java.util.concurrent.ConcurrentHashMap;

public class MPConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
    @Override
    public V put(K key, V value) {
        if (key == null) {
            return null;
        }
        if (value == null) {
            return remove(key);
        }
        return super.put(key, value);
    }
}
