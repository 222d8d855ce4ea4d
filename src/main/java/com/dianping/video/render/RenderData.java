package com.dianping.video.render;

import com.dianping.video.hdr.HDRInfo;
import com.dianping.video.template.model.TemplateExtraMaterial;
import com.dianping.video.videofilter.sticker.StickerInfo;

import java.util.List;

/**
 * What a render unit needs to draw one layer: where it goes (x, y, crop, angle, layer), the source
 * size and rotation, the target size and scale mode, its materials, stickers and timing, and the
 * dynamic-effect layout. A width or height of 0 means "not set yet": the unit fills in its output
 * size.
 */
public class RenderData {

    public int x;
    public int y;
    public int cropX;
    public int cropY;
    public int angle;
    public int layer;
    public int format;
    public String effectParams;
    public boolean blendEnabled;

    public int width;
    public int height;
    public int rotation;
    public boolean isExternalTexture;
    public int targetWidth;
    public int targetHeight;
    public int scaleMode;

    public List<TemplateExtraMaterial> extraMaterials;
    public List<StickerInfo> stickerInfos;
    public int startTime;
    public long timeOffset;
    public HDRInfo hdrInfo;

    public boolean alphaLeft;
    public int scaleType;
    public int direction;
    public int aspectType;
}
