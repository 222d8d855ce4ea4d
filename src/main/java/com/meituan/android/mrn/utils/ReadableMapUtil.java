/*
 * Reads typed values out of a React Native ReadableMap without throwing. A null map, an empty key,
 * an absent key or a failed read all yield the default, and failures are printed rather than
 * rethrown. The fixed-default boolean and long readers delegate to the defaulted ones.
 */
package com.meituan.android.mrn.utils;

import com.facebook.react.bridge.ReadableMap;

public class ReadableMapUtil {
    private ReadableMapUtil() {}

    public static boolean getBooleanOrFalse(ReadableMap map, String key) {
        return getBooleanOrDefault(map, key, false);
    }

    public static boolean getBooleanOrDefault(ReadableMap map, String key, boolean defaultValue) {
        if (map != null && !android.text.TextUtils.isEmpty(key) && map.hasKey(key)) {
            try {
                return map.getBoolean(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static long getLongOrZero(ReadableMap map, String key) {
        return getLongOrDefault(map, key, 0L);
    }

    public static long getLongOrDefault(ReadableMap map, String key, long defaultValue) {
        if (map != null && !android.text.TextUtils.isEmpty(key) && map.hasKey(key)) {
            try {
                // The value is read as a double and truncated toward zero, so 3.9 gives 3 and -3.9
                // gives -3.
                return (long) map.getDouble(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static String getStringOrNull(ReadableMap map, String key) {
        if (map != null && !android.text.TextUtils.isEmpty(key) && map.hasKey(key)) {
            try {
                return map.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 判断字符串是否为真值
     *
     * @param stringValue 可能的真假字字符串
     * @return true 表示非假值（既不是 "false" 也不是 "0"）
     */
    public static boolean isTruthy(String stringValue) {
        // Null counts as truthy because it equals neither "false" nor "0"; "FALSE" is truthy as
        // well.
        return !"false".equals(stringValue) && !"0".equals(stringValue);
    }

}
