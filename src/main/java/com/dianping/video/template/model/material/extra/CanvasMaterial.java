/*
 * Describes the canvas a clip is placed on, under the "canvases" category: a background colour, a
 * scale and a layout mode that starts at MODE_FIT.
 */
package com.dianping.video.template.model.material.extra;

import androidx.annotation.ColorInt;

import com.dianping.video.template.model.TemplateExtraMaterial;

public class CanvasMaterial extends TemplateExtraMaterial {
    public static final int MODE_FIT = 0;
    public static final int MODE_FILL = 1;
    @ColorInt
    private int backgroundColor;
    private float scale;
    private int mode = MODE_FIT;

    public CanvasMaterial(String id) {
        super("canvases", id);
    }

    public float getScale() {
        return scale;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMode() {
        return mode;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Accepts any int, although only MODE_FIT and MODE_FILL are defined here; VideoTrackSegment
     * uses the same constants for its fill mode but defaults to MODE_FILL.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
