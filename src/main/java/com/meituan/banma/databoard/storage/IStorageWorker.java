/*
 * Key-value storage contract used by StorageBoard: an init method is called first, then values go
 * in through put and come back through typed getters that each take a fallback default.
 */
package com.meituan.banma.databoard.storage;

import android.content.Context;

import java.util.Map;

public interface IStorageWorker {
    void init(Context context);

    void initChannel(Context context, String channel);

    boolean contains(String key);

    void remove(String key);

    void put(String key, Object value);

    Map<String, ?> getAll();

    String getString(String key, String defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    float getFloat(String key, float defaultValue);

    long getLong(String key, long defaultValue);

    boolean exists(String key);

    double getDouble(String key, double defaultValue);
}
