/*
 * Holds one shared Gson, built once in the static block, that writes nulls, parses leniently and
 * stores a Date as its millisecond count. The from and to wrappers log any exception through
 * EpassportPrint and return null instead of throwing, so null means either a failure or a JSON
 * null. parseJsonObject has no such guard.
 */
package com.meituan.epassport.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtil {

    private static final String TAG = "GsonUtil";
    private static final Gson gson;

    static {
        // serializeNulls keeps null fields in the output as null instead of leaving them out.
        GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
        // The serializer and the deserializer are registered separately, and each handles one
        // direction for Date.
        gsonBuilder.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, typeOfSrc, context) -> serializeDate(src, typeOfSrc, context));
        gsonBuilder.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (object, typeOfSrc, context) -> deserializeDate(object, typeOfSrc, context));
        gsonBuilder.setLenient();
        gson = gsonBuilder.create();
    }

    public static <T> T fromJsonElement(JsonElement object, Class<T> clazz) throws JsonSyntaxException {
        try {
            return gson.fromJson(object, clazz);
        } catch (Exception e) {
            EpassportPrint.logError(TAG, e.getMessage());
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException {

        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            EpassportPrint.logError(TAG, e.getMessage());
        }
        return null;
    }

    public static <T> T fromJsonType(String json, Type type) throws JsonSyntaxException {

        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            EpassportPrint.logError(TAG, e.getMessage());
        }
        return null;
    }

    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            EpassportPrint.logError(TAG, e.getMessage());
        }
        return null;
    }

    public static Gson getGson() {
        return gson;
    }

    private static JsonElement serializeDate(Date src, Type typeOfSrc,
                                             JsonSerializationContext context) {
        // Writes the millisecond count as a JSON string; for example, new Date(1500) becomes
        // "1500".
        return new JsonPrimitive(String.valueOf(src.getTime()));
    }

    private static Date deserializeDate(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
        // getAsLong accepts both a JSON number and a numeric string, so values written by
        // serializeDate read back.
        return new Date(json.getAsLong());
    }

    public static JsonObject parseJsonObject(String json) {
        JsonParser parser = new JsonParser();
        // Malformed text, or a root that is not an object such as an array, throws here instead of
        // returning null.
        JsonObject parseObject = parser.parse(json).getAsJsonObject();
        return parseObject;
    }
}
