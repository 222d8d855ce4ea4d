/*
 * Text view that paints its own text one character at a time, outlining each glyph by drawing a
 * stroked copy and then a filled copy on top of it. Digits use the font loaded from FONT_FILE_NAME
 * at the number size. Other characters use the bold default font at the Chinese size. Each kind
 * has its own outline and fill paint pair. onMeasure and onDraw walk the characters with the same
 * spacing and width rules, so the measured width matches where the glyphs land.
 */
package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviTypefaceLoader;

public class TrafficLightBubbleOutlineText extends AppCompatTextView {
    /**
     * Despite its name, this value only seeds drawTextType. Because 300 differs from
     * DRAW_TEXT_TYPE_CHINESE, digits get no extra spacing by default.
     */
    private static final int DEFAULT_NUMBER_SIZE_DP = 300;
    private static final float OUTLINE_SPACING = 4.0F;
    private static final int DRAW_TEXT_TYPE_CHINESE = 304;
    private TextPaint textOutlinePaint;
    private TextPaint textFillPaint;
    private TextPaint numberOutlinePaint;
    private TextPaint numberFillPaint;
    private float numberTextSize;
    private float chineseTextSize;
    private float drawTextType = DEFAULT_NUMBER_SIZE_DP;
    public static final String FONT_FILE_NAME = "C0-Regular.ttf";

    public TrafficLightBubbleOutlineText(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Rounds to the nearest pixel using the app context's density, and returns 0 if that context
     * or its resources are missing. At a density of 2.75, 37dp gives 101.75 + 0.5, which truncates
     * to 102.
     */
    private int dpToPx(float dp) {
        if (AppProxy.getContext() == null || AppProxy.getContext().getResources() == null) {
            return 0;
        }

        final float scale = AppProxy.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Draw a character: outline first, then fill on top
     */
    private void drawChar(char ch, int x, Canvas canvas, boolean isNumber) {
        Paint outlinePaint;
        Paint fillPaint;
        if (isNumber) {
            outlinePaint = numberOutlinePaint;
            fillPaint = numberFillPaint;
        } else {
            outlinePaint = textOutlinePaint;
            fillPaint = textFillPaint;
        }

        // The baseline centres the glyph box vertically. For a height of 100 with top -40 and
        // bottom 10, fontHeight is 50 and the baseline is (100 - 50) / 2 + 40 = 65. Fill and
        // outline both use the outline paint's metrics, so they line up.
        float fontHeight = outlinePaint.getFontMetrics().bottom - outlinePaint.getFontMetrics().top;
        float y = calcBaselineY(getHeight(), fontHeight, outlinePaint.getFontMetrics().top);
        //Use the outline paint to draw the outline
        canvas.drawText(String.valueOf(ch), x, y, outlinePaint);
        //Use the fill paint to draw the text on top of the outline
        canvas.drawText(String.valueOf(ch), x, y, fillPaint);
    }

    /**
     * Each paint is created only while it is still null, so later calls from the setters keep any
     * colors, stroke widths and sizes already applied. The outline paints use FILL_AND_STROKE, so
     * their stroke spreads past the glyph edge and shows as a border around the fill drawn over
     * it.
     */
    private void initPaints() {
        Typeface numberTypeface = MtNaviTypefaceLoader.loadTypeface(FONT_FILE_NAME);
        Typeface chineseTypeface = Typeface.defaultFromStyle(Typeface.BOLD);

        if (numberFillPaint == null) {
            numberFillPaint = new TextPaint();
            numberFillPaint.setAntiAlias(true);
            numberFillPaint.setStyle(TextPaint.Style.FILL);
            numberFillPaint.setTypeface(numberTypeface);
            numberFillPaint.setTextSize(numberTextSize);
        }
        if (numberOutlinePaint == null) {
            numberOutlinePaint = new TextPaint();
            numberOutlinePaint.setAntiAlias(true);
            numberOutlinePaint.setStyle(TextPaint.Style.FILL_AND_STROKE);
            numberOutlinePaint.setTypeface(numberTypeface);
            numberOutlinePaint.setTextSize(numberTextSize);
        }

        if (textFillPaint == null) {
            textFillPaint = new TextPaint();
            textFillPaint.setAntiAlias(true);
            textFillPaint.setStyle(Paint.Style.FILL);
            textFillPaint.setTypeface(chineseTypeface);
            textFillPaint.setTextSize(chineseTextSize);
        }
        if (textOutlinePaint == null) {
            textOutlinePaint = new TextPaint();
            textOutlinePaint.setAntiAlias(true);
            textOutlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textOutlinePaint.setTypeface(chineseTypeface);
            textOutlinePaint.setTextSize(chineseTextSize);
        }
    }

    /**
     * Width comes from the pair's outline paint, plus the same digit spacing that onDraw and
     * onMeasure also add before the character. So in DRAW_TEXT_TYPE_CHINESE, a digit 20px wide is
     * drawn 4px in and advances 28px in total.
     */
    private float measureChar(char ch, boolean isNumber) {
        Paint paint = isNumber ? numberOutlinePaint : textOutlinePaint;
        return paint.measureText(String.valueOf(ch))
                + getCharSpacing(isNumber);
    }

    public TrafficLightBubbleOutlineText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrafficLightBubbleOutlineText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The size defaults apply first and are replaced only by attributes that are present.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                ResourceProxy.ViewStyleable.TrafficLightBubbleOutlineText,
                0, 0);

        //Read the size parameter
        final int indexCount = a.getIndexCount();
        numberTextSize = dpToPx(37.0F);
        chineseTextSize = dpToPx(19.0F);
        for (int i = 0; i < indexCount; i++) {
            final int index = a.getIndex(i);
            if (index == ResourceProxy.ViewStyleable.TrafficLightBubbleOutlineText_mt_number_text_size) {
                numberTextSize = a.getDimension(index, dpToPx(37.0F));
            } else if (index == ResourceProxy.ViewStyleable.TrafficLightBubbleOutlineText_mt_chinese_text_size) {
                chineseTextSize = a.getDimension(index, dpToPx(19.0F));
            }
        }

        // The paints are built here with the sizes just read. Because initPaints skips paints that
        // already exist, a later size change has to go through setTextSize.
        init();
    }

    /**
     * The third argument is the font metrics top, which is negative, so subtracting it pushes the
     * baseline down from the top of the centred box.
     */
    private float calcBaselineY(float giveHeight, float fontHeight, float bottom) {
        return (giveHeight - fontHeight) / 2 - bottom;
    }

    /**
     * super.onDraw is not called, so TextView's own text rendering never happens. Characters are
     * placed left to right from x = 0, and null text draws nothing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence value = getText();
        if (value == null) {
            value = "";
        }

        int x = 0;
        char[] text = value.toString().toCharArray();
        for (int i = 0; i < text.length; i++) {
            char ch = text[i];
            boolean isNumber = Character.isDigit(ch);
            x += getCharSpacing(isNumber);
            drawChar(ch, x, canvas, isNumber);

            int charWidth = (int) measureChar(ch, isNumber);
            x += charWidth;
        }
    }

    /**
     * Extra spacing before a digit when the draw type is DRAW_TEXT_TYPE_CHINESE
     */
    private float getCharSpacing(boolean isNumber) {
        if (drawTextType == DRAW_TEXT_TYPE_CHINESE && isNumber) {
            return OUTLINE_SPACING;
        }
        return 0;
    }

    /**
     * super.onMeasure supplies the height. The width is then replaced by the sum of the advances
     * computed as in onDraw, whatever the width spec allows, so empty text measures 0 wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence value = getText();
        if (value == null) {
            value = "";
        }

        int width = 0;
        char[] text = value.toString().toCharArray();
        for (int i = 0; i < text.length; i++) {
            char ch = text[i];
            boolean isNumber = Character.isDigit(ch);
            width += getCharSpacing(isNumber);
            width += measureChar(ch, isNumber);
        }

        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    public void setOutlineColor(int outlineColor) {
        initPaints();
        numberOutlinePaint.setColor(outlineColor);
        textOutlinePaint.setColor(outlineColor);
    }

    /**
     * Stroke width goes only to the outline paints, so it sets the border thickness. The stroke is
     * centred on the glyph edge, so about half of it shows outside the fill.
     */
    public void setOutlineWidth(float outlineWidth) {
        initPaints();
        numberOutlinePaint.setStrokeWidth(outlineWidth);
        textOutlinePaint.setStrokeWidth(outlineWidth);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        initPaints();
        numberFillPaint.setColor(color);
        textFillPaint.setColor(color);
    }

    /**
     * TextView takes the size in sp, and getTextSize returns the pixel result: 20sp at a scaled
     * density of 3 gives 60px. That single size then replaces both the number size and the Chinese
     * size on all four paints.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        initPaints();
        float sizePx = getTextSize();
        numberFillPaint.setTextSize(sizePx);
        numberOutlinePaint.setTextSize(sizePx);
        textFillPaint.setTextSize(sizePx);
        textOutlinePaint.setTextSize(sizePx);
    }

    private void init() {
        initPaints();
    }

    /**
     * Only DRAW_TEXT_TYPE_CHINESE changes spacing. No relayout or redraw is requested here, so the
     * new type takes effect at the next measure and draw.
     */
    public void setDrawTextType(int type) {
        this.drawTextType = type;
    }
}
