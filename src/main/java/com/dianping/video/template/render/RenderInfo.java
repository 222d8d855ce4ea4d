/*
 * Base state for render infos: texture id, last presented time, frame rate, time offset, position
 * and a finished flag. Equality and hashing use only key, which subclass constructors set. A null
 * key throws as soon as the object is compared or hashed.
 */
package com.dianping.video.template.render;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

import com.dianping.video.template.model.TemplateTrackSegment;

public abstract class RenderInfo {

    protected int textureId = -1;
    /**
     * A sentinel far below any non-negative pts, so the first frame never matches it; reset()
     * restores it.
     */
    protected long lastPts = -100000;
    protected long frameRate = 30;
    protected long timeOffset = 0;

    private int x;
    private int y;
    private int angle;

    protected String key;
    protected boolean finished;

    public RenderInfo(TemplateTrackSegment trackSegment) {

    }

    public abstract boolean isStill();

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof RenderInfo) {
            return key.equals(((RenderInfo) obj).key);
        }
        return false;
    }

    public void reset() {
        lastPts = -100000;
        finished = false;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Zero means unset, and EffectRenderInfo.getDuration then falls back past it.
     */
    protected long duration = 0;

    public String getKey() {
        return key;
    }

    public long toLocalTime(long time) {
        return time;
    }

    public void setLastPts(long lastPts) {
        // Stores the time with timeOffset subtracted, so lastPts is relative to that offset.
        this.lastPts = lastPts - timeOffset;
    }

    public int getAngle() {
        return angle;
    }

    public int getY() {
        return y;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getTextureId() {
        return textureId;
    }

    public long getLastPts() {
        return lastPts;
    }

    public void setFormat(MediaFormat format) {
    }

    public int getX() {
        return x;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public void markFinished() {
        finished = true;
    }

    /**
     * Also sets frameRate, from which subclasses derive the half-frame threshold in isTimeChanged.
     */
    public void setTransform(int x, int y, int angle, int frameRate) {
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.frameRate = frameRate;
    }

    public void setTimeOffset(long offset) {
        this.timeOffset = offset;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public abstract boolean isTimeChanged(long pts);
}
