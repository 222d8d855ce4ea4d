/*
 * Maps a line-join name to a Paint.Join and sets it on both wrapper.paint and wrapper.msiPaint, so
 * later strokes drawn with either paint use the same join.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;

public class CanvaSetLineJoin implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        // With no argument the call returns false and neither paint changes.
        if (params.size() <= 0) {
            return false;
        }

        String value = params.get(0).getAsString();
        // Names match without regard to case, so "Round" works like "round"; any other name
        // changes neither paint but the call still returns true.
        if ("miter".equalsIgnoreCase(value)) {
            wrapper.paint.setStrokeJoin(Paint.Join.MITER);
            wrapper.msiPaint.setStrokeJoin(Paint.Join.MITER);
        } else if ("round".equalsIgnoreCase(value)) {
            wrapper.paint.setStrokeJoin(Paint.Join.ROUND);
            wrapper.msiPaint.setStrokeJoin(Paint.Join.ROUND);
        } else if ("bevel".equalsIgnoreCase(value)) {
            wrapper.paint.setStrokeJoin(Paint.Join.BEVEL);
            wrapper.msiPaint.setStrokeJoin(Paint.Join.BEVEL);
        }
        return true;
    }

    @Override
    public final String getMethod() {
        return "setLineJoin";
    }
}
