/*
 * Handles setLineHeight by reading the first argument as a rounded pixel value; it changes no
 * paint or canvas state and returns false both with and without an argument.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.util.DisplayUtil;

public class CanvasLineHeight implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        if (params.size() != 0) {
            DisplayUtil.getGsonPxRounded(params, 0);
            return false;
        }
        return false;
    }

    @Override
    public final String getMethod() {
        return "setLineHeight";
    }
}
