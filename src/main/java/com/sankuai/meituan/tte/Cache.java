/*
 * Lazily builds one value per key through the subclass's create method and keeps it for later
 * calls. On Android N and newer, the map's computeIfAbsent does the work. Older versions use
 * double-checked locking on a single shared lock.
 */
package com.sankuai.meituan.tte;

import android.os.Build;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * 线程安全，第一次访问之后会缓存创建的对象
 *
 * @param <K> 创建用的 key
 * @param <V> 要创建的对象
 */
abstract class Cache<K, V> {
    private final ConcurrentHashMap<K, V> valueMap = new ConcurrentHashMap<>();

    private final Object lock = new Object();

    public V getOrCreate(K k) {
        // computeIfAbsent first appears on Android N, so older devices take the manual path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return valueMap.computeIfAbsent(k, new Function<K, V>() {
                @Override
                public V apply(K k) {
                    return create(k);
                }
            });

        }

        V value = valueMap.get(k);
        if (value == null) {
            // The second get under the lock stops two threads that both missed from each calling
            // create for the same key.
            synchronized (lock) {
                value = valueMap.get(k);
                if (value == null) {
                    value = create(k);
                    valueMap.put(k, value);
                }
            }
        }
        return value;
    }

    /**
     * 创建一个对象
     */
    protected abstract V create(K k);
}
