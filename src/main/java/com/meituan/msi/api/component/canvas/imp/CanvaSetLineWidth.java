/*
 * Reads the first argument as a line width, converts it to pixels with DisplayUtil.getGsonPx and
 * sets it as the stroke width of both wrapper.paint and wrapper.msiPaint; an empty argument list
 * returns false and changes nothing.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.util.DisplayUtil;

public class CanvaSetLineWidth implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        if (params.size() <= 0) {
            return false;
        }
        float w = DisplayUtil.getGsonPx(params, 0);
        wrapper.paint.setStrokeWidth(w);
        wrapper.msiPaint.setStrokeWidth(w);
        return true;
    }

    @Override
    public final String getMethod() {
        return "setLineWidth";
    }
}
