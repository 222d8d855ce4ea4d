/*
 * Keeps a loosely typed map of migration settings delivered through a Horn callback and answers
 * per-key queries from it. getSampleRate reads a numeric "<key>_sample" entry, and isApiEnabled
 * reads a boolean entry, falling back to four built-in keys. Before the first successful update,
 * config is null and only those defaults apply.
 */
package com.meituan.msi.util;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MsiMigrateConfig {

    private static volatile Map<String, Object> config;

    private static final Set<String> defaultEnabledApis = new HashSet<>();

    static {
        defaultEnabledApis.add("api_request");
        defaultEnabledApis.add("api_web_socket");
        defaultEnabledApis.add("api_upload");
        defaultEnabledApis.add("api_download");
    }

    public static int getSampleRate(String key) {
        if (config != null) {
            // Example: {"api_request_sample": 30} gives 30 for key api_request. A fractional
            // number is truncated by intValue, and a missing or non-numeric entry gives -1.
            Object rate = config.get(key + "_sample");
            if (rate instanceof Number) {
                return ((Number) rate).intValue();
            }
        }
        return -1;
    }

    public static boolean isApiEnabled(String key) {
        if (config != null) {
            // An explicit boolean, even false, overrides the defaults. Any other value type is
            // ignored.
            Object enable = config.get(key);
            if (enable instanceof Boolean) {
                return (Boolean) enable;
            }
        }
        if (defaultEnabledApis.contains(key)) {
            return true;
        }
        return false;
    }

    static Map setConfig(Map map) {
        config = map;
        return map;
    }


    private static final String hornKey = "msi_migrate_config_android";

    public static void register() {
        Horn.register(hornKey, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                Log.d("msi_migrate", "horn onChanged result=" + s);
                if (b) {
                    try {
                        // A null result is ignored and any throwable is printed, so the previous
                        // map is kept.
                        Map map = (Map) ParamChekUtil.fromJson(s, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (map != null) {
                            setConfig(map);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
