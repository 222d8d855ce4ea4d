package com.meituan.passport.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-flow sign-in settings (e.g. "sms_login") that requests pass on to the server as they are.
 */
public final class LoginDynamicConfigUtil {

    private static final LoginDynamicConfigUtil INSTANCE = new LoginDynamicConfigUtil();

    private final Map<String, String> configs = new ConcurrentHashMap<>();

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
}
