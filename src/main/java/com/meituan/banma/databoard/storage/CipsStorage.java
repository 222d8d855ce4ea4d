/*
 * Implements IStorageWorker on top of a CIPStorageCenter instance bound to one named channel. init
 * or initChannel must run first, because every other method uses the storage field they assign.
 * put picks a typed setter from the value's runtime type, and each typed getter passes its default
 * straight through to the backing store.
 */
package com.meituan.banma.databoard.storage;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.banma.base.common.log.LogUtils;

import java.util.Map;

public class CipsStorage implements IStorageWorker{
    /**
     * Null until initChannel runs, so calling any accessor before that throws
     * NullPointerException.
     */
    private CIPStorageCenter storage;
    /**
     * Channel that init uses when the caller names none.
     */
    private static final String DEFAULT_CHANNEL = "banma";


    @Override
    public void init(Context context) {
        initChannel(context, DEFAULT_CHANNEL);
    }

    @Override
    public void initChannel(Context context, String channel) {
        // The global init runs before the instance lookup. Each repeated call runs it again and
        // replaces the field with the instance for the new channel.
        CIPStorageCenter.init(context);
        storage = CIPStorageCenter.instance(context, channel, 2);
        LogUtils.logDebugArgs("databoard cips inited in channel " + channel);
    }

    @Override
    public boolean contains(String key) {
        return storage.isExist(key);
    }

    @Override
    public void remove(String key) {
        storage.remove(key);
    }

    @Override
    public void put(String key, Object value) {
       // Only String, Integer, Long, Boolean, Float and Double are written. Any other type, and
       // null, fails every instanceof test and is dropped with no write and no error.
       if (value instanceof String) {
            storage.setString(key, String.valueOf(value));
        } else if (value instanceof Integer) {
            storage.setInteger(key, (int) value);
        } else if (value instanceof Long) {
            storage.setLong(key, (long) value);
        } else if (value instanceof Boolean) {
            storage.setBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            storage.setFloat(key, (float) value);
        } else if (value instanceof Double) {
            storage.setDouble(key, (double) value);
        }
    }

    @Override
    public Map<String, ?> getAll() {
        return storage.getAll();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return storage.getString(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return storage.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return storage.getInteger(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return storage.getFloat(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return storage.getLong(key, defaultValue);
    }

    /**
     * Same check as contains, kept under both names because the interface declares both.
     */
    @Override
    public boolean exists(String key) {
        return storage.isExist(key);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        return storage.getDouble(key,defaultValue);
    }

}
