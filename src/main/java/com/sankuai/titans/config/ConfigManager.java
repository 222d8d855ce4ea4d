package com.sankuai.titans.config;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.titans.BuildConfig;
import com.sankuai.titans.protocol.utils.JsonUtils;

/**
 * Holds the web container's config ({@link BuildConfig#CONFIG_NAME}) as Horn delivers it: the
 * cached value first, then each update. Until one parses, the config is empty.
 */
public class ConfigManager {

    private static volatile ConfigManager instance;

    public volatile TitansConfig titansConfig = new TitansConfig();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    ConfigManager manager = new ConfigManager();
                    manager.listen();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private void listen() {
        Horn.register(BuildConfig.CONFIG_NAME, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                if (!enable || TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    TitansConfig config = JsonUtils.getGson().fromJson(result, TitansConfig.class);
                    if (config != null) {
                        titansConfig = config;
                    }
                } catch (Exception ignored) {
                    // Malformed JSON: the previous config stays.
                }
            }
        });
    }
}
