/*
 * Wraps one MMKVStorageOperator for a given name and CIPStorageConfig, adding key checks and
 * change notification. The constructor derives the storage id, the directory and the backup
 * directory from name and config through CIPUtil, and hands them with processMode to the delegate.
 * Each write returns false for an empty key and notifies listeners with that key only when the
 * delegate reports success. Getters return the caller's default for an empty key, except getBytes.
 * The async methods run on CIPStorageContext.runtime, so applyEnvironment must have set it before
 * they are called.
 */
package com.meituan.android.cipstorage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CIPStorageOperator implements ICIPStorageOperator {
    private final String name;
    private final CIPStorageConfig config;
    private final int processMode;
    private final String storageId;
    private final IKVStorageOperator delegate;

    CIPStorageOperator(final String name, final CIPStorageConfig config, final int processMode) {
        this.name = name;
        this.config = config;
        this.processMode = processMode;
        // The same id names the delegate's storage, so a given name and config pair always maps to
        // the same MMKV instance id.
        this.storageId = CIPUtil.getStorageId(name, config);
        final String storageDir = CIPUtil.getStorageDir(name, config);
        final String storageDirBackup = CIPUtil.getBackupStorageDir(name, config);
        delegate =
                new MMKVStorageOperator(storageId, storageDir, storageDirBackup, processMode);
    }

    public String getStorageId() {
        return storageId;
    }

    /**
     * Guarded by its own monitor: add, remove and the snapshot in notifyListeners all synchronize
     * on it.
     */
    private final List<ICIPStorageChangeListener> listeners = new ArrayList<>();

    /**
     * opened=true delivers onStorageOpened and ignores key, which isEmpty passes as null.
     * Otherwise onKeyChanged is called with the key.
     */
    void notifyListeners(final boolean opened, final String key) {
        List<ICIPStorageChangeListener> toBeNotified;
        synchronized (listeners) {
            // Taking the copy under the lock lets callbacks run unlocked, so a listener can add or
            // remove listeners during delivery without a ConcurrentModificationException.
            toBeNotified = new ArrayList<>(listeners);
        }
        if (toBeNotified.isEmpty()) {
            return;
        }
        // On the main thread, delivery is synchronous and in registration order. From any other
        // thread the call is re-posted to the main looper, which takes a fresh snapshot when it
        // runs, so a listener added in between is also notified.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (int i = 0, size = toBeNotified.size(); i < size; i++) {
                ICIPStorageChangeListener listener = toBeNotified.get(i);
                if (opened) {
                    listener.onStorageOpened(name, config);
                } else {
                    listener.onKeyChanged(name, config, key);
                }
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(opened, key);
                }
            });
        }
    }

    @Override
    public long size() {
        return delegate.size();
    }

    @Override
    public boolean putLong(final String key, final long value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // The delegate's boolean is the only signal of success. A false result means no
        // notification and is returned unchanged.
        boolean result = delegate.putLong(key, value);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    @Override
    public boolean putString(final String key, final String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = this.delegate.putString(key, value);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    @Override
    public boolean putBoolean(final String key, final boolean value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = delegate.putBoolean(key, value);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    @Override
    public boolean putStringSet(final String key, final Set<String> values) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = delegate.putStringSet(key, values);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    @Override
    public boolean putDouble(final String key, final double value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = delegate.putDouble(key, value);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    @Override
    public boolean putFloat(final String key, final float value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = delegate.putFloat(key, value);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return this.delegate.getBoolean(key, defValue);
    }

    @Override
    public double getDouble(final String key, final double defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return this.delegate.getDouble(key, defValue);
    }

    @Override
    public float getFloat(final String key, final float defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return this.delegate.getFloat(key, defValue);
    }

    @Override
    public long getLong(final String key, final long defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return this.delegate.getLong(key, defValue);
    }

    @Override
    public String getString(final String key, final String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return this.delegate.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        if (TextUtils.isEmpty(key)) {
            return defValues;
        }
        return delegate.getStringSet(key, defValues);
    }

    @Override
    public boolean contains(final String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return delegate.contains(key);
    }

    @Override
    public boolean putInt(final String key, int val) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = delegate.putInt(key, val);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    /**
     * Every call that finds the storage empty fires onStorageOpened again. A non-empty result
     * never notifies.
     */
    @Override
    public boolean isEmpty() {
        boolean result = delegate.isEmpty();
        if (result) {
            notifyListeners(true, null);
        }
        return result;
    }

    @Override
    public void addChangeListener(final ICIPStorageChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeChangeListener(final ICIPStorageChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean putBytes(final String key, final byte[] bytes) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = delegate.putBytes(key, bytes);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    @Override
    public <T> boolean putObject(final String key, final T value, final ICIPSerializer<T> factory) {
        // Besides an empty key, a null value or serializer is rejected before the delegate is
        // reached.
        if (TextUtils.isEmpty(key) || value == null || factory == null) {
            return false;
        }
        boolean result = delegate.putObject(key, value, factory);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    @Override
    public int getInt(final String key, int defaultVal) {
        if (TextUtils.isEmpty(key)) {
            return defaultVal;
        }
        return delegate.getInt(key, defaultVal);
    }

    @Override
    public boolean remove(final String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean result = delegate.remove(key);
        if (result) {
            notifyListeners(false, key);
        }
        return result;
    }

    @Override
    public byte[] getBytes(final String key, final byte[] defValue) {
        // An empty key yields null here rather than defValue, unlike the other getters.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return delegate.getBytes(key, defValue);
    }

    @Override
    public <T> T getObject(final String key, final ICIPSerializer<T> factory, T defValue) {
        if (TextUtils.isEmpty(key) || factory == null) {
            return defValue;
        }
        return delegate.getObject(key, factory, defValue);
    }

    /**
     * The pass-through operations below notify no listeners, even though clearAll changes every
     * key.
     */
    @Override
    public void clearAll() {
        delegate.clearAll();
    }

    @Override
    public void unload() {
        delegate.unload();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public <T> void putAsync(final String key, final T value, final ICIPSerializer<T> factory,
                             final ICIPStorageHandleListener<T> listener) {
        // The put runs later on a background thread, so the call returns before anything is
        // stored. The listener is optional.
        CIPStorageContext.runtime.postToBackground(new Runnable() {
            @Override
            public void run() {
                final boolean result = putObject(key, value, factory);
                if (listener != null) {
                    if (result) {
                        listener.onSuccess(result, name, config, key, value);
                    } else {
                        // onFailure is reached for an empty key, a null value or serializer, or a
                        // false result from the delegate.
                        listener.onFailure(result, name, config, key);
                    }
                }
            }
        });
    }

    @Override
    public void commit() {
        delegate.commit();
    }

    @Override
    public Map<String, ?> getAll() {
        return delegate.getAll();
    }

    public String getName() {
        return name;
    }

    public CIPStorageConfig getConfig() {
        return config;
    }

    @Override
    public <T> void getAsync(final String key, final ICIPSerializer<T> factory,
                             final ICIPStorageHandleListener<T> listener, final T defValue) {
        CIPStorageContext.runtime.postToBackground(new Runnable() {
            @Override
            public void run() {
                // Reading with a null default makes null mean either missing or unreadable. A
                // stored value that deserializes to null looks the same as a missing one.
                final T result = getObject(key, factory, null);
                if (listener != null) {
                    final boolean success = result != null;
                    // onSuccess is called in both cases, with success telling them apart and
                    // defValue substituted on a miss. onFailure is never called from getAsync.
                    listener.onSuccess(success, name, config, key, success ? result : defValue);
                }
            }
        });
    }
}
