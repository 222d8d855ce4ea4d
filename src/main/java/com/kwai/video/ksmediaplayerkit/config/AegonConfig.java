package com.kwai.video.ksmediaplayerkit.config;

import org.json.JSONObject;

/**
 * The network engine's part of the vod player config (its "aegonConfig" object).
 */
public class AegonConfig {
    public JSONObject values = new JSONObject();
}
