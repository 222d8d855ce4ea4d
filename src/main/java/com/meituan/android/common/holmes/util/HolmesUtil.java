/*
 * Holmes helpers: one validates a pushed JSON message and hands its data object to the Holmes
 * intent service; the other reads the app's version name.
 */
package com.meituan.android.common.holmes.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.sankuai.common.utils.ServiceForegroundHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HolmesUtil {

    public static boolean sendHolmesIntent(Context context, String s) {
        // Cheap string checks reject most non-Holmes messages before any JSON parsing. For
        // example, "{}" fails because it lacks "holmes".
        if (context == null || TextUtils.isEmpty(s) || !s.startsWith("{") || !s.endsWith("}") || !s.contains("holmes")) {
            return false;
        }
        // Parsing requires type to be exactly "holmes" and data to be a JSON object. Otherwise the
        // result is null and the method returns false.
        Pair<Boolean, String> pair = parseHolmesData(s);
        if (pair == null || !pair.first) {
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(context, "com.meituan.android.common.holmes.service.HolmesIntentService");
            intent.setPackage(context.getPackageName());
            // The service receives from=1 and the data object re-serialised as a string.
            intent.putExtra("from", 1);
            intent.putExtra("data", pair.second);
            ServiceForegroundHelper.startService(context, intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析 type 为 holmes 的 JSON，返回其 data 字段
     */
    private static Pair<Boolean, String> parseHolmesData(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (TextUtils.equals("holmes", object.optString("type"))) {
                    JSONObject dataObject = object.optJSONObject("data");
                    if (dataObject != null) {
                        return Pair.create(true, dataObject.toString());
                    }
                }
            } catch (JSONException ignore) {
            }
        }
        return null;
    }

    public static String getAppVersion(Context context) {
        try {
            // Any failure in the package lookup gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception ignore) {
            return "";
        }
    }
}
