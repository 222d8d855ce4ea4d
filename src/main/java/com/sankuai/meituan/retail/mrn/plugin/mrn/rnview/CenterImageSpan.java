/*
 * Draws an image inside a line of text and sizes the line around it. draw moves the drawable
 * vertically according to the alignment given to the constructor. getSize reports the drawable's
 * right bound as the span width and rewrites the line's font metrics so that the line height
 * follows the drawable.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.rnview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {

    /**
     * Alignment value handled by draw. It centers the drawable on the midpoint between ascent and
     * descent around the baseline.
     */
    public static final int VERTICAL_ALIGN_CENTER = 2;

    public CenterImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // By default the drawable's bottom bound sits on the line bottom. ALIGN_BASELINE then
        // lifts it by the descent so that it rests on the baseline.
        int transY = bottom - b.getBounds().bottom;

        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fm.descent;
        } else if (mVerticalAlignment == VERTICAL_ALIGN_CENTER) {
            // Example: y 40, ascent -30 and descent 8 give a glyph middle of 29. A drawable with
            // bottom bound 20 is moved to 19, so it spans 19 to 39.
            transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;// 控制vertical居中
        }

        canvas.translate(x, transY);//绘制图片位置
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        // fm is null when only the width is asked for, so the metrics are written only when it is
        // given. They replace the existing values instead of being merged with them.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // extend the line metrics around half the drawable height, shifted by a quarter of the font height
            int halfDrawableHeight = drHeight / 2;
            int quarterFontHeight = fontHeight / 4;
            // top plus bottom equals the drawable height, up to integer halving. The line
            // therefore gets the drawable's height, centered a quarter font height above the
            // baseline. For example, drawable 48 and font 40 give ascent -34 and descent 14.
            int top = halfDrawableHeight - quarterFontHeight;
            int bottom = halfDrawableHeight + quarterFontHeight;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The right bound equals the width only when the bounds start at 0.
        return rect.right;
    }
}
