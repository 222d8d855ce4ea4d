package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Moves the data of an app SharedPreferences file into a CIP storage channel.
 */
public class CIPStorageSPAdapter {

    private final CIPStorageCenter storage;

    private CIPStorageSPAdapter(CIPStorageCenter storage) {
        this.storage = storage;
    }

    /**
     * SharedPreferences-style access to storage. Each call names the space (the old preferences
     * file) that its key belonged to; the values live in storage under their keys as they are, so
     * that storage's change listeners see the same keys.
     */
    public static CIPStorageSPAdapter wrap(CIPStorageCenter storage) {
        return storage == null ? null : new CIPStorageSPAdapter(storage);
    }

    public String getString(String key, String defValue, String space) {
        return storage.getString(key, defValue);
    }

    public boolean setString(String key, String value, String space) {
        return storage.setString(key, value);
    }

    public int getInteger(String key, int defValue, String space) {
        return storage.getInteger(key, defValue);
    }

    public boolean setInteger(String key, int value, String space) {
        return storage.setInteger(key, value);
    }

    public Set<String> getStringSet(String key, Set<String> defValue, String space) {
        return storage.getStringSet(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue, String space) {
        return storage.getBoolean(key, defValue);
    }

    public boolean setBoolean(String key, boolean value, String space) {
        return storage.setBoolean(key, value);
    }

    /**
     * Copies every entry of the SharedPreferences named spName into storage under config. The
     * SharedPreferences file itself is left as it is.
     */
    @SuppressWarnings("unchecked")
    public static void migrateFromSharedPreferences(CIPStorageCenter storage, CIPStorageConfig config, String spName) {
        Context context = CIPStorageContext.appContext;
        if (storage == null || context == null || spName == null) {
            return;
        }
        Map<String, ?> entries = context.getSharedPreferences(spName, Context.MODE_PRIVATE).getAll();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = storage.asSharedPreferences(config).edit();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            }
        }
        editor.commit();
    }

    /**
     * Copies the SharedPreferences named spName into the channel under config, as
     * migrateFromSharedPreferences does. True when the channel could be opened.
     */
    public static boolean migrateSPFile(Context context, String channel, CIPStorageConfig config, String spName) {
        CIPStorageCenter storage = CIPStorageCenter.instance(context, channel);
        migrateFromSharedPreferences(storage, config, spName);
        return storage != null;
    }
}
