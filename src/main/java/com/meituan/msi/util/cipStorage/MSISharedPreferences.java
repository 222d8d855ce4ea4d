/*
 * Adapts a CIPStorageCenter instance to Android's SharedPreferences and Editor interfaces, so code
 * written against SharedPreferences reads and writes that storage. The object is its own Editor:
 * edit returns this, and each put or remove call writes straight through to storage. That is why
 * apply does nothing and commit just reports success. Change listeners are wrapped in
 * ICIPStorageChangeListener adapters, kept in a map keyed by the caller's listener so the same
 * adapter can be found again on unregister.
 */
package com.meituan.msi.util.cipStorage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.meituan.android.cipstorage.CIPSChannelUsage;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPStorageChangeListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each getter delegates to the matching storage getter and passes the caller's default through;
 * getInt maps onto getInteger.
 */
public final class MSISharedPreferences implements SharedPreferences, SharedPreferences.Editor {

    private final CIPStorageCenter storage;
    /**
     * Maps each registered listener to the adapter handed to storage. A ConcurrentHashMap lets
     * register and unregister run on different threads without extra locking.
     */
    private final Map<OnSharedPreferenceChangeListener, ICIPStorageChangeListener> listenerMap = new ConcurrentHashMap<>();

    public MSISharedPreferences(Context context, String bussiConfig) {
        this.storage = CIPStorageCenter.instance(context, bussiConfig, 2);
    }

    /**
     * Clears by removing five separate storage categories (storage, cache, user data, non-user and
     * channel objects) rather than by iterating keys.
     */
    @Override
    public Editor clear() {
        this.storage.removeStorageObject();
        this.storage.removeCacheObject();
        this.storage.removeUserData();
        this.storage.removeNonUserObject();
        this.storage.removeChannelObject();
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        // Only key changes are forwarded, reporting this object as the SharedPreferences that
        // changed; storage-opened events are ignored.
        ICIPStorageChangeListener listener2 = new ICIPStorageChangeListener() {
            @Override
            public void onStorageOpened(String namespace, CIPStorageConfig config) {
            }

            @Override
            public void onKeyChanged(String namespance, CIPStorageConfig config, String key) {
                listener.onSharedPreferenceChanged(MSISharedPreferences.this, key);
            }
        };
        this.listenerMap.put(listener, listener2);
        this.storage.registerCIPStorageChangeListener(listener2);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Removing from the map yields the adapter that was registered; an unknown listener gives
        // null and nothing is unregistered.
        ICIPStorageChangeListener listener2 = this.listenerMap.remove(listener);
        if (listener2 != null) {
            this.storage.unregisterCIPStorageChangeListener(listener2);
        }
    }

    /**
     * Reports the channel's total usage as the sum of its user, native, extra and kv sizes, for
     * example 100 + 200 + 0 + 50 = 350.
     */
    public static long getChannelUsageSize(Context context, String bussiConfig) {
        CIPSChannelUsage usage = CIPStorageCenter.scanChannelUsage(context, bussiConfig);
        return usage.userSize + usage.nativeSize + usage.extraSize + usage.kvSize;
    }

    @Override
    public void apply() {
    }

    /**
     * Returns true without flushing, because every put already reached storage when it was called.
     */
    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public boolean contains(String key) {
        return this.storage.isExist(key);
    }

    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public Map<String, ?> getAll() {
        return this.storage.getAll();
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return this.storage.getBoolean(key, def);
    }

    @Override
    public float getFloat(String key, float def) {
        return this.storage.getFloat(key, def);
    }

    @Override
    public int getInt(String key, int def) {
        return this.storage.getInteger(key, def);
    }

    @Override
    public long getLong(String key, long def) {
        return this.storage.getLong(key, def);
    }

    @Override
    @Nullable
    public String getString(String key, @Nullable String def) {
        return this.storage.getString(key, def);
    }

    @Override
    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> def) {
        return this.storage.getStringSet(key, def);
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        this.storage.setBoolean(key, value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        this.storage.setFloat(key, value);
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        this.storage.setInteger(key, value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        this.storage.setLong(key, value);
        return this;
    }

    @Override
    public Editor putString(String key, @Nullable String value) {
        this.storage.setString(key, value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, @Nullable Set<String> values) {
        this.storage.setStringSet(key, values);
        return this;
    }

    @Override
    public Editor remove(String key) {
        this.storage.remove(key);
        return this;
    }
}
