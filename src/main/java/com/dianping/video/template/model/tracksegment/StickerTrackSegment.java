/*
 * Places a StickerMaterial on a track and reads its StickerInfo from the material, so getSticker
 * returns null until the material's setSticker has been called.
 */
package com.dianping.video.template.model.tracksegment;

import com.dianping.video.template.model.TemplateTrackSegment;
import com.dianping.video.template.model.material.core.StickerMaterial;
import com.dianping.video.videofilter.sticker.StickerInfo;

public class StickerTrackSegment extends TemplateTrackSegment<StickerMaterial> {

    public StickerTrackSegment(String targetId, StickerMaterial material) {
        super(targetId, material);
    }

    public StickerInfo getSticker() {
        return getMaterial().getSticker();
    }
}
