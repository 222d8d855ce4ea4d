package com.sankuai.meituan.video.persona.network;

/**
 * The body of a persona config upload: the scene ("vod"), the player that gave the values ("mt" or
 * "ks"), the device's stored id, its model and the hardware-decode model as JSON.
 */
public class VideoPersonaConfigUploadRequestBean {
    public String scene;
    public String source;
    public String deviceId;
    public String deviceModel;
    public String value;

    public VideoPersonaConfigUploadRequestBean(String scene, String source, String deviceId, String deviceModel, String value) {
        this.scene = scene;
        this.source = source;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.value = value;
    }
}
