/*
 * Registers a boolean feature flag, default false, with MRNFeatureConfigManager under the group
 * "mrn_video_config_android" when the singleton is built, and reads it back through
 * isVodVideoEnabled.
 */
package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNFeatureConfigManager;

import java.lang.reflect.Type;

public class MRNMTVodVideoConfig {
    private static final String configName = "mrn_video_config_android";

    /**
     * The constructor runs during class initialization, before featureKey's declaration; this
     * works because both strings are compile-time constants.
     */
    public static MRNMTVodVideoConfig instance = new MRNMTVodVideoConfig();

    private static final String featureKey = "should_mt_vod_video";

    private MRNMTVodVideoConfig() {
        registerConfig(featureKey, boolean.class, false, "是否开启拦截预下载");
    }

    private void registerConfig(String configName, Type t, Object defaultValue, String desc) {
        MRNFeatureConfigManager.registerConfig(configName, t, defaultValue, MRNMTVodVideoConfig.configName, desc);
    }

    public boolean isVodVideoEnabled() {
        return (Boolean) MRNFeatureConfigManager.instance.getValue(featureKey);
    }
}
