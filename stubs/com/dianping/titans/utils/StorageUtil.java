// Stand-in for the web container's shared storage: values shared between native code and web pages, kept in the app's SharedPreferences.
package com.dianping.titans.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class StorageUtil {

    private static final String SHARED_NAME = "titans_shared_storage";

    private StorageUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() == null
                ? context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE)
                : context.getApplicationContext().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a value (JSON text) under the key; {@code level} is the storage level the web page
     * asked for and is kept beside the value.
     */
    public static void putSharedValue(Context context, String key, String value, int level) {
        if (context == null || key == null) {
            return;
        }
        prefs(context).edit().putString(key, value).putInt(key + "#level", level).apply();
    }

    /**
     * The value stored under the key, or null.
     */
    public static String getSharedValue(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        return prefs(context).getString(key, null);
    }
}
