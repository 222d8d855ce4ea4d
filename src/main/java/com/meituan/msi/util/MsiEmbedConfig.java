/*
 * Decides whether an embedded component is enabled by looking up "component_" plus its tag in a
 * map parsed from the Horn key msi_embed_config_android. The first lookup with no map loaded reads
 * Horn's cache synchronously. register subscribes to updates, which replace the map only when they
 * parse. A component counts as open unless its entry is a Boolean false.
 */
package com.meituan.msi.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import java.util.Map;

public class MsiEmbedConfig {
    private static final String EMBED_CONFIG_HORN_KEY = "msi_embed_config_android";
    private static volatile Map<String, Object> embedConfigMap;

    public static boolean isEmbedOpen(String tag) {
        // If the cache is empty or unparseable the map stays null, so later calls read the disk
        // cache again.
        if (embedConfigMap == null) {
            String accessCache = Horn.accessCache(EMBED_CONFIG_HORN_KEY);
            embedConfigMap = parseConfig(accessCache);
            Log.d("msi_embed_config", "isEmbedOpen 同步读取磁盘缓存" + accessCache + " parse:" + embedConfigMap);
        } else {
            Log.d("msi_embed_config", "isEmbedOpen  parse:" + embedConfigMap);
        }
        if (embedConfigMap != null) {
            // Example: for tag "map" the key is "component_map". A value of false returns false,
            // while the string "false" is not a Boolean and returns true.
            Object object = embedConfigMap.get("component_" + tag);
            if (object instanceof Boolean) {
                return (boolean) object;
            }
        }
        return true;
    }

    private static Map<String, Object> parseConfig(String config) {
        // Null is the "no config" result for empty input and for any parse error.
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            //noinspection unchecked
            return (Map<String, Object>) ParamChekUtil.fromJson(config, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public static void register() {
        Horn.register(EMBED_CONFIG_HORN_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean success, String result) {
                Log.d("msi_embed_config", "horn onChanged result=" + result);
                if (success) {
                    Map<String, Object> parsedMap = parseConfig(result);
                    // An update that fails to parse keeps the previous map rather than clearing
                    // it.
                    if (parsedMap != null) {
                        embedConfigMap = parsedMap;
                    }
                }
            }
        });
    }
}
