package com.sankuai.saas.foundation.audio.message;

/**
 * Posted when the volume of a tracked stream changes: the stream type, its current and maximum
 * volume, and their ratio (0 when the maximum is 0).
 */
public class AudioVolumeChangedMsg {

    public final int streamType;
    public final int volume;
    public final int maxVolume;
    public final double volumeRate;

    public AudioVolumeChangedMsg(int streamType, int volume, int maxVolume) {
        this.streamType = streamType;
        this.volume = volume;
        this.maxVolume = maxVolume;
        this.volumeRate = maxVolume == 0 ? 0 : (double) volume / maxVolume;
    }
}
