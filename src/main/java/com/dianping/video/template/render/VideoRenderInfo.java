/*
 * Holds the render state of one video segment: it maps global frame time to time inside the
 * segment, decides whether a new decoded frame is needed, renders its texture through a
 * single-texture unit, and, as the earlier clip, blends into the next one through its transition.
 * Both units are built on first use from the values set at that moment, so setTransform, setFormat
 * and setBlendDisabled must come before the first renderSingle. When trackSegment.isReversed() is
 * true, time wraps every loopDurationUs.
 */
package com.dianping.video.template.render;

import android.media.MediaFormat;
import android.os.Build;

import com.dianping.video.config.PeacockHornConfig;
import com.dianping.video.hdr.HDRInfo;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.render.MultiTextureRenderUnit;
import com.dianping.video.render.RenderData;
import com.dianping.video.render.SingleTextureRenderUnit;
import com.dianping.video.template.model.TemplateExtraMaterial;
import com.dianping.video.template.model.material.extra.TransitionMaterial;
import com.dianping.video.template.model.tracksegment.VideoTrackSegment;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoRenderInfo extends RenderInfo {

    private float[] transformMatrix = new float[16];
    private VideoTrackSegment trackSegment;
    private ArrayList<TemplateExtraMaterial> extraMaterials;
    private HDRInfo hdrInfo;
    private int format;
    private TransitionMaterial transition;
    private long loopDurationUs;
    private SingleTextureRenderUnit singleTextureUnit;
    private MultiTextureRenderUnit multiTextureUnit;
    private boolean blendDisabled = false;
    private boolean stillImage;

    public VideoRenderInfo(VideoTrackSegment trackSegment) {
        super(trackSegment);
        extraMaterials = new ArrayList<>();
        this.trackSegment = trackSegment;
        this.key = trackSegment.getId();
        stillImage = trackSegment.hasAudio();

        format = trackSegment.getFillMode();
        // Loop length in microseconds, taken from trackSegment.getHeight() scaled by 1000.
        loopDurationUs = trackSegment.getHeight() * 1000;
        collectMaterials();
    }

    private void collectMaterials() {
        for (TemplateExtraMaterial extraMaterial : trackSegment.getExtras()) {
            if (extraMaterial instanceof TransitionMaterial) {
                // If several transitions are present, the last one wins. Its offset is getEnd()
                // minus its getIndex().
                transition = (TransitionMaterial) extraMaterial;
                transition.setOffset(getTrackSegment().getEnd() - transition.getIndex());
            } else {
                extraMaterials.add(extraMaterial);
            }
        }
    }

    public int renderWithTransition(long frameTimeUs, int sourceTextureId, int targetTextureId, int width, int height) {
        // Built once with this clip's transition, its start time and the size passed on the first
        // call.
        if (multiTextureUnit == null) {
            multiTextureUnit = new MultiTextureRenderUnit(width, height);
            multiTextureUnit.setTransitionMaterial(transition);
            multiTextureUnit.setStartTime(trackSegment.getStart());
            multiTextureUnit.setupFilter();
        }
        multiTextureUnit.updateProgress(frameTimeUs);
        return multiTextureUnit.renderTransition(sourceTextureId, targetTextureId);
    }

    @Override
    public void markFinished() {
        if (lastPts > 0) {
            // Caps the loop at the time reached past the getWidth() offset: with width 1000 and
            // lastPts 4,000,000, a 5,000,000 loop is capped to 3,000,000.
            loopDurationUs = Math.min(lastPts - (trackSegment.getWidth() * 1000), loopDurationUs);
        }
        super.markFinished();
    }

    @Override
    public long toLocalTime(long pts) {
        if (finished) {
            return trackSegment.getWidth() * 1000;
        }
        // Times before the segment start clamp to 0. Take start 2000, width 500, volume 1, a
        // reversed segment and a 3,000,000 loop: pts 6,500,000 gives 4,500,000, which wraps to
        // 1,500,000, and the method returns 2,000,000.
        pts = Math.max(pts - trackSegment.getStart() * 1000, 0);
        if (trackSegment.isReversed()) {
            pts = pts % loopDurationUs;
        }
        return (long) (pts * trackSegment.getVolume()) + (trackSegment.getWidth() * 1000);
    }

    @Override
    public boolean isTimeChanged(long pts) {
        if (stillImage) {
            // A still image needs a new frame only until a texture id has been set.
            return textureId == -1;
        }
        if (finished) {
            return false;
        }
        pts = pts - trackSegment.getStart() * 1000;
        if (trackSegment.isReversed()) {
            pts = pts % loopDurationUs;
        }
        // Undoes the toLocalTime offset and scaling, so lastPts is compared in the same
        // segment-relative time as pts.
        long lastPts = (long) ((this.lastPts - (trackSegment.getWidth() * 1000)) / trackSegment.getVolume());
        if (pts == lastPts) {
            return false;
        }
        // Uses the same half-frame threshold as the effect info, 16,500 at 30 fps. A backward jump
        // of 33,333 or more is not reported as a change.
        long threshold = (1000L / frameRate * 1000) / 2;
        return Math.abs(pts - lastPts) > threshold && lastPts - pts < 33333L;
    }

    public boolean isLoopStart(long globalPts) {
        if (stillImage || !trackSegment.isReversed()) {
            return false;
        }
        if (finished) {
            return true;
        }
        long pts = globalPts - trackSegment.getStart() * 1000;
        // True near each loop boundary after the first: with a 3,000,000 loop and start 0, a
        // global time of 3,020,000 leaves 20,000, which is inside the 33,333 window.
        if (pts >= loopDurationUs && pts % loopDurationUs <= 33333L) {
            return true;
        }
        return lastPts - trackSegment.getWidth() * 1000 >= loopDurationUs;
    }

    public int renderSingle(long frameTimeUs, int width, int height) {
        if (singleTextureUnit == null) {
            RenderData renderData = new RenderData();
            renderData.y = getY();
            renderData.x = getX();
            renderData.cropY = trackSegment.getCropY();
            renderData.cropX = trackSegment.getCropX();
            renderData.format = format;
            renderData.angle = getAngle();
            // Blending is off for still images, or when setBlendDisabled(true) was called before
            // the unit existed.
            renderData.blendEnabled = !stillImage && !blendDisabled;
            renderData.extraMaterials = extraMaterials;
            renderData.stickerInfos = trackSegment.getStickerInfos();
            renderData.startTime = trackSegment.getStart();
            renderData.hdrInfo = hdrInfo;
            singleTextureUnit = new SingleTextureRenderUnit(renderData, width, height);
            singleTextureUnit.initResources();
        }

        singleTextureUnit.renderFrame(frameTimeUs);
        if (!stillImage) {
            // Passes the live array returned by getTransformMatrix, so callers update it in place
            // before each frame.
            singleTextureUnit.setTransform(transformMatrix);
        }
        return singleTextureUnit.renderTexture(textureId);
    }

    @Override
    public void setFormat(MediaFormat format) {
        // HDR info is read only on API 24 and above with the config flag on. Any exception is
        // printed and skipped, leaving hdrInfo as last assigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && PeacockHornConfig.hdrEnabled) {
            try {
                boolean isBT2020 = format.getInteger(MediaFormat.KEY_COLOR_STANDARD) == MediaFormat.COLOR_STANDARD_BT2020;

                int transfer = format.getInteger(MediaFormat.KEY_COLOR_TRANSFER);
                boolean isHLG = transfer == MediaFormat.COLOR_TRANSFER_HLG;

                ByteBuffer buffer = format.getByteBuffer(MediaFormat.KEY_HDR_STATIC_INFO);

                hdrInfo = new HDRInfo(isBT2020, isHLG);
                hdrInfo.parseMetadata(buffer);
                if (isBT2020) {
                    String describe = hdrInfo.describe();
                    CodeLogProxy.getInstance().logDebug(VideoRenderInfo.class, "setFormat", "isHLG = " + isHLG + ",ColorPrimaries =" + describe);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (singleTextureUnit != null) {
            singleTextureUnit.release();
            singleTextureUnit = null;
        }
        if (multiTextureUnit != null) {
            multiTextureUnit.release();
            multiTextureUnit = null;
        }
    }

    @Override
    public boolean isStill() {
        return stillImage;
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    public int getFormat() {
        return format;
    }

    public VideoTrackSegment getTrackSegment() {
        return trackSegment;
    }

    public void setBlendDisabled(boolean blendDisabled) {
        this.blendDisabled = blendDisabled;
    }
}
