/*
 * Undoes the latest canvas save and, when saved paints exist, pops the paint pair stored with it.
 * Both stacks are popped whenever msiPaintStack is non-empty, so the two stacks must have equal
 * depth.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;

public class CanvasRestore implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper msiCanvasWrapper, Canvas canvas, JsonArray params) {
        canvas.restore();
        if (!msiCanvasWrapper.msiPaintStack.isEmpty()) {
            msiCanvasWrapper.msiPaint = msiCanvasWrapper.msiPaintStack.pop();
            msiCanvasWrapper.paint = msiCanvasWrapper.paintStack.pop();
        }
        return true;
    }

    @Override
    public final String getMethod() {
        return "restore";
    }
}
