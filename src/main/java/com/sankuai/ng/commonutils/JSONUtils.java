/*
 * Converts between org.json JSONObject and Java maps, and merges one JSONObject into another.
 * Failures inside a conversion are caught and their stack trace printed: toMap then returns the
 * entries copied so far, and toJsonObject returns null. toJsonString builds on toJsonObject and
 * passes a null result through.
 */
package com.sankuai.ng.commonutils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONUtils
 */
public final class JSONUtils {

    private JSONUtils() {

    }

    /**
     * 合并json
     *
     * @param beginJson 原json
     * @param endJson   需要添加的json
     */
    public static void mergeJson(JSONObject beginJson, JSONObject endJson) {
        if (beginJson == null || endJson == null) {
            return;
        }
        Iterator iterator = endJson.keys();
        if (iterator == null) {
            return;
        }
        try {
            while (iterator.hasNext()) {
                Object key = iterator.next();
                // Keys already in beginJson are overwritten with the value from endJson. If a put
                // fails, the loop stops and the keys copied before it stay.
                beginJson.put((String) key, endJson.get((String) key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将json对象转换成Map
     *
     * @param jsonObject json对象
     * @return Map对象
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) {
        // The copy is shallow: nested objects and arrays keep their org.json types as values.
        // jsonObject must be non-null, because only JSONException is caught.
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            Iterator iterator = jsonObject.keys();
            String key = null;
            Object value = null;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                value = jsonObject.get(key);
                result.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Map转成JSONObject
     *
     * @param map ..
     * @return ..
     */
    public static JSONObject toJsonObject(Map<String, ?> map) {
        if (map == null) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            if (map instanceof HashMap) {
                // A null key is removed from the caller's own map before building, so this call
                // changes the argument.
                map.remove(null);
            }
            jsonObject = new JSONObject(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Map转成json字符串
     *
     * @param map ..
     * @return ..
     */
    public static String toJsonString(Map<String, ?> map) {
        JSONObject jsonObject = toJsonObject(map);
        return (jsonObject != null) ? jsonObject.toString() : null;
    }
}
