/*
 * Maps a line-cap name to a Paint.Cap and sets it on both wrapper.paint and wrapper.msiPaint,
 * keeping the two paints in step for later strokes.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;

/**
 * string 支持 butt, round, square
 */

public class CanvasLineCap implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        // No argument returns false with both paints unchanged.
        if (params.size() <= 0) {
            return false;
        }
        String value = params.get(0).getAsString();
        // Names match without regard to case; an unknown name changes neither paint but still
        // returns true.
        if ("butt".equalsIgnoreCase(value)) {
            wrapper.paint.setStrokeCap(Paint.Cap.BUTT);
            wrapper.msiPaint.setStrokeCap(Paint.Cap.BUTT);
        } else if ("round".equalsIgnoreCase(value)) {
            wrapper.paint.setStrokeCap(Paint.Cap.ROUND);
            wrapper.msiPaint.setStrokeCap(Paint.Cap.ROUND);
        } else if ("square".equalsIgnoreCase(value)) {
            wrapper.paint.setStrokeCap(Paint.Cap.SQUARE);
            wrapper.msiPaint.setStrokeCap(Paint.Cap.SQUARE);
        }
        return true;
    }

    @Override
    public final String getMethod() {
        return "setLineCap";
    }
}
