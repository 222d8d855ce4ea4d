package com.meituan.android.mrn.utils;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Conversions between Android bundles, objects and JSON.
 */
public class ConversionUtil {

    /** The bundle as a JSON object; nested bundles become objects, arrays and lists become arrays. */
    public static JSONObject toJSONObject(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            try {
                json.put(key, toJSONValue(bundle.get(key)));
            } catch (JSONException e) {
                // keys are never null here; a value JSON cannot hold is left out
            }
        }
        return json;
    }

    private static Object toJSONValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Bundle) {
            return toJSONObject((Bundle) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJSONValue(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(toJSONValue(java.lang.reflect.Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Boolean || value instanceof Number || value instanceof String) {
            return value;
        }
        return String.valueOf(value);
    }

    /** The shared Gson of MRN (with the adapters registered in GsonProvider). */
    public static Gson getGson() {
        return GsonProvider.getInstance().getGson();
    }

    public static String toJson(Object value) {
        return getGson().toJson(value);
    }

    public static String toJsonString(Object value) {
        return toJson(value);
    }

    /** The JS array's items as Java values (maps and lists for nested ones); empty for null. */
    public static List<Object> toList(ReadableArray array) {
        return array == null ? new java.util.ArrayList<Object>() : array.toArrayList();
    }

    /** The JS map's entries as Java values (maps and lists for nested ones); empty for null. */
    public static java.util.Map<String, Object> toMap(ReadableMap map) {
        return map == null ? new java.util.HashMap<String, Object>() : map.toHashMap();
    }

    /** Null for null JSON. */
    public static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        return getGson().fromJson(json, type);
    }

    /** The JSON object as a React map for JS; nested objects and arrays are converted too. */
    public static WritableMap jsonToWritableMap(JSONObject json) throws JSONException {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, jsonToWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, jsonToWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                map.putNull(key);
            }
        }
        return map;
    }

    private static WritableArray jsonToWritableArray(JSONArray json) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(jsonToWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(jsonToWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushNull();
            }
        }
        return array;
    }
}
