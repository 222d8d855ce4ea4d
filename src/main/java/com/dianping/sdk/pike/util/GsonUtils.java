// The push SDK's JSON helper: hands on to Gson.
package com.dianping.sdk.pike.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonUtils {
    private static final Gson GSON = new Gson();
    private static final Gson GSON_EXPOSED = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private GsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Only the fields marked with Gson's @Expose.
     */
    public static String toJsonWithExpose(Object object) {
        return GSON_EXPOSED.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
