package com.dianping.imagemanager.image.cache.memory;

import android.util.LruCache;

/**
 * The bytes of animated images (GIF, animated WebP) read from disk, kept by path so that a view
 * shown again doesn't read the file again; least recently used first out, an eighth of the heap.
 */
public class AnimatedImageDataCache {
    private final LruCache<String, byte[]> cache;

    private AnimatedImageDataCache() {
        int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, byte[]>(maxSize) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    public static AnimatedImageDataCache getInstance() {
        return Holder.INSTANCE;
    }

    public byte[] getData(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putData(String key, byte[] data) {
        if (key != null && data != null) {
            cache.put(key, data);
        }
    }

    private static class Holder {
        static final AnimatedImageDataCache INSTANCE = new AnimatedImageDataCache();
    }
}
