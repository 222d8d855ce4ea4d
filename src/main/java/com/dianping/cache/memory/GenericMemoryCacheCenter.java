/*
 * Hands out named in-memory caches. Each cache is created on its first request and kept in a
 * shared static map, so later calls with the same name return the same instance. One call empties
 * every cache created so far.
 */
package com.dianping.cache.memory;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GenericMemoryCacheCenter {
    public static Map<String,GenericMemoryCacheImpl> caches=new HashMap<>();

    public static void clearAllCaches(){
        for(GenericMemoryCacheImpl cache : caches.values()){
            cache.clearAll();
        }
    }

    public static GenericMemoryCache getCache(String name){
        // Null or empty names get no cache at all rather than a shared unnamed one.
        if(TextUtils.isEmpty(name)){
            return null;
        }
        GenericMemoryCacheImpl cache = caches.get(name);
        if(cache==null){
            // LruCache counts one unit per entry unless sizeOf is overridden, which this class
            // does not do, so each new cache holds at most 30 entries.
            cache=new GenericMemoryCacheImpl( 30);
            caches.put(name,cache);
        }
        return cache;
    }
}
