/*
 * Wraps one private SharedPreferences file in a single process-wide object; init binds the file
 * once, and every getter and putter first checks that binding.
 */
package com.meituan.ssologin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store (TGC, cookie name, send times, switches), one SharedPreferences
 * file. Until {@link #init(Context)} has run, reads give the defaults and writes are dropped.
 */
public class QuickPreferences {

    private static final String PREFERENCES_NAME = "sso_login_preferences";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final QuickPreferences INSTANCE = new QuickPreferences();

    /**
     * Null until init succeeds; each method checks it before use.
     */
    private SharedPreferences preferences;

    private QuickPreferences() {
    }

    public static QuickPreferences getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the first call with a non-null context binds the file; later calls are ignored,
        // even with another context.
        if (preferences == null && context != null) {
            // Uses the application context, so this singleton keeps no activity alive.
            preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    public String getString(String key, String defValue) {
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences == null ? defValue : preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        if (preferences != null) {
            // apply returns at once and writes to disk in the background; reads see the new value
            // right away.
            preferences.edit().putString(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void remove(String key) {
        if (preferences != null) {
            // Removing an absent key does nothing.
            preferences.edit().remove(key).apply();
        }
    }
}
