/*
 * Returns one random key for the app, shared by its processes. The first call reads the key from
 * CIPStorageCenter, or creates a UUID and stores it, and keeps it in cachedKey for later calls.
 * The class lock orders threads within one process and an exclusive lock on an "arbiter.lock" file
 * orders processes, so concurrent first calls read and store the key one at a time whenever the
 * file lock is obtained.
 */
package com.sankuai.meituan.router;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Random;
import java.util.UUID;

public class IntentKeyUtils {

    private static String STORE_NAME = "arbiter";
    private static String KEY_NAME = "key";

    /**
     * Once it holds a non-empty value, calls return it without touching the lock file or storage.
     */
    private static volatile String cachedKey;

    private static String generateKey() {
        UUID uuid = UUID.randomUUID();
        if (uuid != null) {
            return uuid.toString();
        } else {
            return new Random().nextDouble() + "-" + new Random().nextDouble();
        }
    }

    /**
     * Creates missing parent directories, then opens the file for writing, which creates or
     * empties it; any failure gives null.
     */
    private static FileChannel openFileChannel(File file) {
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file).getChannel();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    public synchronized static String getOrCreateKey(Context context) {
        if (!TextUtils.isEmpty(cachedKey)) {
            return cachedKey;
        }
        FileChannel fc = null;
        FileLock lock = null;
        File file = CIPStorageCenter.requestFilePath(context, STORE_NAME, STORE_NAME + ".lock");
        fc = openFileChannel(file);
        if (fc != null) {
            try {
                // Blocks until this process holds the exclusive lock; on an IOException, or with
                // no channel, the key is read without a file lock.
                lock = fc.lock();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            final CIPStorageCenter storageCenter = CIPStorageCenter.instance(context, STORE_NAME, 2);
            // A stored non-empty key is reused; only an empty or absent one is replaced by a newly
            // generated key, which is stored at once.
            cachedKey = storageCenter.getString(KEY_NAME, null);
            if (TextUtils.isEmpty(cachedKey)) {
                cachedKey = generateKey();
                storageCenter.setString(KEY_NAME, cachedKey);
            }
        } catch (Throwable throwable) {
            // After a storage failure the method still returns whatever cachedKey holds, possibly
            // null or a key that was never stored.
            throwable.printStackTrace();
        } finally {
            // Releasing in finally lets other processes go on even when the storage step throws.
            if (lock != null) {
                try {
                    lock.release();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        // The channel is closed only after the lock is released.
        IOUtils.closeQuietly(fc);
        return cachedKey;
    }
}
