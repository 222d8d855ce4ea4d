/*
 * Wraps one StickerInfo under the "stickers" category; the sticker is null until setSticker is
 * called, and VideoTrackSegment and StickerTrackSegment read it back through getSticker.
 */
package com.dianping.video.template.model.material.core;

import com.dianping.video.template.model.TemplateCoreMaterial;
import com.dianping.video.videofilter.sticker.StickerInfo;

public class StickerMaterial extends TemplateCoreMaterial {
    private StickerInfo sticker;

    public StickerMaterial(String id) {
        super("stickers", id);
    }

    public StickerInfo getSticker() {
        return sticker;
    }

    public void setSticker(StickerInfo sticker) {
        this.sticker = sticker;
    }
}
