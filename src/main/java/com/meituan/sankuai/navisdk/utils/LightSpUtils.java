package com.meituan.sankuai.navisdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

/**
 * Light navigation's own settings (the mock navigation switch and speed among them), kept in the
 * app's shared preferences. Without a context, reads give the default and writes are dropped.
 */
public class LightSpUtils {

    private static final String SP_NAME = "mtnavi_light_navi";

    private static SharedPreferences prefs() {
        Context context = AppProxy.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean get(String key, boolean defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public static int get(String key, int defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static void set(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static void set(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }
}
