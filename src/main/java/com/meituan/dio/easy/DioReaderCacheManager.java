/*
 * Keeps one shared, size-bounded LRU cache of DioReader objects keyed by absolute file path, so
 * that repeated opens of the same dio file reuse one reader. openReader compares the file's
 * current modification time with the time recorded when the reader was cached, and drops stale
 * entries before opening a fresh reader. Only readers that DioReader.isValid accepts are cached.
 * setMaxSize swaps in a new empty cache whenever the size actually changes. setCacheEnabled(false)
 * bypasses the cache without clearing it.
 */
package com.meituan.dio.easy;

import com.meituan.dio.DioReader;
import com.meituan.dio.utils.LruCache;
import com.meituan.dio.utils.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * DioReader cache manager.<br>
 * DioReader 缓存管理类。
 */
public class DioReaderCacheManager {
    private static final int DEFAULT_CAPACITY = 5;
    public static final DioReaderCacheManager INSTANCE = new DioReaderCacheManager();

    private boolean cacheEnabled = true;
    private int maxSize = DEFAULT_CAPACITY;
    private LruCache<String, DioReaderWrapper> readerCache =
            new LruCache<>(DEFAULT_CAPACITY);

    private DioReaderCacheManager() {}

    /**
     * Returns null when TextUtils.isEmpty reports the path empty; otherwise returns a cached or
     * newly opened reader.
     */
    DioReader openReader(String dioPath) throws IOException {
        if (TextUtils.isEmpty(dioPath)) {
            return null;
        }
        DioReader reader = null;
        File dioFile = new File(dioPath);
        if (cacheEnabled) {
            // The absolute path resolves a relative path against the current directory, so the
            // same relative name opened from different working directories maps to different keys.
            String cacheKey = dioFile.getAbsolutePath();
            DioReaderWrapper wrapper = readerCache.get(cacheKey);

            if (wrapper != null) {
                // Example: a reader cached with time 1000 whose file is later rewritten with time
                // 2000 is evicted and reopened; a deleted file also evicts its entry.
                boolean isOriginFileUpdated =
                        !dioFile.exists() || dioFile.lastModified() != wrapper.lastModified;
                if (isOriginFileUpdated) {
                    readerCache.remove(cacheKey);
                } else {
                    reader = wrapper.reader;
                }
            }

            if (reader == null) {
                reader = new DioReader(dioFile);
                // Invalid readers are still returned but are not cached, so the next call opens
                // the file again.
                if (DioReader.isValid(reader, false)) {
                    readerCache.put(cacheKey,
                            new DioReaderWrapper(reader, dioFile.lastModified()));
                }
            }
        } else {
            reader = new DioReader(dioFile);
        }
        return reader;
    }

    /**
     * Clear all cached DioReader.<br>
     * 清除所有已经缓存的 DioReader。
     */
    public void clearCache() {
        readerCache.evictAll();
    }

    /**
     * Get the maximum number of caches.<br>
     * 获取最大缓存个数。
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Whether to enable caching.<br>
     * 是否开启缓存。
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Set the maximum number of caches.<br>
     * 设置最大缓存个数，当小于等于 0 时，采用默认值。
     */
    public void setMaxSize(int maxCacheCount) {
        // Example: 0 or -3 becomes 5; setting 5 while already 5 keeps the existing cache and its
        // readers.
        int newSize = maxCacheCount <= 0 ? DEFAULT_CAPACITY : maxCacheCount;
        if (newSize != this.maxSize) {
            this.maxSize = newSize;
            this.readerCache = new LruCache<>(newSize);
        }
    }

    /**
     * Set to turn on or off.<br>
     * 设置是否开启缓存功能。
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Pairs a reader with the file's modification time at caching, which openReader later uses for
     * staleness.
     */
    protected static class DioReaderWrapper {
        DioReader reader;
        long lastModified;

        public DioReaderWrapper(DioReader reader, long lastModified) {
            this.reader = reader;
            this.lastModified = lastModified;
        }
    }
}
