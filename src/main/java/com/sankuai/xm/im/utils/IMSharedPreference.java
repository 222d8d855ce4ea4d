package com.sankuai.xm.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xm.base.EnvContext;

/**
 * The IM SDK's own preferences (say, the text of a withdrawn message its sender may still
 * re-edit), in the app's shared preferences file of the SDK.
 */
public class IMSharedPreference {
    private static final IMSharedPreference INSTANCE = new IMSharedPreference();

    public static IMSharedPreference getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return EnvContext.getInstance().getContext().getSharedPreferences("xm_sdk_im", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    /** Writes on the returned editor's apply. */
    public SharedPreferences.Editor putString(String key, String value) {
        return preferences().edit().putString(key, value);
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
