/*
 * Holds the render state of one effect segment: it maps a frame time into a repeating window of
 * the segment's duration, decides when time has moved far enough to redraw, and applies the effect
 * to an input texture through a render unit created on the first render. That unit reads a
 * RenderData built once from position, material format and params, zOrder and layer. setLayer and
 * setZOrder push changes into it only once the unit exists, and release drops both so the next
 * render rebuilds them.
 */
package com.dianping.video.template.render;

import com.dianping.video.render.EffectTextureRenderUnit;
import com.dianping.video.render.RenderData;
import com.dianping.video.template.model.tracksegment.EffectTrackSegment;

public class EffectRenderInfo extends RenderInfo {

    private EffectTextureRenderUnit renderUnit;
    private EffectTrackSegment trackSegment;

    private RenderData renderData;

    private int zOrder;
    private int layer;

    public EffectRenderInfo(EffectTrackSegment trackSegment) {
        super(trackSegment);
        this.trackSegment = trackSegment;
        key = trackSegment.getId();
    }

    @Override
    public long toLocalTime(long pts) {
        if (finished) {
            return 0;
        }
        // Wraps pts into one duration in microseconds: with getDuration() at 2000, pts 2,500,000
        // gives 500,000. A duration of 0 throws ArithmeticException.
        return pts % (getDuration() * 1000L);
    }

    @Override
    public boolean isTimeChanged(long pts) {
        if (pts == lastPts) {
            return false;
        }
        if (finished) {
            return false;
        }
        pts = pts % (getDuration() * 1000L);
        // With the default frameRate of 30, integer division gives 1000/30 = 33, so the threshold
        // is 16,500. A pts of 120,000 after a lastPts of 100,000 counts as changed, while 110,000
        // does not.
        long threshold = (1000L / frameRate * 1000) / 2;
        return Math.abs(pts - lastPts) > threshold && lastPts - pts < 33333L;
    }

    @Override
    public boolean isStill() {
        return false;
    }

    public void release() {
        if (renderUnit != null) {
            renderUnit.release();
            renderUnit = null;
        }
        renderData = null;
    }

    public long getDuration() {
        // Uses the first positive value of trackSegment.getStartTime() and the duration field, and
        // falls back to trackSegment.getEnd().
        return trackSegment.getStartTime() > 0 ? trackSegment.getStartTime() : (duration > 0 ? duration : trackSegment.getEnd());
    }

    public RenderData getRenderData() {
        if (renderData == null) {
            renderData = new RenderData();
            renderData.x = getX();
            renderData.y = getY();
            renderData.format = trackSegment.getMaterial().getFormat();
            renderData.effectParams = trackSegment.getMaterial().getEffectParams();
            renderData.angle = zOrder;
            renderData.layer = layer;
        }
        return renderData;
    }

    public boolean isPlayable() {
        if (!trackSegment.isEnabled()) {
            return false;
        }
        return finished;
    }

    public int render(int textID, int imageWidth, int imageHeight) {
        if (renderUnit == null) {
            renderUnit = new EffectTextureRenderUnit(getRenderData(), imageWidth, imageHeight);
            renderUnit.updateFilters(true);
        }
        return renderUnit.render(getTextureId(), textID);
    }

    public void setLayer(int layer) {
        this.layer = layer;
        if (renderUnit != null) {
            getRenderData().layer = layer;
            renderUnit.updateRenderData(getRenderData(), true);
        }
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
        if (renderUnit != null) {
            getRenderData().angle = zOrder;
            renderUnit.updateRenderData(getRenderData(), true);
        }
    }

    public EffectTrackSegment getTrackSegment() {
        return trackSegment;
    }
}
