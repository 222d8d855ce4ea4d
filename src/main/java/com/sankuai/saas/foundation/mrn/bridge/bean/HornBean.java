/*
 * Holds a config lookup request made of a config file name, a key and a typed default value.
 * parseHornBean reads configFile and key from a bridge map and never sets defaultValue. isValid
 * accepts a bean whenever its key is non-empty.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;

public final class HornBean<T> {

    public String configFile;

    public String key;

    public T defaultValue;

    @NonNull
    public static <T> HornBean<T> parseHornBean(@NonNull ReadableMap readableMap) {

        final HornBean<T> hornBean = new HornBean<>();
        hornBean.configFile = readableMap.getString("configFile");
        hornBean.key  = readableMap.getString("key");

        return hornBean;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(key);
    }
}
