package com.sankuai.saas.extension.mrn.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

public class ParserUtils {

    /**
     * The object as a map for the JS side; a missing one becomes an empty object, so the promise
     * resolves with {} rather than failing.
     */
    @NonNull
    public static JSONObject toJsonObject(@Nullable JSONObject object) {
        return object == null ? new JSONObject() : object;
    }
}
