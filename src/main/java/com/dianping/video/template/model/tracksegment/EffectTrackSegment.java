/*
 * Places an EffectMaterial on a track. Its name and start time are read from the material, while
 * the segment keeps its own enabled flag.
 */
package com.dianping.video.template.model.tracksegment;

import com.dianping.video.template.model.TemplateTrackSegment;
import com.dianping.video.template.model.material.core.EffectMaterial;

public class EffectTrackSegment extends TemplateTrackSegment<EffectMaterial> {
    /**
     * Separate from the material's own enabled flag: nothing here keeps the two in step, and this
     * one starts false.
     */
    private boolean enabled;

    public EffectTrackSegment(String targetId, EffectMaterial material) {
        super(targetId, material);
    }

    /**
     * Widens the material's int start time to long.
     */
    public long getStartTime() {
        return getMaterial().getStartTime();
    }

    public String getName() {
        return getMaterial().getName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
