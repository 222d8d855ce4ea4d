package com.meituan.msi.api.audio;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Event onAudioDeviceChange: the device type, name and id and its connection state.
 */
@MsiSupport
public class AudioDeviceEvent {
    public String type;
    public String deviceName;
    public String deviceId;
    public int status;
}
