/*
 * Wraps org.json and Gson parsing, conversion and lookup so that missing or bad input gives null
 * or a caller-supplied default instead of an exception, except in fromJson, fromJsonOrThrow and
 * toJson, where Gson's exceptions still reach the caller. Parsing helpers turn strings into either
 * library's tree. getByPath walks a slash-separated path through either tree, and the typed
 * getters build on it, coercing Boolean, Number, String and JsonPrimitive values. Further helpers
 * convert between the two tree types through JSON text, copy objects, insert into Gson arrays, and
 * put or add values while swallowing org.json errors, with all Gson work going through the one
 * shared gson instance.
 */
package com.sankuai.common.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON安全操作，通过方法名告知使用者可能的返回值
 *
 */

@SuppressWarnings("unused")
public class JsonHelper {
    /**
     * Every Gson call in this class uses this instance, and it is public for callers; Gson
     * instances may be shared across threads, so one instance serves all of them.
     */
    public static final Gson gson = new Gson();
    /**
     * Used only by copyJsonObject, so only copies made through that method are serialized against
     * each other.
     */
    private static final Object lock = new Object();

    /**
     * Returns null for null or empty input and for text that org.json cannot parse as an array,
     * e.g. "{}".
     */
    public static JSONArray toJsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject toJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Parse errors and a root that is not an array both end in null, since getAsJsonArray throws
     * for a root such as "{}".
     */
    public static JsonArray toGsonArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return new JsonParser().parse(json).getAsJsonArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as toGsonArray but requires an object root, so "[1]" gives null.
     */
    public static JsonObject toGsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gson's default handling of Object values turns numbers into Double and nested objects into
     * maps, so {"n":1} yields n = 1.0; any parse error gives null.
     */
    public static Map<String, Object> toMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            Map<String, Object> map =
                    gson.fromJson(json,
                            new TypeToken<Map<String, Object>>() {
                            }.getType());
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将 JsonObject 转换为 Map 对象
     *
     * @param object 要转换的 JsonObject
     * @return 转换后的 Map 对象
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject object, MapProvider mapProvider) {
        // A null object gives null rather than an empty map.
        if (null == object) {
            return null;
        }
        // org.json returns null from names() when the object has no keys, so an empty object also
        // yields null, and mapProvider is called only when there is at least one key.
        JSONArray nameArray = object.names();
        if (null == nameArray) {
            return null;
        }
        Map<String, Object> map = mapProvider.createMap();
        int len = nameArray.length();
        for (int i = 0; i < len; ++i) {
            try {
                String name = nameArray.getString(i);
                // Values are stored as org.json returns them: nested JSONObject and JSONArray
                // values stay unconverted, and a JSON null stays JSONObject.NULL.
                Object value = object.get(name);
                map.put(name, value);
            } catch (JSONException ignored) {
            }
        }
        return map;
    }

    /**
     * Copies by serializing to text and parsing it again, so the result shares no nested objects
     * with the input; a parse failure returns null.
     */
    @Nullable
    public static JSONObject copyJsonObject(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            String jsonString;
            // toString runs under the class lock, so concurrent copies through this method
            // serialize one at a time; code that changes the object without this lock is not held
            // back.
            synchronized (lock) {
                jsonString = jsonObject.toString();
            }
            return TextUtils.isEmpty(jsonString) ? new JSONObject("") : new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Only null or empty input maps to null; malformed JSON still throws Gson's exception to the
     * caller.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    // Path segments are separated by '/'; array elements are addressed by their index.
    public static Object getByPath(Object json, String path) {
        Object retValue = null;
        if (json == null || path == null) {
            return retValue;
        }
        // Splits off the first segment: for "a/0/b", currPath is "a" and nextPath is "0/b"; a path
        // without '/' is looked up whole and nextPath stays null.
        String currPath = path;
        String nextPath = null;
        int idx = path.indexOf('/');
        if (idx >= 0) {
            currPath = path.substring(0, idx);
            nextPath = path.substring(idx + 1);
        }

        try {
            // Objects of either library are looked up by key and arrays by the parsed index. A
            // non-numeric index makes parseInt throw, which the empty catch turns into null, and a
            // json of any other type, such as a String leaf, matches no branch and also gives
            // null.
            if (json instanceof JSONObject) {
                if (!((JSONObject) json).has(currPath)) {
                    return null;
                }
                // An explicit JSON null comes back as JSONObject.NULL, which is not Java null, so
                // it is returned as a value when the path ends here.
                retValue = ((JSONObject) json).get(currPath);
            } else if (json instanceof JsonObject) {
                if (!((JsonObject) json).has(currPath)) {
                    return null;
                }
                // Gson values come back as JsonElement, so leaves are JsonPrimitive or JsonNull
                // rather than Java boxes, which is why the typed getters test for JsonPrimitive.
                retValue = ((JsonObject) json).get(currPath);
            } else if (json instanceof JSONArray) {
                idx = Integer.parseInt(currPath);
                // Out-of-range indexes, including negatives, give null instead of the exception
                // the array would throw.
                if (idx < 0 || idx >= ((JSONArray) json).length()) {
                    return null;
                }
                retValue = ((JSONArray) json).get(idx);
            } else if (json instanceof JsonArray) {
                idx = Integer.parseInt(currPath);
                if (idx < 0 || idx >= ((JsonArray) json).size()) {
                    return null;
                }
                retValue = ((JsonArray) json).get(idx);
            }
        } catch (Exception e) {
        }

        // Recursion consumes the rest of the path one segment at a time; a missing segment, or a
        // leaf such as a String with path still left over, ends the walk with null.
        if (retValue != null && nextPath != null) {
            retValue = getByPath(retValue, nextPath);
        }

        return retValue;
    }

    /**
     * Falls back to def when the path is missing or the value has another type. Strings match
     * "true" and "false" ignoring case, "0" and the empty string are false, and any other text is
     * true, so "yes" gives true; numbers are truncated to int first, so 0.5 gives false.
     */
    public static boolean getBoolean(Object json, String path, boolean def) {
        Object obj = getByPath(json, path);
        if (obj == null) {
            return def;
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        } else if (obj instanceof String) {
            String str = ((String) obj);
            if ("true".equalsIgnoreCase(str)) {
                return true;
            } else if ("false".equalsIgnoreCase(str)) {
                return false;
            } else if (!"0".equalsIgnoreCase(str) && str.length() != 0) {
                return true;
            }
            return false;
        } else if (obj instanceof Number) {
            return ((Number) obj).intValue() != 0;
        } else if (obj instanceof JsonPrimitive) {
            try {
                return ((JsonPrimitive) obj).getAsBoolean();
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    /**
     * Tries Java numbers, then numeric strings, then Gson primitives; unparsable text, a JsonNull
     * or a nested object or array returns def.
     */
    public static double getDouble(Object json, String path, double def) {
        Object obj = getByPath(json, path);
        if (obj == null) {
            return def;
        } else if (obj instanceof Double) {
            return ((Double) obj).doubleValue();
        } else if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof String) {
            try {
                return Double.parseDouble((String) obj);
            } catch (NumberFormatException e) {
                return def;
            }
        } else if (obj instanceof JsonPrimitive) {
            try {
                return ((JsonPrimitive) obj).getAsDouble();
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    /**
     * Same order as getDouble; a double value is narrowed by floatValue, so precision beyond float
     * is lost.
     */
    public static float getFloat(Object json, String path, float def) {
        Object obj = getByPath(json, path);
        if (obj == null) {
            return def;
        } else if (obj instanceof Float) {
            return ((Float) obj).floatValue();
        } else if (obj instanceof Number) {
            return ((Number) obj).floatValue();
        } else if (obj instanceof String) {
            try {
                return Float.parseFloat((String) obj);
            } catch (NumberFormatException e) {
                return def;
            }
        } else if (obj instanceof JsonPrimitive) {
            try {
                return ((JsonPrimitive) obj).getAsFloat();
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    /**
     * Numbers are truncated by intValue, so 3.9 gives 3, yet the string "3.9" fails parseInt and
     * gives def; a long beyond int range wraps rather than falling back to def.
     */
    public static int getInt(Object json, String path, int def) {
        Object obj = getByPath(json, path);
        if (obj == null) {
            return def;
        } else if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        } else if (obj instanceof Number) {
            return ((Number) obj).intValue();
        } else if (obj instanceof String) {
            try {
                return Integer.parseInt((String) obj);
            } catch (NumberFormatException e) {
                return def;
            }
        } else if (obj instanceof JsonPrimitive) {
            try {
                return ((JsonPrimitive) obj).getAsInt();
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    /**
     * Returns only an org.json array, so a Gson array at the path, or any other value, gives null;
     * the next three getters follow the same rule for their own type.
     */
    public static JSONArray getJSONArray(Object json, String path) {
        Object obj = getByPath(json, path);
        if (obj instanceof JSONArray) {
            return (JSONArray) obj;
        }
        return null;
    }

    public static JSONObject getJSONObject(Object json, String path) {
        Object obj = getByPath(json, path);
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        return null;
    }

    public static JsonArray getGsonArray(Object json, String path) {
        Object obj = getByPath(json, path);
        if (obj instanceof JsonArray) {
            return (JsonArray) obj;
        }
        return null;
    }

    public static JsonObject getGsonObject(Object json, String path) {
        Object obj = getByPath(json, path);
        if (obj instanceof JsonObject) {
            return (JsonObject) obj;
        }
        return null;
    }


    /**
     * Like getInt but keeps 64 bits; a double value is truncated by longValue.
     */
    public static long getLong(Object json, String path, long def) {
        Object obj = getByPath(json, path);
        if (obj == null) {
            return def;
        } else if (obj instanceof Long) {
            return ((Long) obj).longValue();
        } else if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else if (obj instanceof String) {
            try {
                return Long.parseLong((String) obj);
            } catch (NumberFormatException e) {
                return def;
            }
        } else if (obj instanceof JsonPrimitive) {
            try {
                return ((JsonPrimitive) obj).getAsLong();
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    /**
     * Gson primitives yield their unquoted text and JsonNull gives null, but org.json's
     * JSONObject.NULL falls through to String.valueOf and becomes "null"; numbers and nested
     * objects or arrays become their text form.
     */
    public static String getString(Object json, String path) {
        Object obj = getByPath(json, path);
        if (obj == null) {
            return null;
        } else if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof JsonPrimitive) {
            return ((JsonPrimitive) obj).getAsString();
        } else if (obj instanceof JsonNull) {
            return null;
        }
        return String.valueOf(obj);
    }

    /**
     * 插入json元素到gson数组
     *
     * @param array      gson数组
     * @param removeIdx  插入位置索引
     * @param newElement json元素
     * @return 插入结果,如果索引越界直接添加
     */
    public static JsonArray insertElement(JsonArray array, int removeIdx, JsonElement newElement) {

        // A null array or a negative index returns the argument unchanged; an index at or past the
        // end appends in place to the given array.
        if (null != array && removeIdx >= 0) {
            if (array.size() > removeIdx) {
                // A new array is built here, so the caller must use the returned value, and the
                // input array keeps its old contents.
                JsonArray newArray = new JsonArray();

                // The loop runs size + 1 times: for [a,b,c] with index 1 and new element x, it
                // adds a, then x, then b and c shifted down by one, giving [a,x,b,c].
                for (int i = 0; i <= array.size(); ++i) {
                    if (i < removeIdx) {
                        newArray.add(array.get(i));
                    } else if (i == removeIdx) {
                        newArray.add(newElement);
                    } else {
                        newArray.add(array.get(i - 1));
                    }
                }
                array = newArray;
            } else {
                array.add(newElement);
            }
        }
        return array;
    }

    /**
     * 默认转为LinkedHashMap
     */
    public static Map<String, Object> toMapDefault(JSONObject object) {
        // LinkedHashMap keeps the keys in the order names() listed them.
        return jsonObjectToMap(object, new MapProvider() {
            @Override
            public Map<String, Object> createMap() {
                return new LinkedHashMap<>();
            }
        });
    }

    /**
     * Converts by writing Gson text and parsing it with org.json; any failure gives null.
     */
    public static JSONArray toJSONArray(JsonArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        try {
            return new JSONArray(gson.toJson(jsonArray));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Mirror of toJSONArray for objects, with the same text round trip.
     */
    public static JSONObject toJSONObject(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            return new JSONObject(gson.toJson(jsonObject));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads one value from the reader and requires it to be an object; a parse error or a
     * non-object root gives null.
     */
    public static JsonObject parseJsonObject(JsonReader reader) {
        if (reader == null) {
            return null;
        }
        try {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lets jsonObjectToMap callers choose the map implementation; createMap is called at most once
     * per conversion.
     */
    public interface MapProvider {
        Map<String, Object> createMap();
    }

    /**
     * Each put helper returns the same object for chaining. org.json errors, such as a null key,
     * and the exception from a null jsonObject are swallowed, leaving the object unchanged and
     * returning whatever was passed in.
     */
    public static JSONObject putInt(JSONObject jsonObject, String path, int value) {
        try {
            jsonObject.put(path, value);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public static JSONObject putLong(JSONObject jsonObject, String path, long value) {
        try {
            jsonObject.put(path, value);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * org.json rejects NaN and infinite doubles, so such a value leaves the object unchanged.
     */
    public static JSONObject putDouble(JSONObject jsonObject, String path, double value) {
        try {
            jsonObject.put(path, value);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * With org.json, a null value removes the key instead of storing one.
     */
    public static JSONObject putObject(JSONObject jsonObject, String path, Object value) {
        try {
            jsonObject.put(path, value);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public static JSONObject putBoolean(JSONObject jsonObject, String path, boolean value) {
        try {
            jsonObject.put(path, value);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Serializes with the shared Gson; nothing is caught here.
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static boolean isEmpty(JsonArray jsonArray) {
        return null == jsonArray || jsonArray.size() == 0;
    }

    /**
     * 从json元素获取指定类型的json对象
     *
     * @param element 获取该对象的根节点
     * @param cls     类型
     * @param <T>     范型
     * @return null or 指定类型的json对象
     */
    public static <T> T fromJsonElement(JsonElement element, Class<T> cls) {
        // Conversion errors from Gson are caught and reported as null, unlike in fromJson.
        if (null == element) {
            return null;
        }
        try {
            return gson.fromJson(element, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 从json元素获取指定类型的json对象
     *
     * @param element 获取该对象的根节点
     * @param type    类型
     * @param <T>     范型
     * @return null or 指定类型的json对象
     */
    public static <T> T fromJsonElementType(JsonElement element, Type type) {
        // Unlike fromJsonElement there is no null check, so a null element goes straight to Gson;
        // the Type form allows generic targets built with TypeToken.
        try {
            return gson.fromJson(element, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Passes every Gson exception to the caller, so callers can tell a parse failure apart from a
     * null result.
     */
    public static <T> T fromJsonOrThrow(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * The add helpers append to the end of target and return it; non-finite doubles rejected by
     * org.json and a null target are swallowed, leaving the array unchanged.
     */
    public static JSONArray addDouble(JSONArray target, double value) {
        try {
            target.put(value);
        } catch (Exception e) {

        }
        return target;
    }


    public static JSONArray addInt(JSONArray target, int value) {
        try {
            target.put(value);
        } catch (Exception e) {

        }
        return target;
    }

    public static JSONArray addLong(JSONArray target, long value) {
        try {
            target.put(value);
        } catch (Exception e) {

        }
        return target;
    }

    public static JSONArray addObject(JSONArray target, Object value) {
        try {
            target.put(value);
        } catch (Exception e) {

        }
        return target;
    }

    public static JSONArray addBoolean(JSONArray target, boolean value) {
        try {
            target.put(value);
        } catch (Exception e) {

        }
        return target;
    }
}
