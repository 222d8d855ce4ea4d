/*
 * Backs the cache contract with an Android LruCache. Null keys become no-ops or null results
 * instead of reaching it.
 */
package com.dianping.cache.memory;

import android.util.LruCache;

class GenericMemoryCacheImpl implements GenericMemoryCache<Object>{
    private LruCache<String,Object> lruCache;

    GenericMemoryCacheImpl(int size){
        lruCache=new LruCache<>(size);
    }

    @Override
    public void put(String key, Object bean) {
        // LruCache throws on null keys or values, so such puts are dropped silently instead.
        if( key==null || bean==null ){
            return;
        }
        lruCache.put(key,bean);
    }

    @Override
    public void clearAll() {
        lruCache.evictAll();
    }

    @Override
    public Object get(String key) {
        return key==null ? null : lruCache.get(key);
    }

    @Override
    public Object remove(String key) {
        return key==null ? null : lruCache.remove(key);

    }
}
