/*
 * Lenient conversions that return a default or a fixed value instead of throwing: type casts
 * through castOrNull, string parsing inside try/catch, and null-safe unboxing. Casting never
 * converts between numeric types, so toInt on a Long or toFloat on a Double returns the default.
 */
package com.meituan.sankuai.navisdk.utils;

import androidx.annotation.Nullable;

/**
 * des: 类型转换
 */
public abstract class TypeUtil {
    public static float toFloat(Object obj, float defaultValue) {
        Float value = castOrNull(obj, Float.class);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static float parseFloatOrDefault(String str, float defaultPort) {
        // Null, empty and unparseable strings all give defaultPort; for example "1.5" gives 1.5f
        // and "abc" gives the default.
        if (str == null || str.isEmpty()) {
            return defaultPort;
        }
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return defaultPort;
        }
    }

    public static int toInt(Object obj, int defaultValue) {
        Integer value = castOrNull(obj, Integer.class);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static int parseIntOrDefault(String str, int defaultValue) {
        if(str == null || str.isEmpty()){
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Nullable
    public static <T> T castOrNull(Object obj, Class<T> cls) {
        // The null check covers cls as well, since calling isInstance on a null class would throw.
        if (obj == null || cls == null) {
            return null;
        }
        if (cls.isInstance(obj)) {
            return cls.cast(obj);
        }
        return null;
    }

    public static int unboxOrMinusOne(Integer intObj) {
        // Null maps to -1.
        return intObj == null ? -1 : intObj.intValue();
    }

    public static boolean unboxOrDefault(Boolean boolObj, boolean def) {
        return boolObj == null ? def : boolObj.booleanValue();
    }

    /**
     * 支持object转string，保证不为null
     */
    public static String toStringSafe(@Nullable Object obj){
        // Null becomes the four-character string "null", matching String.valueOf.
        return obj == null ? "null" : obj.toString();
    }

    /**
     * defaultPort is an int widened to double, so 8080 comes back as 8080.0 for an unparseable
     * string.
     */
    public static double parseDoubleOrDefault(String str, int defaultPort) {
        if (str == null || str.isEmpty()) {
            return defaultPort;
        }
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            return defaultPort;
        }
    }

    /**
     * False for null, non-Boolean values and Boolean.FALSE; a String "true" is not parsed and also
     * gives false.
     */
    public static boolean toBoolean(Object obj){
        Boolean ret = TypeUtil.castOrNull(obj, Boolean.class);
        if(ret != null && ret){
            return true;
        }
        return false;
    }


}
