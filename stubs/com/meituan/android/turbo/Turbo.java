// Stand-in for the platform's fast JSON library: the same to/from JSON calls, done with Gson.
package com.meituan.android.turbo;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class Turbo {
    private static final Gson GSON = new Gson();

    private Turbo() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(Class<T> cls, String json) {
        return GSON.fromJson(json, cls);
    }

    public static Object fromJson(Type type, String json) {
        return GSON.fromJson(json, type);
    }
}
