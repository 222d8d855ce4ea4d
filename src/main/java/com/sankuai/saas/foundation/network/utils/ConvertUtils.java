package com.sankuai.saas.foundation.network.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the loosely typed maps of ApiService calls into what the request methods take.
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * Drops headers whose name or value is empty, since a request cannot carry them. A null map
     * gives an empty one.
     */
    @NonNull
    public static Map<String, String> filterEmptyHeaders(@Nullable Map<String, String> headers) {
        Map<String, String> result = new HashMap<>();
        if (headers == null) {
            return result;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Query values become strings: strings, numbers and booleans as written, anything else as
     * JSON. Null values are left out. A null map gives an empty one.
     */
    @NonNull
    public static Map<String, String> convertQueries(@Nullable Map<String, Object> params) {
        Map<String, String> result = new HashMap<>();
        if (params == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() == null || value == null) {
                continue;
            }
            if (value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Character) {
                result.put(entry.getKey(), String.valueOf(value));
            } else {
                result.put(entry.getKey(), JSON.toJSONString(value));
            }
        }
        return result;
    }
}
