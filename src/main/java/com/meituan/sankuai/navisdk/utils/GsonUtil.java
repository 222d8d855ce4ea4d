/*
 * Wraps one shared Gson instance so that JSON conversion never throws to callers. Null input
 * returns null, and any Throwable raised while converting is swallowed and also turns into null.
 * Because of this, a null result can mean bad input, a failed conversion, or JSON that is
 * literally null. toJsonWithOption with format set builds a new pretty-printing Gson on each call
 * instead of using the shared one.
 */
package com.meituan.sankuai.navisdk.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

public class GsonUtil {

    @NonNull
    private static final Gson gson = new Gson();

    @Nullable
    public static String toJson(@Nullable Object o) {
        return serialize(o);
    }

    @Nullable
    public static <T> T fromJson(@Nullable String json, @NonNull Class<T> clazz) {
        return parseString(json, clazz);
    }

    @Nullable
    public static <T> T fromJsonType(@Nullable String json, @NonNull TypeToken<T> type) {
        return fromJsonWithType(json, type);
    }

    @Nullable
    public static <T> T fromJsonElement(@Nullable JsonElement json, @NonNull Class<T> clazz) {
        return parseElement(json, clazz);
    }

    @Nullable
    public static String toJsonWithOption(@Nullable Object o, boolean format) {
        // With format false the result is identical to toJson.
        if (!format) {
            return serialize(o);
        } else {
            if (o == null) {
                return null;
            }
            try {
                // The pretty-printing Gson is created per call and discarded afterwards. It is
                // never stored in the shared field.
                return new GsonBuilder().setPrettyPrinting().create().toJson(o);
            } catch (Throwable t) {
            }
            return null;
        }
    }

    private static <T> T fromJsonWithType(@Nullable String json, @NonNull TypeToken<T> type) {
        // The TypeToken and the Type it wraps are both checked, so a missing type gives null
        // rather than an exception.
        if (json != null && type != null && type.getType() != null) {
            T ret = null;
            try {
                ret = (T) gson.fromJson(json, type.getType());
            } catch (Throwable e) {
            }
            return ret;
        }
        return null;
    }


    private static String serialize(Object o) {
        if (o == null) {
            return null;
        }
        try {
            return gson.toJson(o);
        } catch (Throwable t) {
        }

        return null;
    }

    private static <T> T parseString(String json, Class<T> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        T ret = null;
        try {
            // Malformed JSON or a type mismatch is caught here, and the method returns null.
            ret = gson.fromJson(json, clazz);
        } catch (Throwable e) {
        }
        return ret;
    }

    private static <T> T parseElement(JsonElement json, Class<T> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        T ret = null;
        try {
            ret = gson.fromJson(json, clazz);
        } catch (Throwable e) {
        }
        return ret;
    }


}
