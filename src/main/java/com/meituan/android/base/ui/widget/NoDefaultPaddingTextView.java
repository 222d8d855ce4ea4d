/*
 * Draws one line of text centered in the view and sizes the view to the text's ink bounds rather
 * than the font's full line height, so there is no space above or below the glyphs. textBounds is
 * shared state: the initializer and setters refresh it, onDraw uses it for vertical centering, and
 * onMeasure recomputes it.
 */
package com.meituan.android.base.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.common.ui.R;

/**
 * 为TextView去掉默认padding
 */
public class NoDefaultPaddingTextView extends View {

    /**
     * Value in sp, converted to pixels through spToPx when no size attribute is given.
     */
    private static final int DEFAULT_TEXT_SIZE = 28;

    private TextPaint textPaint;
    private int textColor;
    private float textSize;
    private String text = "";
    private Rect textBounds = new Rect();

    public NoDefaultPaddingTextView(Context context) {
        super(context);
        initPaint(context, null, 0, 0);
    }

    public NoDefaultPaddingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs, 0, 0);
    }

    public NoDefaultPaddingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoDefaultPaddingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initPaint(final Context context, @Nullable AttributeSet attrs, final int defStyleAttr,
        final int defStyleRes) {
        readAttributes(context, attrs);
        // A plain View skips onDraw by default; this enables it.
        setWillNotDraw(false);
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        // Bounds must be ready before the first draw, since onDraw reads them without measuring
        // again.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
    }

    private void readAttributes(final Context context, @Nullable final AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NoDefaultPaddingTextView);
        textColor = ta.getColor(R.styleable.NoDefaultPaddingTextView_nopadding_text_color,
            getResources().getColor(R.color.commonui_black2));
        textSize = ta.getDimensionPixelSize(R.styleable.NoDefaultPaddingTextView_nopadding_text_size,
            spToPx(context, DEFAULT_TEXT_SIZE));
        // getString returns null when the attribute is absent; normalizing to "" keeps the
        // text.length() calls below working.
        text = ta.getString(R.styleable.NoDefaultPaddingTextView_nopadding_text);
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        ta.recycle();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (text != null) {
            int textWidth = (int) textPaint.measureText(text);
            // Centers the text's advance width horizontally.
            int x = (int) ((getWidth() - textWidth) / 2f);
            // The baseline is placed so the ink box is vertically centered, e.g. height 100,
            // bounds height 40, bounds.bottom 8: y = 70, baseline 62, ink spanning 30 to 70.
            int y = getHeight() - ((getHeight() - textBounds.height()) / 2);

            canvas.drawText(text, x, y - textBounds.bottom, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = 0;
        int measuredHeight = 0;
        boolean widthSizeKnown;
        boolean heightSizeKnown;

        // Empty text measures 0x0 even under EXACTLY specs.
        boolean empty = TextUtils.isEmpty(text);
        if (empty) {
            widthSizeKnown = false;
            heightSizeKnown = false;
        } else {
            if (widthSpecMode == MeasureSpec.EXACTLY) {
                measuredWidth = widthSpecSize;
                widthSizeKnown = true;
            } else {
                widthSizeKnown = false;
            }
            if (heightSpecMode == MeasureSpec.EXACTLY) {
                measuredHeight = heightSpecSize;
                heightSizeKnown = true;
            } else {
                heightSizeKnown = false;
            }
        }

        // empty text keeps a zero size
        if (!empty && (!widthSizeKnown || !heightSizeKnown)) {
            // Advance width is used for AT_MOST, while UNSPECIFIED falls back to the ink width of
            // textBounds.
            int desiredWidth = (int) (textPaint.measureText(text));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            int desiredHeight = textBounds.height();

            if (!widthSizeKnown) {
                // AT_MOST caps the desired size at the parent's limit.
                if (widthSpecMode == MeasureSpec.AT_MOST) {
                    measuredWidth = Math.min(widthSpecSize, desiredWidth);
                } else {
                    measuredWidth = textBounds.width();
                }
            }

            if (!heightSizeKnown) {
                if (heightSpecMode == MeasureSpec.AT_MOST) {
                    measuredHeight = Math.min(heightSpecSize, desiredHeight);
                } else {
                    measuredHeight = textBounds.height();
                }
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Multiplies by scaledDensity and rounds to nearest, e.g. 28 sp at 2.625 gives 73.5 + 0.5,
     * which truncates to 74 px.
     */
    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public String getText() {
        return text;
    }

    /**
     * Null becomes "", and the bounds are refreshed before the relayout.
     */
    public void setText(String text) {
        if (null == text) {
            this.text = "";
        } else {
            this.text = text;
        }
        textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
        requestLayout();
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Size is in pixels and applied straight to the paint.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        requestLayout();
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * A color change alters no size, so only a redraw is requested.
     */
    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
        invalidate();
    }

    public int getTextLength() {
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            return text.length();
        }
    }
}
