/*
 * Adapts a DiskLruCache to the DiskCache interface, opening it lazily on first use in a directory
 * named by cacheName under the storage path requested from CIPStorageCenter. Writes hold a per-key
 * lock and go through an editor that is committed only when the supplied writer reports success.
 * Reads return the entry's file and refresh its modification time. clear() discards the opened
 * instance so the next call reopens it, while size() only counts caches that are already open.
 */
package com.dianping.imagemanager.image.cache.disklrucache;

import android.content.Context;
import android.util.Log;

import com.dianping.imagemanager.image.cache.DiskCache;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;

import java.io.File;
import java.io.IOException;

public class DiskLruCacheWrapper implements DiskCache {
    private static final String TAG = "DiskLruCacheWrapper";
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;
    /**
     * Serializes put calls on the same key; get, delete, trimTo and clear do not take this lock.
     */
    private final DiskCacheWriteLocker writeLocker = new DiskCacheWriteLocker();
    private Context context;
    private final String cacheName;
    private final int maxSize;
    private DiskLruCache diskLruCache;
    private DiskLruCache backupCache;
    private File cacheDirectory;
    private File cacheFile;

    public DiskLruCacheWrapper(Context context, String cacheName, int maxSize) {
        this.context = context;
        this.cacheName = cacheName ;
        this.maxSize = maxSize;
    }

    /**
     * Opens on first use only; this check is synchronized, so only one caller opens.
     */
    private synchronized DiskLruCache openCache() throws IOException {
        if (diskLruCache == null) {
            File testFolder = CIPStorageCenter.requestFilePath(context, "dpimageview", null, CIPStorageConfig.DEFAULT);
            cacheDirectory = new File(testFolder, cacheName);
            // VALUE_COUNT of 1 gives each entry a single file at index 0, which is why put writes
            // stream 0 and get reads file 0.
            diskLruCache = DiskLruCache.open(cacheDirectory, APP_VERSION, VALUE_COUNT, maxSize);
        }
        return diskLruCache;
    }

    private synchronized void resetCache() {
        diskLruCache = null;
        backupCache = null;
    }

    @Override
    public void put(String key, Writer writer) {
        // Taken before the cache is opened and released in the outer finally, so a failed open or
        // write still unlocks the key.
        writeLocker.lock(key);
        try {
            DiskLruCache cache = openCache();
            DiskLruCache.Editor editor = null;
            if (cache != null) {
                editor = cache.edit(key);
            }

            if (editor != null) {
                try {
                    if (writer.write(editor.newOutputStream(0))) {
                        editor.commit();
                    } else {
                        CodeLogUtils.logInfo(DiskLruCacheWrapper.class, "writer.write failed!");
                    }
                } finally {
                    // Does nothing after a successful commit; otherwise it discards the partly
                    // written entry when the writer returned false or threw.
                    editor.abortUnlessCommitted();
                }
            } else {
                // A null editor is only logged, so the put is dropped silently for the caller.
                CodeLogUtils.logError(DiskLruCacheWrapper.class, "editor == null!");
            }
        } catch (IOException e) {
            CodeLogUtils.logError(DiskLruCacheWrapper.class, "Unable to put to disk cache!");
        } finally {
            writeLocker.unlock(key);
        }
    }

    /**
     * Trims the underlying cache to the given size.
     *
     * @param size target size
     */
    public void trimTo(int size) {
        try {
            DiskLruCache cache = openCache();
            cache.trimTo(size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void clear() {
        try {
            DiskLruCache cache = openCache();
            cache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when clear throws, so the following call opens a fresh instance in the same
        // directory instead of reusing the cleared one.
        resetCache();
    }

    @Override
    public void delete(String key) {
        try {
            DiskLruCache cache = openCache();
            cache.remove(key);
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Unable to delete from disk cache", e);
            }
        }
    }

    @Override
    public File get(String key) {
        File result = null;
        try {
            // An IOException from opening or reading is logged and the method returns null, the
            // same as a missing key.
            DiskLruCache.Value value = this.openCache().get(key);
            if (value != null) {
                result = value.getFile(0);
            }
            //修改访问过的file的修改时间
            if (result != null) {
                // Integer division drops the milliseconds, for example 12345678901 becomes
                // 12345678000.
                long seconds = System.currentTimeMillis() / 1000 * 1000;
                result.setLastModified(seconds);
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Unable to get from disk cache", e);
            }
        }
        return result;
    }

    @Override
    public long size() {
        long l1 = 0, l2 = 0;
        // Reads the fields without calling openCache, so the result is 0 before any other
        // operation has opened the cache.
        if (diskLruCache != null) {
            l1 = diskLruCache.size();
        }

        if (backupCache != null) {
            l2 = backupCache.size();
        }

        return l1 + l2;
    }

}
