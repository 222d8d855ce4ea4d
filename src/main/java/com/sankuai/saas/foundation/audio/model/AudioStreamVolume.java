/*
 * Mutable holder for one stream's current and maximum volume. It is created empty and filled by
 * setters, or given both values at once, and getVolumeRate derives their ratio.
 */
package com.sankuai.saas.foundation.audio.model;

public class AudioStreamVolume implements IAudioStreamVolume {

    private int currentVolume;
    private int maxVolume;

    public AudioStreamVolume() {

    }

    /**
     * 获取音量百分比。
     *
     * @return [0-1]之间的百分比，或者0
     */
    @Override
    public double getVolumeRate() {
        // An unset or zero maximum returns 0 instead of dividing by zero; otherwise, for 7 of 15,
        // the double cast gives about 0.47 rather than integer 0.
        if (maxVolume == 0) {
            return 0;
        } else {
            return (double) currentVolume / maxVolume;
        }
    }

    public AudioStreamVolume(int currentVolume, int maxVolume) {
        this.currentVolume = currentVolume;
        this.maxVolume = maxVolume;
    }

    @Override
    public int getCurrentVolume() {
        return currentVolume;
    }

    @Override
    public int getMaxVolume() {
        return maxVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }
}
