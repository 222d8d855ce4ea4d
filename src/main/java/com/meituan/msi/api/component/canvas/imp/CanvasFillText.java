/*
 * Draws text with wrapper.paint at x, y. The baseline moves to match wrapper.msiPaint.padding, and
 * the text is squeezed horizontally when a positive maxWidth is narrower than its measured width.
 */
package com.meituan.msi.api.component.canvas.imp;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.meituan.msi.api.component.canvas.MsiCanvasWrapper;
import com.meituan.msi.api.component.canvas.view.MsiPaint;
import com.meituan.msi.util.DisplayUtil;

public class CanvasFillText implements ICanvasDraw {

    @Override
    public final boolean draw(MsiCanvasWrapper wrapper, Canvas canvas, JsonArray params) {
        // params: text, x, y, maxWidth
        if (params.size() < 3) {
            return false;
        }
        String text = params.get(0).getAsString();
        float x = DisplayUtil.getGsonPx(params, 1);
        float y = DisplayUtil.getGsonPx(params, 2);
        // A maxWidth of 0 or less means no limit in the check below.
        float maxWidth = DisplayUtil.getGsonPx(params, 3);
        MsiPaint.PaintPadding padding = wrapper.msiPaint.padding;
        Paint.FontMetrics f = wrapper.msiPaint.getFontMetrics();
        // shift the baseline according to the text baseline setting
        if (padding == MsiPaint.PaintPadding.TOP) {
            // Moving down by the ascent puts the top of the glyphs at y.
            y += Math.abs(f.ascent);
        } else if (padding == MsiPaint.PaintPadding.MIDDLE) {
            // With ascent -30 and descent 10 the shift is 40 / 2 - 10 = 10, so the text spans y -
            // 20 to y + 20 and is centred on y.
            y += Math.abs((f.descent + -f.ascent) / 2 - f.descent);
        } else if (padding == MsiPaint.PaintPadding.BOTTOM) {
            // Moving up by the descent makes the lowest glyph parts end at y.
            y -= Math.abs(f.descent);
        }
        Paint paint = wrapper.paint;
        float textWidth = paint.measureText(text);
        if (maxWidth <= 0 || maxWidth >= textWidth) {
            canvas.drawText(text, x, y, paint);
        } else {
            // squeeze the text horizontally to fit maxWidth
            canvas.save();
            canvas.translate(x, y);
            // Translating first makes the scale act around (x, y): width 200 with maxWidth 150
            // gives a factor of 0.75, and the text still starts at x.
            canvas.scale(maxWidth / textWidth, 1);
            canvas.drawText(text, 0, 0, paint);
            canvas.restore();
        }
        return true;
    }

    @Override
    public final String getMethod() {
        return "fillText";
    }
}
