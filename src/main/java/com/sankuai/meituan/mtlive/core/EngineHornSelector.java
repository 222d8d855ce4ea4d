/*
 * A lazily created singleton (holder idiom) that keeps the VOD player config parsed from Horn's
 * JSON under one key. init first parses the cached value and then registers a callback that
 * reparses each enabled change. The field is volatile so readers on other threads see the newest
 * parse.
 */
package com.sankuai.meituan.mtlive.core;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.meituan.mtlive.core.bean.MTVodPlayerConfig;

/**
 * Holds the remote (Horn) VOD player config that the engine selectors read; null until a config
 * has been delivered.
 */
public class EngineHornSelector {
    private static final String TAG = "EngineHornSelector";
    static final String VOD_PLAYER_CONFIG_KEY = "mtlive_vod_player_config";

    private volatile MTVodPlayerConfig vodPlayerConfig;

    private static class Holder {
        private static final EngineHornSelector INSTANCE = new EngineHornSelector();
    }

    public static EngineHornSelector getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
        HornCallback callback = new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                // A change delivered with enable false is ignored, so the last parsed config
                // stays.
                if (enable) {
                    update(result);
                }
            }
        };
        // Parsing the cache first gives a config before any remote change arrives.
        update(Horn.accessCache(VOD_PLAYER_CONFIG_KEY));
        Horn.register(VOD_PLAYER_CONFIG_KEY, callback);
    }

    void update(String json) {
        // Null or empty text leaves the previous config in place.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Each call builds its own Gson. A parse error is only logged and keeps the previous
            // config.
            vodPlayerConfig = new Gson().fromJson(json, MTVodPlayerConfig.class);
        } catch (Exception e) {
            Log.e(TAG, "update: " + e);
        }
    }

    public MTVodPlayerConfig getVodPlayerConfig() {
        return vodPlayerConfig;
    }
}
