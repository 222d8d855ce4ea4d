/*
 * Keeps a channel's key-value pairs in Android SharedPreferences, one file for each pairing of the
 * config's storage flag and user-related flag. Every getter and setter looks up its file through
 * prefs on each call. Every write goes through apply, so it is queued rather than committed before
 * the method returns. The remove methods clear whole domain files, chosen by lists that
 * CIPStorageConfig supplies. Change listeners are wrapped in preference listeners and tracked per
 * config, so that the same wrapper can be found and unregistered later.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fallback store of a channel, used while the key-value engine is not initialized: one
 * SharedPreferences file per configuration domain.
 */
class SPStorage {

    /**
     * Part of every file name and passed to each change callback, so each channel's entries and
     * notifications stay apart.
     */
    private final String channel;
    // listener -> the preference listener registered for it, per domain
    private final Map<CIPStorageConfig, Map<ICIPStorageChangeListener, SharedPreferences.OnSharedPreferenceChangeListener>> listeners = new HashMap<>();

    SPStorage(String channel) {
        this.channel = channel;
    }

    /**
     * Two letters, one per flag, giving four domains. For example, isStorage true and
     * isUserRelated false gives "sn"; both false gives "cn".
     */
    private static String domainName(CIPStorageConfig config) {
        return (config.isStorage ? "s" : "c") + (config.isUserRelated ? "u" : "n");
    }

    /**
     * For channel "main" with both flags set, the file is "cips_sp_main_su".
     * CIPStorageContext.appContext must be set before any read or write, since every call goes
     * through here.
     */
    private SharedPreferences prefs(CIPStorageConfig config) {
        Context context = CIPStorageContext.appContext;
        return context.getSharedPreferences("cips_sp_" + channel + "_" + domainName(config), Context.MODE_PRIVATE);
    }

    void setBoolean(String key, boolean value, CIPStorageConfig config) {
        prefs(config).edit().putBoolean(key, value).apply();
    }

    boolean getBoolean(String key, boolean defValue, CIPStorageConfig config) {
        return prefs(config).getBoolean(key, defValue);
    }

    void setInteger(String key, int value, CIPStorageConfig config) {
        prefs(config).edit().putInt(key, value).apply();
    }

    int getInteger(String key, int defValue, CIPStorageConfig config) {
        return prefs(config).getInt(key, defValue);
    }

    void setLong(String key, long value, CIPStorageConfig config) {
        prefs(config).edit().putLong(key, value).apply();
    }

    long getLong(String key, long defValue, CIPStorageConfig config) {
        return prefs(config).getLong(key, defValue);
    }

    void setFloat(String key, float value, CIPStorageConfig config) {
        prefs(config).edit().putFloat(key, value).apply();
    }

    float getFloat(String key, float defValue, CIPStorageConfig config) {
        return prefs(config).getFloat(key, defValue);
    }

    /**
     * Doubles are kept as their raw long bits.
     */
    void setDouble(String key, double value, CIPStorageConfig config) {
        // Raw bits keep the exact double, NaN payloads included, and getDouble turns them back
        // with longBitsToDouble.
        prefs(config).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    double getDouble(String key, double defValue, CIPStorageConfig config) {
        SharedPreferences prefs = prefs(config);
        // An absent key returns the default without decoding. A present key is read as a long, so
        // a key written by a setter of another type makes getLong throw ClassCastException.
        if (!prefs.contains(key)) {
            return defValue;
        }
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(defValue)));
    }

    void setString(String key, String value, CIPStorageConfig config) {
        prefs(config).edit().putString(key, value).apply();
    }

    String getString(String key, String defValue, CIPStorageConfig config) {
        return prefs(config).getString(key, defValue);
    }

    void setStringSet(String key, Set<String> values, CIPStorageConfig config) {
        prefs(config).edit().putStringSet(key, values).apply();
    }

    Set<String> getStringSet(String key, Set<String> defValue, CIPStorageConfig config) {
        return prefs(config).getStringSet(key, defValue);
    }

    boolean contains(String key, CIPStorageConfig config) {
        return prefs(config).contains(key);
    }

    void remove(String key, CIPStorageConfig config) {
        prefs(config).edit().remove(key).apply();
    }

    /**
     * Clears each listed domain's file in list order. An empty list does nothing, and a config
     * listed twice just clears its file twice.
     */
    void clearConfigs(List<CIPStorageConfig> configs) {
        for (CIPStorageConfig config : configs) {
            prefs(config).edit().clear().apply();
        }
    }

    /**
     * This method and the four after it differ only in which CIPStorageConfig list chooses the
     * files to clear, so what each one removes depends on that list.
     */
    void removeCacheObject() {
        clearConfigs(CIPStorageConfig.getNonStorageConfigs());
    }

    void removeChannelObject() {
        clearConfigs(CIPStorageConfig.getAllConfigs());
    }

    void removeNonUserObject() {
        clearConfigs(CIPStorageConfig.getNonUserConfigs());
    }

    void removeStorageObject() {
        clearConfigs(CIPStorageConfig.getStorageConfigs());
    }

    void removeUserData() {
        clearConfigs(CIPStorageConfig.getUserConfigs());
    }

    /**
     * A null listener is ignored. The wrapper is built before the lock is taken and reports this
     * channel, the config and the changed key to the caller's listener.
     */
    void registerListener(final ICIPStorageChangeListener listener, final CIPStorageConfig config) {
        if (listener == null) {
            return;
        }
        SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                listener.onKeyChanged(channel, config, key);
            }
        };
        synchronized (listeners) {
            Map<ICIPStorageChangeListener, SharedPreferences.OnSharedPreferenceChangeListener> map = listeners.get(config);
            if (map == null) {
                map = new HashMap<>();
                listeners.put(config, map);
            }
            // A second registration of the same listener for the same config returns here and
            // drops the fresh wrapper, so each change reaches the listener once per config.
            if (map.containsKey(listener)) {
                return;
            }
            map.put(listener, prefListener);
        }
        // Registration happens outside the lock. SharedPreferences holds its listeners weakly, so
        // the strong reference in the map is what keeps the wrapper alive.
        prefs(config).registerOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * The mapping is removed under the lock and the wrapper is unregistered outside it. An unknown
     * listener or config does nothing, and an inner map left empty stays in place.
     */
    void unregisterListener(ICIPStorageChangeListener listener, CIPStorageConfig config) {
        SharedPreferences.OnSharedPreferenceChangeListener prefListener;
        synchronized (listeners) {
            Map<ICIPStorageChangeListener, SharedPreferences.OnSharedPreferenceChangeListener> map = listeners.get(config);
            prefListener = map == null ? null : map.remove(listener);
        }
        if (prefListener != null) {
            prefs(config).unregisterOnSharedPreferenceChangeListener(prefListener);
        }
    }
}
