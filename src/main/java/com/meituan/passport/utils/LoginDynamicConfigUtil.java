package com.meituan.passport.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.singleton.ContextSingleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-flow sign-in settings (e.g. "sms_login") that requests pass on to the server as they are.
 * They come as the remote (Horn) config HORN_TYPE, a JSON object of a "version" and each flow's
 * setting, and the last one is saved for the next start.
 */
public final class LoginDynamicConfigUtil {

    private static final LoginDynamicConfigUtil INSTANCE = new LoginDynamicConfigUtil();

    static final String PREFERENCES = "passport_login_dynamic_config";
    static final String KEY_CONFIG = "config";
    static final String HORN_TYPE = "passport_login_dynamic_config";

    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private volatile String version = "";

    public static LoginDynamicConfigUtil getInstance() {
        return INSTANCE;
    }

    /** The flow's setting, or "" where none is set. */
    public String getConfig(String key) {
        String config = configs.get(key);
        return config == null ? "" : config;
    }

    /**
     * Whether a user is signed in, passed on with the flows' settings.
     */
    public void setLoginState(boolean login) {
        configs.put("login_state", String.valueOf(login));
    }

    public void setConfig(String key, String config) {
        configs.put(key, config);
    }

    /** The version of the settings applied last; "" before any. */
    public String getVersion() {
        return version;
    }

    /**
     * Fetches the settings: from the server when force is set, else from the remote config's cache.
     * Settings that arrive are applied and saved.
     */
    public void refreshConfig(boolean force) {
        HornCallback callback = (isExist, config) -> {
            if (isExist && !TextUtils.isEmpty(config) && applyConfig(config)) {
                Context context = ContextSingleton.getContext();
                if (context != null) {
                    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_CONFIG, config).apply();
                }
            }
        };
        if (force) {
            Horn.register(HORN_TYPE, callback);
        } else {
            Horn.accessCache(HORN_TYPE, callback);
        }
    }

    /**
     * Takes the version and each flow's setting of a JSON object; anything else is left as it was.
     *
     * @return whether config was such an object
     */
    public boolean applyConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        JsonObject object;
        try {
            object = new JsonParser().parse(config).getAsJsonObject();
        } catch (RuntimeException e) {
            LogUtil.failIfDebugException(e);
            return false;
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            if ("version".equals(entry.getKey())) {
                version = text;
            } else {
                configs.put(entry.getKey(), text);
            }
        }
        return true;
    }
}
