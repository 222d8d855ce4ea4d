/*
 * A contract with no behaviour of its own. Each read takes a key and a caller-given default, each
 * write is one put per value type, and remove and contains work on a key; the behaviour lives in
 * the implementing classes.
 */
package com.meituan.banma.base.common.sharepreferences;

/**
 * A named key-value store: the system SharedPreferences or a JSON file.
 */
public interface ISharePreferences {

    boolean contains(String key);

    boolean getBoolean(String key, boolean defaultValue);

    float getFloat(String key, float defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    void remove(String key);

    void putBoolean(String key, boolean value);

    void putFloat(String key, float value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);
}
