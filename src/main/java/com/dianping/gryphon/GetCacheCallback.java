/*
 * Receives the result of an asynchronous read, together with the cache and the key that were
 * queried.
 */
package com.dianping.gryphon;

/**
 * 以异步的方式查询缓存结果
 */
public interface GetCacheCallback {
    void onResult(GPCache cache, String key, byte[] data);
}
