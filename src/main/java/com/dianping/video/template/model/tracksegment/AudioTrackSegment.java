/*
 * Places an AudioMaterial on an audio track, with the segment's own speed, volume, mute flag and
 * an ordered list of AudioTransformMaterial entries. Path, sample rate and channel count are not
 * stored here. Each call reads them from the material, so changes to the material show up at once.
 */
package com.dianping.video.template.model.tracksegment;

import com.dianping.video.template.model.TemplateTrackSegment;
import com.dianping.video.template.model.material.core.AudioMaterial;
import com.dianping.video.template.model.material.extra.AudioTransformMaterial;

import java.util.ArrayList;
import java.util.List;

public class AudioTrackSegment extends TemplateTrackSegment<AudioMaterial> {
    /**
     * Live list returned by getTransforms. addTransform appends in call order and does not reject
     * duplicates or nulls.
     */
    private List<AudioTransformMaterial> transforms = new ArrayList<>();
    /**
     * Speed starts at 1 but volume starts at 0, unlike VideoTrackSegment, where volume starts at
     * 1; muted starts false.
     */
    private float speed = 1;
    private float volume;
    private boolean muted;

    public AudioTrackSegment(String segmentId, AudioMaterial material) {
        super(segmentId, material);
    }

    public void addTransform(AudioTransformMaterial transform) {
        this.transforms.add(transform);
    }

    public List<AudioTransformMaterial> getTransforms() {
        return transforms;
    }

    public String getPath() {
        return getMaterial().getPath();
    }

    public int getSampleRate() {
        return getMaterial().getSampleRate();
    }

    public int getChannelCount() {
        return getMaterial().getChannelCount();
    }

    public float getSpeed() {
        return speed;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

}
