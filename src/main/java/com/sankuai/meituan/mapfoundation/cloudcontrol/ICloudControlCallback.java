package com.sankuai.meituan.mapfoundation.cloudcontrol;

/**
 * Told a cloud-controlled key's config when it changes (CloudControl.register).
 */
public interface ICloudControlCallback {

    void cloudConfig(String config);
}
