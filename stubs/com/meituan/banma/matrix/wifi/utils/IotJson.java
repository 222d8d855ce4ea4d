// Stand-in for the IoT link SDK's JSON helpers, on Gson.
package com.meituan.banma.matrix.wifi.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class IotJson {

    private static final Gson GSON = new Gson();

    private IotJson() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /** The JSON text as a tree; throws JsonParseException for malformed text. */
    public static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }

    /** The JSON text as an object; throws when it is not an object. */
    public static JsonObject parseObject(String json) {
        return parse(json).getAsJsonObject();
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
