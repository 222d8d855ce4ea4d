/*
 * Contract for a string-keyed in-memory object cache with lookup, removal and a full clear.
 */
package com.dianping.cache.memory;

public interface GenericMemoryCache<T> {
    void put(String key, T bean);
    void clearAll();
    T get(String key);
    T remove(String key);
}
