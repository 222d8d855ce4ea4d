/*
 * Reads the two values from a JSON object; a key that is missing or not a number gives 0, and a
 * null object throws NullPointerException.
 */
package com.kwai.video.ksmediaplayerkit.config;

import org.json.JSONObject;

class VideoIdPlayConfigParser {

    static VideoIdPlayConfig parse(JSONObject json) {
        VideoIdPlayConfig config = new VideoIdPlayConfig();
        config.primaryValue = json.optInt("primaryValue");
        config.secondaryValue = json.optInt("secondaryValue");
        return config;
    }
}
