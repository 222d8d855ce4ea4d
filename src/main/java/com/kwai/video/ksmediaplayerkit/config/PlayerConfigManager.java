/*
 * Process-wide singleton that holds the parsed remote player configuration. parseConfig expects a
 * JSON object whose "config" field is a string that is itself JSON; it reads bounded ints, a flag
 * and optional sub-configs from that inner object, then pushes the play-res-class config to
 * PlayResClassManager. loadConfigFromCache feeds parseConfig from the vod module's cache. The
 * getters create default objects on first use, so they never return null.
 */
package com.kwai.video.ksmediaplayerkit.config;

import android.text.TextUtils;

import com.kwai.video.ksmediaplayerkit.logger.KSMediaPlayerKitLogUtil;
import com.kwai.video.ksmediaplayerkit.playres.PlayResClassManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerConfigManager {

    private PlayResClassConfig playResClassConfig;
    private VideoIdPlayConfig videoIdPlayConfig;
    private AegonConfig aegonConfig;
    private JSONObject configJson;
    private String lastBadConfig;
    /**
     * Defaults to 1425600 and keeps that value when the key is missing, unreadable, or outside
     * 921600 to 8847360.
     */
    private int swDecodeMaxResolution = 1425600;
    /**
     * Defaults to 3 and is read from the key "dynamicSoRetryCnt", limited to the range 0 to 10.
     */
    private int dynamicSoRetryCount = 3;
    private boolean enabledFlag = false;

    public static PlayerConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PlayerConfigManager() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialization
     * makes that single creation thread-safe.
     */
    private static class InstanceHolder {
        private static PlayerConfigManager INSTANCE = new PlayerConfigManager();
    }

    private void registerPlayResClassListener() {
        if (playResClassConfig != null) {
            PlayResClassManager.getInstance().updateConfig(playResClassConfig);
        }

    }

    public void loadConfigFromCache() {
        // Reads the cached "ksvodplayer" string from the vod module; an empty or null value skips
        // parsing, so values parsed earlier stay in place.
        String azerothConfig = com.kwai.video.waynevod.a.b.a_2.a().b().a("ksvodplayer");
        if (!TextUtils.isEmpty(azerothConfig)) {
            parseConfig(azerothConfig);
        }
    }

    /**
     * parseConfig may later assign a new parsed object, so callers that kept a reference from here
     * still see the old values.
     */
    public PlayResClassConfig getPlayResClassConfig() {
        if (playResClassConfig == null) {
            playResClassConfig = new PlayResClassConfig();
        }
        return playResClassConfig;
    }

    public VideoIdPlayConfig getVideoIdPlayConfig() {
        if (videoIdPlayConfig == null) {
            videoIdPlayConfig = new VideoIdPlayConfig();
        }
        return videoIdPlayConfig;
    }

    public AegonConfig getAegonConfig() {
        if (aegonConfig == null) {
            aegonConfig = new AegonConfig();
        }
        return aegonConfig;
    }

    /**
     * Example input: {"config":"{\"swDecodeMaxResolution\":2073600}"}. The outer object is parsed,
     * its "config" string is parsed again, and swDecodeMaxResolution becomes 2073600.
     */
    public void parseConfig(String simpleConfig) {
        if (TextUtils.isEmpty(simpleConfig)) {
            return;
        }
        JSONObject configObject = null;
        try {
            JSONObject simpleJson = new JSONObject(simpleConfig);
            String config = simpleJson.getString("config");
            configObject = new JSONObject(config);
        } catch (JSONException e) {
            KSMediaPlayerKitLogUtil.ee("KSVodPlayerConfig", "ERROR! Azeroth Config JSONException:" + e.getMessage());
        }
        // When either parse fails, configJson and every field keep the values they had before.
        if (configObject == null) {
            KSMediaPlayerKitLogUtil.ee("KSVodPlayerConfig", "ERROR! Azeroth Config is null");
            return;
        }
        // configJson must be set before the reads below, because getIntInRange and
        // getBooleanConfig read from this field.
        configJson = configObject;
        try {
            swDecodeMaxResolution = getIntInRange("swDecodeMaxResolution", 1425600, 921600, 8847360);
            enabledFlag = getBooleanConfig("", false);
            if (configJson.has("playResClassConfig")) {
                playResClassConfig = PlayResClassConfigParser.parse(configJson.getString("playResClassConfig"));
            }
            if (configJson.has("aegonConfig")) {
                aegonConfig = AegonConfigParser.parse(configJson.getString("aegonConfig"));
            }
            // Runs after a possible replacement, so PlayResClassManager gets the new object. If
            // this JSON has no playResClassConfig, the one held from before is pushed again.
            registerPlayResClassListener();
            dynamicSoRetryCount = getIntInRange("dynamicSoRetryCnt", 3, 0, 10);
            if (configJson.has("videoIdPlayConfig")) {
                videoIdPlayConfig = VideoIdPlayConfigParser.parse(configJson.getJSONObject("videoIdPlayConfig"));
            }
        } catch (Throwable ex) {
            lastBadConfig = configJson.toString();
            KSMediaPlayerKitLogUtil.ee("KSVodPlayerConfig", "setConfigJsonStr exception:" + ex.getMessage());
        }
    }

    /**
     * Example: a stored 500000 is below the minimum 921600, so the default 1425600 is returned. A
     * missing key or a value that cannot be read as an int also yields the default, which is
     * returned without a range check.
     */
    private int getIntInRange(String key, int defaultValue, int minValue, int maxValue) {
        if (configJson == null) {
            return defaultValue;
        }
        int resultValue = defaultValue;
        int tempValue;
        if (configJson.has(key)) {
            try {
                tempValue = configJson.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
                tempValue = defaultValue;
            }
        } else {
            tempValue = defaultValue;
        }
        if (tempValue >= minValue && tempValue <= maxValue) {
            resultValue = tempValue;
        }
        return resultValue;
    }


    /**
     * Returns the default when configJson is null, when the key is absent, or when the value
     * cannot be read as a boolean.
     */
    private boolean getBooleanConfig(String key, boolean defaultValue) {
        if (configJson == null) {
            return defaultValue;
        }
        boolean resultValue = defaultValue;
        if (configJson.has(key)) {
            try {
                resultValue = configJson.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultValue;
    }

    public boolean isEnabled() {
        return enabledFlag;
    }
}
