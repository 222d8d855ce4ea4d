package com.dianping.gcmrnmodule.utils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

/**
 * Reads a value from a JS map, with the given default where the map or key is missing, null or of
 * another type.
 */
public class ReadableMapHelper {

    private static boolean has(ReadableMap map, String key, ReadableType type) {
        return map != null && map.hasKey(key) && map.getType(key) == type;
    }

    public static float getFloatOr(ReadableMap map, String key, Number defaultValue) {
        return has(map, key, ReadableType.Number) ? (float) map.getDouble(key) : defaultValue.floatValue();
    }

    public static boolean getBooleanOr(ReadableMap map, String key, boolean defaultValue) {
        return has(map, key, ReadableType.Boolean) ? map.getBoolean(key) : defaultValue;
    }

    public static String getStringOr(ReadableMap map, String key, String defaultValue) {
        return has(map, key, ReadableType.String) ? map.getString(key) : defaultValue;
    }
}
