/*
 * Draws a rectangle given as x, y, width and height, using the context's current paint. With fewer
 * than four arguments it returns false and draws nothing.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.util.DisplayUtil;

public class CanvasStrokeRect implements ICanvasDraw {
    @Override
    public final boolean draw(MsiCanvasWrapper context, Canvas canvas, JsonArray jsonArr) {
        if (jsonArr.size() < 4) {
            return false;
        }
        float left = DisplayUtil.getGsonPx(jsonArr, 0);
        float top = DisplayUtil.getGsonPx(jsonArr, 1);
        // Width and height are added to the origin. For example, 10, 20, 30, 40 gives left 10, top
        // 20, right 40, bottom 60, in whatever unit getGsonPx yields.
        float right = left + DisplayUtil.getGsonPx(jsonArr, 2);
        float bottom = top + DisplayUtil.getGsonPx(jsonArr, 3);
        Paint paint = context.paint;
        canvas.drawRect(left, top, right, bottom, paint);
        return true;
    }

    @Override
    public final String getMethod() {
        return "strokeRect";
    }
}
