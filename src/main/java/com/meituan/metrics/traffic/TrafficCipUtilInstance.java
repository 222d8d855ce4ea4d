package com.meituan.metrics.traffic;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

import java.util.ArrayList;
import java.util.Map;

/**
 * The traffic traces' per-date values in a storage: a value of a date is kept under the key
 * {@code <date>_<key>}.
 */
public class TrafficCipUtilInstance {
    private static final TrafficCipUtilInstance INSTANCE = new TrafficCipUtilInstance();

    public static TrafficCipUtilInstance getInstance() {
        return INSTANCE;
    }

    /**
     * The date's value of key, of the default value's type (String, Long, Integer or Boolean).
     */
    public Object getValue(CIPStorageCenter storage, String date, String key, Object defaultValue) {
        String dateKey = date + "_" + key;
        if (defaultValue instanceof Long) {
            return storage.getLong(dateKey, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return storage.getInteger(dateKey, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return storage.getBoolean(dateKey, (Boolean) defaultValue);
        }
        return storage.getString(dateKey, (String) defaultValue);
    }

    public void setValue(CIPStorageCenter storage, String date, String key, Object value) {
        String dateKey = date + "_" + key;
        if (value instanceof Long) {
            storage.setLong(dateKey, (Long) value);
        } else if (value instanceof Integer) {
            storage.setInteger(dateKey, (Integer) value);
        } else if (value instanceof Boolean) {
            storage.setBoolean(dateKey, (Boolean) value);
        } else {
            storage.setString(dateKey, String.valueOf(value));
        }
    }

    /**
     * Drops every value of the date.
     */
    public void removeByDate(CIPStorageCenter storage, String date) {
        removeKeysContaining(storage, date);
    }

    /**
     * Drops every value whose key names the process.
     */
    public void clearStorage(CIPStorageCenter storage, String processName) {
        removeKeysContaining(storage, processName);
    }

    /**
     * Drops the storages whose names start with prefix.
     */
    public void deleteStorageByPrefix(Context context, String prefix) {
        for (String channel : CIPStorageCenter.scanChannelUsage(context, false).keySet()) {
            if (channel != null && channel.startsWith(prefix)) {
                CIPStorageCenter.instance(context, channel, 2).removeChannelObject();
            }
        }
    }

    private static void removeKeysContaining(CIPStorageCenter storage, String part) {
        Map<String, ?> all = storage.getAll();
        if (all == null || part == null) {
            return;
        }
        for (String key : new ArrayList<>(all.keySet())) {
            if (key.contains(part)) {
                storage.remove(key);
            }
        }
    }
}
