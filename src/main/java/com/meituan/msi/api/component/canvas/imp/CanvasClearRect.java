/*
 * Clears a rectangle given as x, y, width and height, all converted to pixels. On a
 * hardware-accelerated MsiCanvas it calls that canvas's own clearRect; otherwise it paints over
 * the rectangle with a paint taken from the wrapper.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.api.component.canvas.view.MsiCanvas;
import com.meituan.msi.util.DisplayUtil;

public class CanvasClearRect implements ICanvasDraw {

    @Override
    public boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        if (params.size() < 4) {
            return false;
        }

        float x = DisplayUtil.getGsonPx(params, 0);
        float y = DisplayUtil.getGsonPx(params, 1);
        float w = DisplayUtil.getGsonPx(params, 2);
        float h = DisplayUtil.getGsonPx(params, 3);
        // clear with the override paint when one is set, otherwise with the default paint
        if (canvas.isHardwareAccelerated()) {
            // The cast to MsiCanvas is guarded by the instanceof check, since only an MsiCanvas
            // offers clearRect.
            if (canvas instanceof MsiCanvas) {
                ((MsiCanvas) canvas).clearRect(x, y, x + w, y + h);
            } else {
                Paint clearColor = wrapper.overridePaint;
                if (null != clearColor) {
                    canvas.drawRect(x, y, x + w, y + h, clearColor);
                } else {
                    // A hardware-accelerated canvas that is not an MsiCanvas has no defaultPaint
                    // fallback: without overridePaint nothing is drawn and false is returned.
                    return false;
                }
            }
        } else {
            Paint clearColor = wrapper.overridePaint;
            if (null != clearColor) {
                canvas.drawRect(x, y, x + w, y + h, clearColor);
            } else {
                // On the software path something is always drawn, because defaultPaint takes over
                // when no override is set.
                canvas.drawRect(x, y, x + w, y + h, wrapper.defaultPaint);
            }
        }
        return true;
    }

    @Override
    public String getMethod() {
        return "clearRect";
    }
}
