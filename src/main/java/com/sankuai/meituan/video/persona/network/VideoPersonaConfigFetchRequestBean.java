package com.sankuai.meituan.video.persona.network;

/**
 * The body of a persona config lookup: the scene ("vod"), the AB test's source, the device's stored
 * id, its model and the config key (empty: all).
 */
public class VideoPersonaConfigFetchRequestBean {
    public String scene;
    public String source;
    public String deviceId;
    public String deviceModel;
    public String configKey;

    public VideoPersonaConfigFetchRequestBean(String scene, String source, String deviceId, String deviceModel, String configKey) {
        this.scene = scene;
        this.source = source;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.configKey = configKey;
    }
}
