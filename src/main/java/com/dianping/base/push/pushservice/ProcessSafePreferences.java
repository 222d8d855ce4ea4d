/*
 * Wraps one process-wide Preferences object opened with the multi-process push key, exposing typed
 * gets with defaults and the matching puts.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * The push settings that every process of the app shares: the multi-process push store, read and
 * written through Preferences.
 */
public class ProcessSafePreferences {

    /**
     * volatile lets the unlocked first check see a fully built instance.
     */
    private static volatile ProcessSafePreferences instance;

    private final Preferences preferences;

    private ProcessSafePreferences(Context context) throws Exception {
        preferences = Preferences.create(context, Preferences.MULTI_PROCESS_DPPUSH_KEY);
    }

    /**
     * The first caller's context opens the store and later contexts are ignored. A failure is
     * rethrown unchecked and leaves instance null, so the next call tries again.
     */
    public static ProcessSafePreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (ProcessSafePreferences.class) {
                if (instance == null) {
                    try {
                        instance = new ProcessSafePreferences(context);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * The put methods map onto Preferences' set methods.
     */
    public void putBoolean(String key, boolean value) {
        preferences.setBoolean(key, value);
    }

    public void putLong(String key, long value) {
        preferences.setLong(key, value);
    }

    public void putString(String key, String value) {
        preferences.setString(key, value);
    }
}
