/*
 * Adapts Android SharedPreferences to ISharePreferences by passing each call straight through.
 * Reads come from the platform store. Each put or remove opens a new editor for a single key and
 * commits it synchronously, so the call blocks until the write finishes, and commit's boolean
 * result is discarded.
 */
package com.meituan.banma.base.common.sharepreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

class SharePreferences_SP_impl implements ISharePreferences {

    private SharedPreferences prefs;

    /**
     * The mode is passed through unchanged; the factory sends only modes without the
     * MODE_MULTI_PROCESS bit here.
     */
    public SharePreferences_SP_impl(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * As in SharedPreferences, reading a key stored under another type throws ClassCastException,
     * e.g. getInt on a string value.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * SuppressLint silences the lint advice to use apply instead of commit.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
