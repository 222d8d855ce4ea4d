package com.sankuai.saas.common.util.mrn;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

/**
 * Conversions of the maps that JS hands to native modules.
 */
public class ReadableMapUtils {
    /**
     * The map as a JSON object, nested maps and arrays included; null for a null map.
     */
    public static JSONObject toJsonObject(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        return new JSONObject(readableMap.toHashMap());
    }
}
