/*
 * Shared Gson wrapper for JSON conversion; its single instance writes null fields out when
 * serializing instead of dropping them.
 */
package com.meituan.android.mrn.msi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class MRNParamParserUtils {
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
