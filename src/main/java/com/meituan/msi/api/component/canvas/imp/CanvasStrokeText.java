/*
 * Draws a string at a position with the context's paint. The y value is shifted according to the
 * paint's padding setting, and the text is compressed horizontally when a positive maximum width
 * is narrower than the measured text. At least text, x and y must be present; otherwise it returns
 * false.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.api.component.canvas.view.MsiPaint;
import com.meituan.msi.util.DisplayUtil;

public class CanvasStrokeText implements ICanvasDraw {
    @Override
    public final boolean draw(MsiCanvasWrapper context, Canvas canvas, JsonArray jsonArr) {
        if (jsonArr.size() < 3) {
            return false;
        }

        String text = jsonArr.get(0).getAsString();
        float left = DisplayUtil.getGsonPx(jsonArr, 1);
        float top = DisplayUtil.getGsonPx(jsonArr, 2);
        float maxWidth = DisplayUtil.getGsonPx(jsonArr, 3);

        Paint paint = context.paint;

        // FontMetrics.ascent is negative (above the baseline) and descent is positive, which the
        // offsets below rely on.
        MsiPaint.PaintPadding padding = context.paint.padding;
        float offsetTop = 0;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        if (padding == MsiPaint.PaintPadding.TOP) {
            // TOP moves the baseline down by the ascent, so the top of the glyphs sits at y.
            offsetTop = Math.abs(fontMetrics.ascent);
        } else if (padding == MsiPaint.PaintPadding.MIDDLE) {
            // MIDDLE centres the ascent-to-descent span on y. With ascent -28 and descent 8:
            // (28+8)/2 - 8 = 10, so the baseline drops 10.
            offsetTop = Math.abs((-fontMetrics.ascent + fontMetrics.descent) / 2 - fontMetrics.descent);
        } else if (padding == MsiPaint.PaintPadding.BOTTOM) {
            // BOTTOM lifts the baseline by the descent, so the lowest glyph edge sits at y; any
            // other padding leaves y as the baseline.
            offsetTop = -Math.abs(fontMetrics.descent);
        }
        top += offsetTop;

        float measureWidth = paint.measureText(text);
        // A maxWidth of zero or less means no limit.
        if (maxWidth <= 0 || maxWidth >= measureWidth) {
            canvas.drawText(text, left, top, paint);
        } else {
            // The canvas moves to the text origin before scaling, so the scale does not shift the
            // start point. Only x is scaled, e.g. 200 measured against 150 allowed gives 0.75.
            // restore keeps the scale from leaking into later commands.
            canvas.save();
            canvas.translate(left, top);
            canvas.scale(maxWidth / measureWidth, 1);
            canvas.drawText(text, 0, 0, paint);
            canvas.restore();
        }
        return true;
    }

    @Override
    public final String getMethod() {
        return "strokeText";
    }
}
