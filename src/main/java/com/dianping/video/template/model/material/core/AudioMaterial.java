/*
 * Holds an audio source's file path and its format, the channel count and sample rate, passing the
 * category "audios" and the id to the base constructor; AudioTrackSegment reads all three values
 * back through its own getters.
 */
package com.dianping.video.template.model.material.core;

import com.dianping.video.template.model.TemplateCoreMaterial;

public class AudioMaterial extends TemplateCoreMaterial {
    private String path;

    private int sampleRate;
    private int channelCount;

    /**
     * Takes the channel count first and the sample rate second, the reverse of the field order, so
     * a call such as setAudioFormat(2, 44100) must keep that order.
     */
    public void setAudioFormat(int channelCount, int sampleRate) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    public AudioMaterial(String id) {
        super("audios", id);
    }

    public String getPath() {
        return path;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
