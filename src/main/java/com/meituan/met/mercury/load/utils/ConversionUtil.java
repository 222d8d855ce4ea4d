package com.meituan.met.mercury.load.utils;

import com.google.gson.Gson;

/**
 * The loader's JSON conversion of its beans.
 */
public final class ConversionUtil {
    private static final Gson GSON = new Gson();

    private ConversionUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
