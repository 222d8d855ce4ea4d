/*
 * Caches one boolean switch read from the Horn config key android_user_account_config_switch. The
 * first isUserAccountEnabled call seeds the value from the cached config and registers a change
 * listener. Later calls just return the field, which the listener rewrites whenever the config
 * changes.
 */
package com.meituan.passport.utils;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.passport.Config;

public class HornUtils {
    private static boolean userAccountEnabled;
    private static boolean initialized;

    private static final String HORN_SWITCH_KEY = "android_user_account_config_switch";
    private static final String CONFIG_SWITCH_KEY = "user_account_config_switch";

    public static boolean isUserAccountEnabled() {
        if (initialized) {
            return userAccountEnabled;
        }

        LoganManager.logMessage("HornUtils.enableCompass",",isUserAccountHornInit="+initialized,
                ",isUserAccountConfig="+userAccountEnabled);
        // Set first, so later calls skip parsing and registration even if a step below throws.
        initialized = true;
        parseConfig(Horn.accessCache(HORN_SWITCH_KEY));
        Horn.register(HORN_SWITCH_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean isExist, String s) {
                if (isExist && !TextUtils.isEmpty(s)) {
                    updateConfig(s);
                } else {
                    // A removed or empty config turns the switch off instead of keeping the last
                    // value.
                    userAccountEnabled = false;
                }
            }
        });
        return userAccountEnabled;
    }

    /**
     * Expects a JSON object such as {"user_account_config_switch": true}. Empty input, malformed
     * JSON, a missing key or a value that cannot be read as a boolean leaves the current value
     * unchanged.
     */
    private static void parseConfig(String params) {
        if(!TextUtils.isEmpty(params)) {
            JsonObject jsonObject = null;
            try {
                jsonObject = new JsonParser().parse(params).getAsJsonObject();
            } catch (Exception e1) {
                if (Config.isDebug()) {
                    System.out.println("LoginActivity-->parseConfigResult Exception e1=" + e1);
                }
            }
            if(jsonObject != null && null != jsonObject.get(CONFIG_SWITCH_KEY)){
                try {
                    userAccountEnabled = jsonObject.get(CONFIG_SWITCH_KEY).getAsBoolean();
                } catch (Exception e2) {
                    if (Config.isDebug()) {
                        System.out.println("LoginActivity-->parseConfigResult Exception e2=" + e2);
                    }
                }
            }
        }
    }

    static void updateConfig(String params) {
        parseConfig(params);
    }
}
