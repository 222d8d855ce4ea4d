// Stand-in for the GPU image filter engine (OpenGL ES filters) of the video SDK: ImageDynamicEffectFilter.
package com.dianping.video.videofilter.gpuimage;

/** A timed effect (identified by id, lasting a duration in ms) drawn over the image. */
public class ImageDynamicEffectFilter extends GPUImageFilter {

    private final String effectId;
    private final int effectDuration;
    private boolean effectEnabled = true;

    public ImageDynamicEffectFilter(String effectId, int effectDuration) {
        this.effectId = effectId;
        this.effectDuration = effectDuration;
    }

    public String getEffectId() {
        return effectId;
    }

    public int getEffectDuration() {
        return effectDuration;
    }

    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    public void setEffectEnabled(boolean enabled) {
        effectEnabled = enabled;
    }
}
