// Stand-in for the React Native host's key-value storage (developer settings such as the debug host).
package com.facebook.react.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ReactCIPStorageCenter {

    private static final String STORE_NAME = "react_native_storage";

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        store(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return store(context).getString(key, defaultValue);
    }
}
