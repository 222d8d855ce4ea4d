/*
 * Draws a wedge of a circle with wrapper.msiPaint: the centre and radius are converted to pixels,
 * the angles from radians to degrees, and the square that bounds the circle is built around the
 * centre.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.util.DisplayUtil;

public class CanvasArc implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        // params: x, y, radius, startAngle, endAngle (angles in radians)
        if (params.size() < 5) {
            return false;
        }
        float x = DisplayUtil.getGsonPx(params, 0);
        float y = DisplayUtil.getGsonPx(params, 1);
        float radius = DisplayUtil.getGsonPx(params, 2);
        float start = (float) params.get(3).getAsDouble();
        // For example π/2 becomes 90 and π becomes 180.
        start = (float) (start / Math.PI * 180);
        float end = (float) params.get(4).getAsDouble();
        end = (float) (end / Math.PI * 180);
        RectF rectF = new RectF();
        rectF.left = x - radius;
        rectF.top = y - radius;
        rectF.right = x + radius;
        rectF.bottom = y + radius;

        // The sweep is end minus start, so start 0 and end π give a 180 degree sweep, measured
        // clockwise from the positive x axis; useCenter true joins both ends to the centre.
        canvas.drawArc(rectF, start, end - start, true, wrapper.msiPaint);
        return true;
    }

    @Override
    public final String getMethod() {
        return "arc";
    }
}
