/*
 * Holds a named, typed audio adjustment under the "audio_transform" category, with separate left
 * and right channel volumes; AudioTrackSegment keeps an ordered list of these.
 */
package com.dianping.video.template.model.material.extra;

import com.dianping.video.template.model.TemplateExtraMaterial;

public class AudioTransformMaterial extends TemplateExtraMaterial {
    private String name;
    private String type;
    private float volumeLeft;
    private float volumeRight;

    /**
     * Sets both channels in one call, left first; both volumes are 0 until this is called.
     */
    public void setVolumes(float left, float right) {
        this.volumeLeft = left;
        this.volumeRight = right;
    }

    public AudioTransformMaterial(String id) {
        super("audio_transform", id);
    }

    public float getVolumeRight() {
        return volumeRight;
    }

    public float getVolumeLeft() {
        return volumeLeft;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
