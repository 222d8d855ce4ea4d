package com.meituan.android.yoda.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 动态计算baseline，实现中间绘制(水平和垂直方向中间绘制)
 * 使用示例：
 * MidDrawPainter midDrawPainter = new MidDrawPainter(textPaint, (height - offsetY) / 2 - 10); <br>
 * midDrawPainter.drawText(requestCode + "", barCenterX, canvas);
 * <p>
 */
public class MidDrawPainter {

    //画笔
    private Paint paint;
    //计算出来的baseline
    private float baseline;

    /**
     * 构造器
     *
     * @param paint    画笔
     * @param baseline 指定的baseline
     */
    public MidDrawPainter(Paint paint, float baseline) {
        this(paint, baseline, false);
    }

    /**
     * 构造器
     *
     * @param paint    画笔
     * @param baseline 指定的baseline
     * @param centered 为true时只按ascent的一半偏移baseline，否则按ascent和descent居中
     */
    public MidDrawPainter(Paint paint, float baseline, boolean centered) {
        this.paint = paint;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        this.baseline = baseline;
        if (centered) {
            // Ignores descent. With ascent -20 the baseline moves down by 10.
            this.baseline += (-fontMetrics.ascent) / 2;
        } else {
            // Moves baseline so the glyph box is centred on the given y. With ascent -20 and
            // descent 6: (20 + 6) / 2 - 6 = 7, so the text spans y-13 to y+13.
            this.baseline += (-fontMetrics.ascent + fontMetrics.descent) / 2 - fontMetrics.descent;
        }
    }

    /**
     * Font metrics were read once in the constructor. Later font-size changes on paint do not move
     * the baseline.
     */
    public void drawText(String text, float x, Canvas canvas) {
        canvas.drawText(text, x, baseline, paint);
    }
}
