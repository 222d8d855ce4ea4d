/*
 * Parses JSON text into org.json or fastjson arrays and objects and returns null rather than
 * throwing. Null or empty text returns null at once, and text that fails to parse is logged at
 * debug level and also yields null. Callers therefore cannot tell empty input from malformed input
 * by the result alone.
 */
package com.sankuai.saas.common.util.parser;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JsonParser {
    private static final String TAG = "JsonParser";

    private JsonParser() {
        throw new IllegalStateException("shouldn't init instance");
    }

    @Nullable
    public static  org.json.JSONArray parseOrgJsonArray(@Nullable final String text) {
        // Empty or null text returns without attempting a parse or writing any log.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        org.json.JSONArray result = null;
        try {
            result = new org.json.JSONArray(text);
        } catch (Exception e) {
            Log.d(TAG, "parse json array fail", e);
        }
        return result;
    }

    @Nullable
    public static org.json.JSONObject parseOrgJsonObject(@Nullable final String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        org.json.JSONObject result = null;
        try {
            // org.json throws for text that is not a single JSON object, for example "[1]", and
            // the catch turns that into null.
            result = new org.json.JSONObject(text);
        } catch (Exception e) {
            Log.d(TAG, "parse json obj fail", e);
        }
        return result;
    }

    @Nullable
    public static JSONArray parseJsonArray(@Nullable final String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JSONArray result = null;
        try {
            result = JSON.parseArray(text);
        } catch (Exception e) {
            Log.d(TAG, "parse json array fail", e);
        }
        return result;
    }

    @Nullable
    public static JSONObject parseJsonObject(@Nullable final String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JSONObject result = null;
        try {
            result = JSON.parseObject(text);
        } catch (Exception e) {
            Log.d(TAG, "parse json obj fail", e);
        }
        return result;
    }
}
