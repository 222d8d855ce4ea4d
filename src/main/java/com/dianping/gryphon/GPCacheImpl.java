/*
 * Implements the cache on the shared DPCache instance and confines every key to one bucket's name.
 * Each key-based call first passes the key through transformKey, and reads, checks and puts all
 * pass the same expiry window.
 */
package com.dianping.gryphon;

import com.dianping.cache.DPCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class GPCacheImpl extends GPCache {
    /**
     * 缓存有效期（毫秒），约1年
     */
    private long expireMillis = 31539599999L;
    /**
     * The bucket is kept alongside its name, but only the name is passed to DPCache.
     */
    private GPCacheBucket bucket;
    private DPCache cache;
    private String bucketName;

    public GPCacheImpl(GPCacheBucket bucket) {
        this.bucket = bucket;
        this.bucketName = bucket.bucketName;
        cache = DPCache.getInstance();
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    public boolean clear() {
        // Reports success whatever DPCache did.
        cache.clear(bucketName, false, true);
        return true;
    }

    @Override
    public boolean contains(String key) {
        return cache.contains(transformKey(key), bucketName, expireMillis);
    }

    @Override
    protected String transformKey(String key) {
        return key;
    }

    @Override
    public byte[] getBytes(String key) {
        return cache.getBytes(transformKey(key), bucketName, expireMillis);
    }

    @Override
    public void getAsync(final String key, final GetCacheCallback callback) {
        // The callback is skipped when null. It receives the caller's original key, not the
        // transformed one.
        cache.getBytesAsync(transformKey(key), bucketName, expireMillis, new DPCache.OnGetListener<byte[]>() {
            @Override
            public void onGet(String s, byte[] DPCacheValue) {
                if (callback != null) {
                    callback.onResult(GPCacheImpl.this, key, DPCacheValue);
                }
            }
        });
    }

    @Override
    public String getString(String key) {
        return cache.getString(transformKey(key), bucketName, expireMillis);
    }

    @Override
    public List<String> getKeys() {
        return null;
    }

    @Override
    public boolean remove(String key) {
        return cache.remove(transformKey(key), bucketName);
    }

    @Override
    public boolean putBytes(byte[] data, String key) {
        return cache.put(transformKey(key), bucketName, data, expireMillis, false);
    }

    /**
     * Reads the whole stream into memory, then stores it through putBytes. Returns false for a
     * null stream or on any IOException.
     */
    @Override
    public boolean putStream(InputStream is, String key) {
        if (is == null) {
            return false;
        }

        try {
            ByteArrayOutputStream outStr;
            int available;
            // The starting capacity is only a size hint: with 10000 bytes reported available it
            // starts at 14096, and with none reported it starts at 16384. The buffer still grows
            // if more data arrives.
            if (is.available() > 0) {
                available = is.available() + 4096;
            } else {
                available = 16384;
            }

            outStr = new ByteArrayOutputStream(available);
            byte[] buffer = new byte[16384];
            int l;
            // Copies in 16 KiB chunks until read signals end of stream with -1.
            while ((l = is.read(buffer, 0, buffer.length)) != -1) {
                outStr.write(buffer, 0, l);
            }
            outStr.flush();
            return putBytes(outStr.toByteArray(), key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
