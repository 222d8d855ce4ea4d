/*
 * Holds how many times a new-message sound plays and which sound file it uses, with a shared
 * fallback instance and the key under which this config is stored.
 */
package com.sankuai.saas.store.biz.daxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class IMAudioConfig implements Serializable {

    public static final String IM_AUDIO_CONFIG_KEY = "im_audio_config";
    /**
     * Fallback: one alert using the sound named "im_new_message". The instance is shared and its
     * fields are public, so changing them changes the default for every user.
     */
    public static final IMAudioConfig DEFAULT_CONFIG = new IMAudioConfig(1, "im_new_message");

    public int alertTimes;
    public String soundFileName;

    public IMAudioConfig(int alertTimes, String soundFileName) {
        this.alertTimes = alertTimes;
        this.soundFileName = soundFileName;
    }

}
