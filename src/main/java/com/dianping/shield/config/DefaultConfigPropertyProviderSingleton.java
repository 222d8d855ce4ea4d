package com.dianping.shield.config;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shield's remote settings: each property is a field of Shield's Horn config, read from its cache
 * at each call, so a config change shows at once.
 */
public class DefaultConfigPropertyProviderSingleton {

    public static final DefaultConfigPropertyProviderSingleton instance = new DefaultConfigPropertyProviderSingleton();

    static final String HORN_TYPE = "shield_config";

    private DefaultConfigPropertyProviderSingleton() {
    }

    /**
     * The property as a string (an object or array as its JSON), or null when the config or the
     * property is absent or the config is not JSON.
     */
    public String getStringProperty(String key) {
        String config = Horn.accessCache(HORN_TYPE);
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(config);
            return json.has(key) ? json.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
