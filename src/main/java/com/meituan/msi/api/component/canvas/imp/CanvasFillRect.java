/*
 * Draws a rectangle with wrapper.paint from x, y, width and height, each converted to pixels;
 * fewer than four values returns false.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.util.DisplayUtil;

public class CanvasFillRect implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        // params: x, y, width, height
        if (params.size() < 4) {
            return false;
        }
        float x = DisplayUtil.getGsonPx(params, 0);
        float y = DisplayUtil.getGsonPx(params, 1);
        float width = DisplayUtil.getGsonPx(params, 2);
        float height = DisplayUtil.getGsonPx(params, 3);
        // Width and height become the right and bottom edges, so x 10, y 20, width 30 and height
        // 40 give the rectangle from (10, 20) to (40, 60) in converted units.
        canvas.drawRect(x, y, x + width, y + height, wrapper.paint);
        return true;
    }

    @Override
    public final String getMethod() {
        return "fillRect";
    }
}
