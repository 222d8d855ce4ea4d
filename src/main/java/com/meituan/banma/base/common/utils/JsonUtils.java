/*
 * Wraps one shared Gson instance, built on first use, to parse JSON text or trees into objects and
 * lists, to serialize objects, and to deep-merge JsonObject trees. Every parse and serialize
 * method goes through getGson(), so they all share its String deserializer and registered adapter
 * factory. A Gson JsonParseException is wrapped in BmJsonException and passed to
 * UtilExceptionHandler.reportException, and whatever that returns is thrown, so callers only need
 * to catch the checked BmJsonException.
 */
package com.meituan.banma.base.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.meituan.banma.base.common.utils.exception.UtilExceptionHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * getGson() builds this on first use and every later call reuses it; lock guards that one-time
     * construction.
     */
    private static Gson gson;
    private static final Object lock = new Object();

    public static <T> T parseElement(JsonElement jsonElement, Class<T> clazz) throws BmJsonException {
        try {
            return getGson().fromJson(jsonElement, clazz);
        } catch (JsonParseException e) {
            throw UtilExceptionHandler.reportException(new BmJsonException(e));
        }
    }

    /**
     * Takes a java.lang.reflect.Type so that generic targets, such as a List of a model class,
     * keep their type arguments, which a plain Class cannot carry.
     */
    public static <T> T parseElementWithType(JsonElement jsonElement, Type type) throws BmJsonException {
        try {
            return getGson().fromJson(jsonElement, type);
        } catch (JsonParseException e) {
            throw UtilExceptionHandler.reportException(new BmJsonException(e));
        }
    }

    public static <T> T parseString(String json, Class<T> clazz) throws BmJsonException {
        try {
            return getGson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw UtilExceptionHandler.reportException(new BmJsonException(e));
        }
    }

    public static <T> T parseStringWithType(String json, Type type) throws BmJsonException {
        try {
            return getGson().fromJson(json, type);
        } catch (JsonParseException e) {
            throw UtilExceptionHandler.reportException(new BmJsonException(e));
        }
    }

    public static Gson getGson() {
        // Double-checked creation: the unlocked null check skips locking once the instance exists,
        // and the second check inside the lock stops two threads that both saw null from each
        // building one.
        if (gson == null) {
            synchronized (lock) {
                if (gson == null) {
                    // Every String value is read through StringJsonDeserializer, and the factory
                    // is consulted for the types it handles; changing this builder changes the
                    // behaviour of every method in this class.
                    gson = new GsonBuilder().registerTypeAdapter(String.class, new StringJsonDeserializer()).registerTypeAdapterFactory(new DummyBundleTypeAdapterFactory()).create();
                }
            }
        }
        return gson;
    }

    @Deprecated
    public static boolean isJsonValid(String jsonStr) {
        // Only text that parses as a JSON object passes: null or empty input gives false, and so
        // does a JSON array such as "[1,2]", because JSONObject rejects it.
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        try {
            new JSONObject(jsonStr);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Merges jsonOther into jsonObject, recursing into nested objects; values of jsonOther win.
     */
    public static JsonObject mergeJson(JsonObject jsonObject, JsonObject jsonOther) {
        // If one side is null the other argument is returned unchanged, and if both are null the
        // result is null.
        if (jsonObject == null && jsonOther == null) {
            return null;
        }
        if (jsonObject == null) {
            return jsonOther;
        }
        if (jsonOther == null) {
            return jsonObject;
        }
        // With both inputs present, the merge writes into jsonObject itself and returns that same
        // instance, so the caller's first argument changes; e.g. {"a":{"x":1},"b":2} merged with
        // {"a":{"y":3},"b":5} becomes {"a":{"x":1,"y":3},"b":5}.
        try {
            for (Map.Entry<String, JsonElement> entry : jsonOther.entrySet()) {
                String key = entry.getKey().toString();
                JsonElement value = jsonOther.get(key);
                if (jsonObject.has(key)) {
                    JsonElement nextJson = jsonObject.get(key);
                    // Recursion happens only when both sides are objects; if either side is an
                    // array or a primitive, jsonOther's value replaces the old one whole.
                    if (nextJson instanceof JsonObject && value instanceof JsonObject) {
                        jsonObject.add(key, mergeJson((JsonObject) nextJson, (JsonObject) value));
                    } else {
                        jsonObject.add(key, value);
                    }
                } else {
                    jsonObject.add(key, value);
                }
            }
            return jsonObject;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> cls) throws BmJsonException {
        try {
            // Reading the text as a JsonArray first lets each element be converted to cls in turn,
            // since a Class alone cannot express List<T>. Null or empty input leaves a null
            // element and ends at the not-an-array exception below, while malformed text raises
            // JsonParseException, which is caught below.
            JsonElement jsonElement = getGson().fromJson(json, JsonArray.class);
            if (jsonElement != null && jsonElement.isJsonArray()) {
                List<T> list = new ArrayList<>();
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                int len = jsonArray.size();
                for (int i = 0; i < len; i++) {
                    list.add(getGson().fromJson(jsonArray.get(i), cls));
                }
                return list;
            }
            throw UtilExceptionHandler.reportException(new BmJsonException("json is not a json array"));
        } catch (JsonParseException e) {
            throw UtilExceptionHandler.reportException(new BmJsonException(e));
        }
    }

    public static String toJson(Object object) throws BmJsonException {
        try {
            return getGson().toJson(object);
        } catch (JsonParseException e) {
            throw UtilExceptionHandler.reportException(new BmJsonException(e));
        }
    }
}
