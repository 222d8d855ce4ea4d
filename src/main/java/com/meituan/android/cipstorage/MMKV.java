package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The key-value engine behind the storage operators: one store per id, kept in memory and written
 * through to "files/mmkv/&lt;id&gt;" after each change. Reads take a shared lock, writes an
 * exclusive one; {@link #lock()} / {@link #unlock()} additionally serialize callers that ask for
 * it.
 */
final class MMKV {

    /**
     * Told whether an operation that reports through it succeeded.
     */
    interface ICallBack {
        void callback(boolean success);
    }

    private static final Map<String, MMKV> INSTANCES = new HashMap<>();
    private static volatile File rootDir;
    private static volatile boolean monitorEnabled;

    private final String id;
    private final int mode;
    private final File file;
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final ReentrantLock threadLock = new ReentrantLock();
    private HashMap<String, Object> values;

    private MMKV(String id, int mode, File file) {
        this.id = id;
        this.mode = mode;
        this.file = file;
    }

    /**
     * Sets the engine up under the app's files dir. False when there is no context or the folder
     * cannot be made.
     */
    static boolean initialize() {
        Context context = CIPStorageContext.appContext;
        if (context == null) {
            return false;
        }
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        rootDir = dir;
        return true;
    }

    static void setMonitorEnabled(boolean enabled) {
        monitorEnabled = enabled;
    }

    static MMKV mmkvWithID(String id, int mode) {
        if (rootDir == null && !initialize()) {
            throw new IllegalStateException("MMKV not initialized");
        }
        synchronized (INSTANCES) {
            MMKV mmkv = INSTANCES.get(id);
            if (mmkv == null) {
                mmkv = new MMKV(id, mode, new File(rootDir, id.replace(File.separatorChar, '_')));
                INSTANCES.put(id, mmkv);
            }
            return mmkv;
        }
    }

    // ---- storage ----

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> values() {
        if (values == null) {
            HashMap<String, Object> loaded = null;
            if (file.isFile()) {
                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(new FileInputStream(file));
                    loaded = (HashMap<String, Object>) in.readObject();
                } catch (Exception e) {
                    if (monitorEnabled) {
                        CIPStorageContext.reportException("mmkv load " + id, e);
                    }
                } finally {
                    closeQuietly(in);
                }
            }
            values = loaded != null ? loaded : new HashMap<String, Object>();
        }
        return values;
    }

    private boolean persist() {
        ObjectOutputStream out = null;
        File tmp = new File(file.getPath() + ".tmp");
        try {
            out = new ObjectOutputStream(new FileOutputStream(tmp));
            out.writeObject(values());
            out.close();
            out = null;
            return tmp.renameTo(file);
        } catch (Exception e) {
            if (monitorEnabled) {
                CIPStorageContext.reportException("mmkv write " + id, e);
            }
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private boolean put(String key, Serializable value) {
        rwLock.writeLock().lock();
        try {
            values().put(key, value);
            return persist();
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    private Object get(String key) {
        rwLock.readLock().lock();
        try {
            return values().get(key);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- writes ----

    boolean putInt(String key, int value) {
        return put(key, value);
    }

    boolean putLong(String key, long value) {
        return put(key, value);
    }

    boolean putString(String key, String value) {
        return put(key, value);
    }

    boolean putBoolean(String key, boolean value) {
        return put(key, value);
    }

    boolean putStringSet(String key, Set<String> value) {
        return put(key, value == null ? null : new HashSet<>(value));
    }

    boolean putBytes(String key, byte[] value) {
        return put(key, value == null ? null : value.clone());
    }

    boolean putDouble(String key, double value) {
        return put(key, value);
    }

    boolean putFloat(String key, float value) {
        return put(key, value);
    }

    /**
     * Stores a string and reports the outcome to the callback before returning it.
     */
    boolean putString(String key, String value, ICallBack callBack) {
        boolean ok = put(key, value);
        if (callBack != null) {
            callBack.callback(ok);
        }
        return ok;
    }

    // ---- reads ----

    int getInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    long getLong(String key, long defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    String getString(String key, String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    /**
     * Looks a string up and tells the callback whether the key was there.
     */
    String getString(String key, String defaultValue, ICallBack callBack) {
        Object v;
        boolean found;
        rwLock.readLock().lock();
        try {
            found = values().containsKey(key);
            v = values().get(key);
        } finally {
            rwLock.readLock().unlock();
        }
        if (callBack != null) {
            callBack.callback(found);
        }
        return v instanceof String ? (String) v : defaultValue;
    }

    boolean getBoolean(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    @SuppressWarnings("unchecked")
    Set<String> getStringSet(String key, Set<String> defaultValue) {
        Object v = get(key);
        return v instanceof Set ? new HashSet<>((Set<String>) v) : defaultValue;
    }

    byte[] getBytes(String key) {
        Object v = get(key);
        return v instanceof byte[] ? ((byte[]) v).clone() : null;
    }

    double getDouble(String key, double defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }

    float getFloat(String key, float defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).floatValue() : defaultValue;
    }

    boolean containsKey(String key) {
        rwLock.readLock().lock();
        try {
            return values().containsKey(key);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Copies every entry into {@code result}, then calls back.
     */
    void getAll(Map<String, Object> result, ICallBack callBack) {
        rwLock.readLock().lock();
        try {
            result.putAll(values());
        } finally {
            rwLock.readLock().unlock();
        }
        if (callBack != null) {
            callBack.callback(true);
        }
    }

    long totalSize() {
        return file.isFile() ? file.length() : 0;
    }

    // ---- removal ----

    void removeValuesForKeys(String[] keys, ICallBack callBack) {
        boolean ok;
        rwLock.writeLock().lock();
        try {
            for (String key : keys) {
                values().remove(key);
            }
            ok = persist();
        } finally {
            rwLock.writeLock().unlock();
        }
        if (callBack != null) {
            callBack.callback(ok);
        }
    }

    void clearAll() {
        clearAll(null);
    }

    void clearAll(ICallBack callBack) {
        boolean ok;
        rwLock.writeLock().lock();
        try {
            values().clear();
            ok = persist();
        } finally {
            rwLock.writeLock().unlock();
        }
        if (callBack != null) {
            callBack.callback(ok);
        }
    }

    // ---- life cycle ----

    /**
     * Writes the store to disk now.
     */
    void sync() {
        rwLock.writeLock().lock();
        try {
            if (values != null) {
                persist();
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Drops the in-memory copy; it is read again from disk on next use.
     */
    void clearMemoryCache(ICallBack callBack) {
        rwLock.writeLock().lock();
        try {
            values = null;
        } finally {
            rwLock.writeLock().unlock();
        }
        if (callBack != null) {
            callBack.callback(true);
        }
    }

    /**
     * Writes the store and releases it; the next use opens it again.
     */
    void close() {
        sync();
        synchronized (INSTANCES) {
            INSTANCES.remove(id);
        }
    }

    void lock() {
        threadLock.lock();
    }

    void unlock() {
        threadLock.unlock();
    }

    void beginRead() {
        rwLock.readLock().lock();
    }

    void endRead() {
        rwLock.readLock().unlock();
    }
}
