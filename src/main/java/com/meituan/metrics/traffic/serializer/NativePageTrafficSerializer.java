/*
 * Converts a map of string keys to Long values to and from a JSON object string with Gson, behind
 * the ICIPSerializer interface. Reading never returns null: a parse error is logged and a null or
 * failed result becomes an empty map.
 */
package com.meituan.metrics.traffic.serializer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.common.metricx.utils.Logger;

import java.util.HashMap;

public class NativePageTrafficSerializer implements ICIPSerializer {

    public static final String TAG = "NativePageTrafficSerializer";

    private Gson gson;

    public NativePageTrafficSerializer() {
        this.gson = new Gson();
    }

    @Override
    public Object deserializeFromString(String data) {
        return deserializeMap(data);
    }

    @Override
    public String serializeAsString(Object object) {
        // The raw Object is cast, so an argument that is not a HashMap throws ClassCastException.
        return serializeMap((HashMap<String, Long>) object);
    }

    public HashMap<String, Long> deserializeMap(String json) {
        HashMap<String, Long> result = null;

        try {
            // The anonymous TypeToken keeps the generic type, so numbers come back as Long rather
            // than Gson's default Double.
            result = this.gson.fromJson(json, new TypeToken<HashMap<String, Long>>() {
            }.getType());
        } catch (Throwable e) {
            Logger.getLogger().error(TAG, e);
        }

        return result == null ? new HashMap<String, Long>() : result;
    }

    public String serializeMap(HashMap<String, Long> map) {
        return this.gson.toJson(map);
    }
}
