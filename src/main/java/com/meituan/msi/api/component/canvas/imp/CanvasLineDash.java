/*
 * Sets a dash pattern on wrapper.msiPaint from an array of lengths and a phase, both converted to
 * pixels; wrapper.paint gets no dash effect.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.util.DisplayUtil;

public class CanvasLineDash implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        // Both the array and the phase are required, otherwise the call returns false.
        if (params.size() < 2) {
            return false;
        }
        JsonArray arr = params.get(0).getAsJsonArray();
        if (null == arr) {
            return false;
        }
        int len = arr.size();
        // An odd-length pattern is repeated once so that it has an even number of entries.
        int count = len % 2 == 0 ? len : len * 2;
        float[] ls = new float[count];
        // i % len wraps back to the start, so [5, 10, 15] becomes 5, 10, 15, 5, 10, 15 before
        // pixel conversion.
        for (int i = 0; i < count; i++) {
            ls[i] = DisplayUtil.getGsonPx(arr, i % len);
        }
        // The phase sets how far into the pattern the dashing starts.
        float phase = DisplayUtil.getGsonPx(params, 1);
        wrapper.msiPaint.setPathEffect(new DashPathEffect(ls, phase));
        return true;
    }

    @Override
    public final String getMethod() {
        return "setLineDash";
    }
}
