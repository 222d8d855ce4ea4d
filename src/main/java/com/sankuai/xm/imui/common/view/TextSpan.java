/*
 * A ReplacementSpan that draws its own string, in its own color, in place of the spanned
 * characters, optionally capped to a maximum width with a trailing ellipsis. The layout calls
 * getSize first, which measures the string, stores the width and sets the span's vertical extent.
 * draw then uses the stored width to decide whether to truncate. Extras are a free key-value store
 * carried with the span.
 */
package com.sankuai.xm.imui.common.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义span，可以设置文本、颜色、最大宽度以及截断文字
 */
public class TextSpan extends ReplacementSpan {
    private static final String ELLIPSIS = "... ";

    private String text;
    private int textColor = Color.BLACK;
    /**
     * Full string width from the last getSize call; while it is still 0, draw never truncates.
     */
    private float textWidth;
    /**
     * A value of 0 or less means no cap, in both getSize and draw.
     */
    private int maxWidth = 0;
    private String ellipsis = ELLIPSIS;
    private Map<String, Object> extras = new HashMap();

    public TextSpan(String text) {
        this.text = text;
    }

    @Override // android.text.style.ReplacementSpan
    public void draw(@NonNull Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        paint.setColor(getTextColor());
        int maxWidth = this.maxWidth;
        // Cut the text and append the ellipsis when it is wider than maxWidth
        if (maxWidth > 0 && maxWidth < this.textWidth) {
            float ellipsisWidth = paint.measureText(this.ellipsis);
            String str = this.text;
            // breakText counts the leading characters that fit in the cap minus the ellipsis
            // width: a 100 px cap and a 12 px ellipsis leave 88 px for text.
            int breakText = paint.breakText(str, 0, str.length(), true, this.maxWidth - ellipsisWidth, null);
            canvas.drawText(this.text.substring(0, breakText) + this.ellipsis, x, y, paint);
        } else {
            canvas.drawText(this.text, x, y, paint);
        }
        canvas.restore();
    }

    @Override // android.text.style.ReplacementSpan
    public int getSize(@NonNull Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        if (fontMetricsInt != null) {
            Rect rect = new Rect();
            String str = this.text;
            paint.getTextBounds(str, 0, str.length(), rect);
            Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
            // The box has the text's bounds height, moved up from the baseline by a quarter line
            // height: bounds height 24 and line height 40 give ascent -22 and descent 2.
            int lineHeight = paintMetrics.bottom - paintMetrics.top;
            int halfTextHeight = rect.height() / 2;
            int quarterLineHeight = lineHeight / 4;
            int descent = halfTextHeight - quarterLineHeight;
            int ascent = -(halfTextHeight + quarterLineHeight);
            fontMetricsInt.top = ascent;
            fontMetricsInt.ascent = ascent;
            fontMetricsInt.bottom = descent;
            fontMetricsInt.descent = descent;
        }
        float measureText = paint.measureText(this.text);
        this.textWidth = measureText;
        int maxWidth = this.maxWidth;
        return (maxWidth <= 0 || ((float) maxWidth) >= measureText) ? (int) measureText : maxWidth;
    }

    public <T> T getExtra(String key) {
        return (T) this.extras.get(key);
    }

    public String getText() {
        return this.text;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void putExtra(String key, Object value) {
        this.extras.put(key, value);
    }

    public void setEllipsis(String ellipsis) {
        this.ellipsis = ellipsis;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
