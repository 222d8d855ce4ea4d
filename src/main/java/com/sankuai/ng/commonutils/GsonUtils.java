package com.sankuai.ng.commonutils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson helpers.
 */
public final class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    /**
     * The object as JSON text; "null" for null.
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The JSON text as an object of the given type (a generic type from a TypeToken).
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * The JSON text as an object of the given class.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
