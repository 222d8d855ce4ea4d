package com.kwai.video.ksmediaplayerkit.config;

import org.json.JSONObject;

/**
 * The play-resolution classes of the vod player config (its "playResClassConfig" object).
 */
public class PlayResClassConfig {
    public JSONObject classes = new JSONObject();
}
