/*
 * Wraps JSON object text as an AegonConfig; text that is not a JSON object throws JSONException to
 * the caller.
 */
package com.kwai.video.ksmediaplayerkit.config;

import org.json.JSONException;
import org.json.JSONObject;

class AegonConfigParser {

    static AegonConfig parse(String json) throws JSONException {
        AegonConfig config = new AegonConfig();
        config.values = new JSONObject(json);
        return config;
    }
}
