package com.meituan.passport.pojo.request;

import android.os.Build;

import com.google.gson.JsonObject;
import com.meituan.android.singleton.ContextSingleton;

/**
 * The device a token request comes from, as the sign-in server reads it: one JSON string.
 */
public class DeviceInfoManagerParams {

    public String getDeviceInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("os", "android");
        info.addProperty("osVersion", Build.VERSION.RELEASE);
        info.addProperty("brand", Build.BRAND);
        info.addProperty("model", Build.MODEL);
        if (ContextSingleton.getContext() != null) {
            info.addProperty("packageName", ContextSingleton.getContext().getPackageName());
        }
        return info.toString();
    }
}
