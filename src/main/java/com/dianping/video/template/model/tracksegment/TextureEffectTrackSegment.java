/*
 * Places a TextureEffectMaterial on a track and bases equality and hashing on the segment id
 * alone.
 */
package com.dianping.video.template.model.tracksegment;

import androidx.annotation.Nullable;

import com.dianping.video.template.model.TemplateTrackSegment;
import com.dianping.video.template.model.material.core.TextureEffectMaterial;

public class TextureEffectTrackSegment extends TemplateTrackSegment<TextureEffectMaterial> {
    public TextureEffectTrackSegment(String effectID, TextureEffectMaterial material) {
        super(effectID, material);
    }

    /**
     * Two segments with the same id are equal whatever their materials, so a HashSet keeps only
     * one of them. A null argument fails the instanceof test and gives false, while a null id on
     * this segment throws.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof TextureEffectTrackSegment) {
            String id = ((TextureEffectTrackSegment) obj).getId();
            return getId().equals(id);
        }
        return false;
    }

    /**
     * Hashes the id only, which keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
