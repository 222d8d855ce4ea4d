package com.kwai.video.ksmediaplayerkit.manifest;

import org.json.JSONObject;

/**
 * Keeps the "config" object of the latest vod player config for multi-rate manifest play.
 */
public class ManifestManager {
    private static final ManifestManager INSTANCE = new ManifestManager();
    private volatile JSONObject config;

    public static ManifestManager getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public void updateConfig(String newConfig) {
        try {
            JSONObject parsed = new JSONObject(newConfig).optJSONObject("config");
            if (parsed != null) {
                config = parsed;
            }
        } catch (Exception e) {
            // not a config: the last one stays
        }
    }
}
