package com.sankuai.ng.commonutils;

import com.google.gson.Gson;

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
}
