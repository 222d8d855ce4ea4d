/*
 * Measures text for layout using the same cached Paints that draw it. measure reads the font
 * metrics as absolute whole pixels. It reports width two ways: character by character, with some
 * punctuation at half width, and as one measureText call. It then trims top and bottom when the
 * glyph height exceeds the font size.
 */
package com.sankuai.erp.print.image;

import android.graphics.Paint;

import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintMeasurementData;
import com.sankuai.erp.core.parser.calculate.TextMeasurer;
import com.sankuai.erp.core.utils.ChinesePunctuation;

public class AndroidTextMeasurer implements TextMeasurer {

    /**
     * The reference width is that of "一"; each character adds its truncated width, or half of it
     * when both ChinesePunctuation checks pass, e.g. a 24-pixel mark adds 12.
     */
    private int measureTextWidth(String text, Paint paint) {

        int width = 0;

        float zhWidth = paint.measureText("一");
        int zhPixels = (int) zhWidth;

        for (int i = 0; i < text.length(); i++) {

            float charWidth = paint.measureText(String.valueOf(text.charAt(i)));
            int charPixels = (int) charWidth;

            if (ChinesePunctuation.isNotGreater(zhPixels, charPixels)
                    && ChinesePunctuation.isLinePunctuation(text.charAt(i), zhPixels, charPixels)) {
                width += charPixels / 2;
            } else {
                width += charPixels;
            }

        }

        return width;
    }


    @Override
    public PrintMeasurementData measure(String text, PrintFont printFont) {

        PrintMeasurementData data = new PrintMeasurementData();

        // Null text or a null font gives an empty PrintMeasurementData.
        if (printFont == null || text == null) {
            return data;
        }

        Paint paint = AndroidPaintCache.getPaint(printFont);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        int top = (int) Math.abs(fontMetrics.top);
        int bottom = (int) Math.abs(fontMetrics.bottom);
        int ascent = (int) Math.abs(fontMetrics.ascent);
        int descent = (int) Math.abs(fontMetrics.descent);

        data.ascent = ascent;
        data.descent = descent;
        data.bottom = bottom;
        data.top = top;
        data.leading = (int) Math.abs(fontMetrics.leading);

        // The baseline sits the absolute top distance below the line's upper edge.
        data.baseline = (int) Math.abs(fontMetrics.top);

        data.width = measureTextWidth(text, paint);
        data.sourceWidth = (int) paint.measureText(text);
        // This height includes leading; the trimming step below leaves leading out.
        data.height = (int) (Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.leading) + Math.abs(fontMetrics.top));

        // 实际字高超过字号时，按 top/bottom 比例收缩
        int size = scaleFontSize(printFont.fontSize,
                printFont.yFontScale);

        int height = (int) (data.height - Math.abs(fontMetrics.leading));

        if (height > size) {
            // 超出部分按比例分摊，保留 1/6 个字号的余量
            int diff = height - (size + size / 6);

            int bottomOffset = (int) Math.round(bottom * 1.0 / (top + bottom) * diff);

            int topOffset = diff - bottomOffset;

            data.top = data.top - Math.max(topOffset, 0);
            data.bottom = data.bottom - Math.max(bottomOffset, 0);

            // Ascent and descent are capped so they never exceed the trimmed top and bottom.
            data.ascent = Math.min(data.ascent, data.top);
            data.descent = Math.min(data.descent, data.bottom);
            data.height = data.top + data.bottom;
            data.baseline = data.top;
        }

        return data;
    }


    private int scaleFontSize(int fontSize, float yScale) {
        return yScale > 1 ? (int) (fontSize * yScale) : fontSize;
    }

}
