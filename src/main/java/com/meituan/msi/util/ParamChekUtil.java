package com.meituan.msi.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Reads and checks the parameters pages send.
 */
public class ParamChekUtil {
    private static final Gson GSON = new Gson();

    /**
     * Parses JSON into the given type (a class or a generic type); throws on malformed JSON.
     */
    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
