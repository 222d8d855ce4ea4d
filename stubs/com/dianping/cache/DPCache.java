// Stand-in for the data SDK's disk cache: entries as files under the app's cache dir, one folder per
// bucket, each entry older than the caller's expiry read as absent.
package com.dianping.cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DPCache {

    public interface OnGetListener<T> {
        void onGet(String key, T value);
    }

    private static volatile DPCache instance;

    private final File root;

    private final ExecutorService io = Executors.newSingleThreadExecutor();

    private DPCache(Context context) {
        root = new File(context.getCacheDir(), "dpcache");
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DPCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static DPCache getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DPCache.init has not been called");
        }
        return instance;
    }

    public void registerBucket(String bucket) {
        new File(root, bucket).mkdirs();
    }

    private File file(String key, String bucket) {
        return new File(new File(root, bucket), Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }

    private File fresh(String key, String bucket, long expireMillis) {
        File f = file(key, bucket);
        if (!f.isFile()) {
            return null;
        }
        if (System.currentTimeMillis() - f.lastModified() > expireMillis) {
            f.delete();
            return null;
        }
        return f;
    }

    public boolean contains(String key, String bucket, long expireMillis) {
        return fresh(key, bucket, expireMillis) != null;
    }

    public byte[] getBytes(String key, String bucket, long expireMillis) {
        File f = fresh(key, bucket, expireMillis);
        if (f == null) {
            return null;
        }
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public void getBytesAsync(final String key, final String bucket, final long expireMillis,
                              final OnGetListener<byte[]> listener) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                listener.onGet(key, getBytes(key, bucket, expireMillis));
            }
        });
    }

    public String getString(String key, String bucket, long expireMillis) {
        byte[] bytes = getBytes(key, bucket, expireMillis);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * sync asks for the write to reach the disk before returning.
     */
    public boolean put(String key, String bucket, byte[] data, long expireMillis, boolean sync) {
        if (data == null) {
            return false;
        }
        File f = file(key, bucket);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
            if (sync) {
                out.getFD().sync();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The entry read back through the creator from the parcel bytes that put(Parcelable) wrote.
     */
    public <T> T getParcelable(String key, String bucket, long expireMillis, Parcelable.Creator<T> creator) {
        byte[] bytes = getBytes(key, bucket, expireMillis);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public boolean put(String key, String bucket, Parcelable value, long expireMillis) {
        if (value == null) {
            return false;
        }
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return put(key, bucket, parcel.marshall(), expireMillis, false);
        } finally {
            parcel.recycle();
        }
    }

    public boolean remove(String key, String bucket) {
        return file(key, bucket).delete();
    }

    /**
     * Empties the bucket; keepBucket leaves its folder in place, removeFiles deletes the entries.
     */
    public void clear(String bucket, boolean keepBucket, boolean removeFiles) {
        File dir = new File(root, bucket);
        File[] files = dir.listFiles();
        if (removeFiles && files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        if (!keepBucket) {
            dir.delete();
        }
    }
}
