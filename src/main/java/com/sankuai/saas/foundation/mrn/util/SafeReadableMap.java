/*
 * A possibly null map is wrapped, and every read passes through hasKey, which is false for a null
 * map or a null key, so the wrapped map is asked only about keys it holds. The typed getters add
 * overloads that take a default, and the one-argument ReadableMap forms default to null, 0 or
 * false. getInt and getDouble share number for conversion, and getSafeMap wraps nested maps so
 * that deeper reads stay lenient too.
 */
package com.sankuai.saas.foundation.mrn.util;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.HashMap;

/**
 * Reads a map passed from JS without throwing: a missing key, a null value or a value of another
 * type gives the default instead. Numbers and booleans read as strings give their text, and numeric
 * strings read as numbers give their value.
 */
public class SafeReadableMap implements ReadableMap {

    @Nullable
    private final ReadableMap map;

    public SafeReadableMap(@Nullable ReadableMap map) {
        this.map = map;
    }

    @Override
    public boolean hasKey(String key) {
        return map != null && key != null && map.hasKey(key);
    }

    /** True also for a missing key. */
    @Override
    public boolean isNull(String key) {
        return !hasKey(key) || map.isNull(key);
    }

    /** Null type for a missing key. */
    @Override
    public ReadableType getType(String key) {
        return hasKey(key) ? map.getType(key) : ReadableType.Null;
    }

    /**
     * The key must be present and the value not null. The typed getters use this so that a JS null
     * gives the default.
     */
    private boolean hasValue(String key) {
        return hasKey(key) && !map.isNull(key);
    }

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        if (!hasValue(key)) {
            return defaultValue;
        }
        switch (map.getType(key)) {
            case String:
                return map.getString(key);
            case Number:
                // Whole numbers print without a fraction, so 3.0 gives "3" and 2.5 gives "2.5".
                // Infinity also equals its rint, so it is excluded to keep its double text instead
                // of the clamped long. NaN fails the equality and gives "NaN".
                double value = map.getDouble(key);
                return value == Math.rint(value) && !Double.isInfinite(value)
                        ? String.valueOf((long) value) : String.valueOf(value);
            case Boolean:
                return String.valueOf(map.getBoolean(key));
            default:
                return defaultValue;
        }
    }

    @Override
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Double value = number(key);
        // intValue truncates toward zero, so 2.9 gives 2, -2.9 gives -2, and the string "7.5"
        // gives 7. Values outside int range clamp to its bounds.
        return value == null ? defaultValue : value.intValue();
    }

    @Override
    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public double getDouble(String key, double defaultValue) {
        Double value = number(key);
        return value == null ? defaultValue : value;
    }

    @Nullable
    private Double number(String key) {
        if (!hasValue(key)) {
            return null;
        }
        switch (map.getType(key)) {
            case Number:
                return map.getDouble(key);
            case String:
                try {
                    // Whitespace at either end is dropped, so " 42 " gives 42.0 and "1e3" gives
                    // 1000.0. Text that does not parse gives null, and the caller then uses its
                    // default.
                    return Double.parseDouble(map.getString(key).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            default:
                return null;
        }
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (!hasValue(key)) {
            return defaultValue;
        }
        switch (map.getType(key)) {
            case Boolean:
                return map.getBoolean(key);
            case String:
                // Case is ignored after trimming, so " TRUE " gives true. Any other text, such as
                // "1" or "yes", gives the default.
                String text = map.getString(key).trim();
                if ("true".equalsIgnoreCase(text)) {
                    return true;
                }
                if ("false".equalsIgnoreCase(text)) {
                    return false;
                }
                return defaultValue;
            default:
                return defaultValue;
        }
    }

    @Nullable
    @Override
    public ReadableMap getMap(String key) {
        // A value of another type gives null, so callers never meet the wrapped map's type error.
        return hasValue(key) && map.getType(key) == ReadableType.Map ? map.getMap(key) : null;
    }

    /** The nested map, wrapped; null when there is no map under the key. */
    @Nullable
    public SafeReadableMap getSafeMap(String key) {
        // Reuses getMap, so a missing key, a JS null and a non-map value all give null here.
        ReadableMap nested = getMap(key);
        return nested == null ? null : new SafeReadableMap(nested);
    }

    @Nullable
    @Override
    public ReadableArray getArray(String key) {
        return hasValue(key) && map.getType(key) == ReadableType.Array ? map.getArray(key) : null;
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        if (map != null) {
            return map.keySetIterator();
        }
        // For a null map the iterator has no keys, so callers can loop without a null check;
        // nextKey throws because there is never a next key.
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return false;
            }

            @Override
            public String nextKey() {
                throw new java.util.NoSuchElementException();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        // A null map gives a new, empty HashMap, so callers can always add to the result.
        return map == null ? new HashMap<String, Object>() : map.toHashMap();
    }
}
