/*
 * Wraps JSON object text as a PlayResClassConfig's classes; text that is not a JSON object throws
 * JSONException instead of giving an empty config.
 */
package com.kwai.video.ksmediaplayerkit.config;

import org.json.JSONException;
import org.json.JSONObject;

class PlayResClassConfigParser {

    static PlayResClassConfig parse(String json) throws JSONException {
        PlayResClassConfig config = new PlayResClassConfig();
        config.classes = new JSONObject(json);
        return config;
    }
}
