/*
 * Draws its own single line of content, centred in the view: optional left text, an optional
 * square bitmap, then right text. setTextWithIcon sets the text, splits it at splitIndex into
 * leftText and rightText, and stores the bitmap. onMeasure caches contentWidth and contentHeight,
 * which onDraw then uses for placement. The icon is a square sized from the height of a fixed
 * reference string measured with textPaint. setText always re-splits at the stored index, so
 * changing the text keeps the current split position.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.annotation.IntRange;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.MidDrawPainter;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

public class ImageTextView extends BaseTextView {

    /**
     * The last text that was split; splitText compares against it to skip re-splitting when
     * nothing has changed.
     */
    private String fullText;

    private Bitmap iconBitmap;

    /**
     * Gap left on each side of the icon, in pixels.
     */
    private int iconPadding;

    private String leftText;

    private String rightText;

    /**
     * Pixels added on each side of the content in both directions in onMeasure.
     */
    private static final int DEFAULT_SPACING = 2;

    /**
     * Written by onMeasure and read by onDraw, so drawing depends on the most recent measure pass.
     */
    private int contentHeight;

    private int contentWidth;
    private TextPaint textPaint;

    private final Rect textBounds = new Rect();

    private Rect iconSrcRect = new Rect();
    private RectF iconDestRect = new RectF();

    private MidDrawPainter midDrawPainter;

    /**
     * Character index where leftText ends; it starts at 0, so all text is on the right until an
     * icon call changes it.
     */
    private int splitIndex = 0;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initText();
    }

    private void initText() {
        // Text supplied from XML is treated as entirely right-hand text; textPaint is created here
        // with the view's text size at construction time.
        fullText = getText().toString();
        rightText = fullText; // 默认只有右侧有文字.
        initPaint();
    }

    public void setTextWithIcon(String text, Bitmap bitmap, int splitIndex, @IntRange(from = 0) int spacing) {
        setText(text);
        // setText first re-splits at the old index, then setIcon re-splits at the new one; since
        // the text now equals fullText, only an index change triggers that second split.
        setIcon(bitmap, splitIndex, spacing);
        // Needed because the icon changes contentWidth, which is computed only in onMeasure.
        requestLayout();
    }

    /**
     * @param bitmap     null 表示移除drawable.
     */
    private void setIcon(Bitmap bitmap, int splitIndex, @IntRange(from = 0) int iconPadding) {
        // A null bitmap removes the icon but leaves the split, so the left and right text are
        // drawn next to each other.
        if (bitmap != null) {
            iconBitmap = bitmap;
            this.iconPadding = iconPadding;
            // The source rect covers the whole bitmap, so the full image is scaled into the
            // destination square.
            iconSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            splitText(getText().toString(), splitIndex);
        } else {
            iconBitmap = null;
            iconSrcRect.set(0, 0, 0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content dimensions are calculated here and cached for onDraw.
        contentHeight = ViewUtil.measureTextHeight(textPaint, Utils.getString(R.string.yoda_verify_common_text1), textBounds);
        contentWidth = 0;
        if (fullText != null) {
            // Measures the whole text; leftText and rightText together make up fullText, so this
            // covers both drawn parts.
            contentWidth += (int) textPaint.measureText(fullText);
        }
        if (iconBitmap != null) {
            // The icon takes a square whose side is the text height, plus padding on both sides:
            // for a text height of 30 and padding of 4, this adds 38.
            contentWidth += contentHeight + 2 * iconPadding;
        }
        // For example, text 100 wide and 30 high with no icon gives contentWidth 104 and
        // contentHeight 34.
        contentHeight += DEFAULT_SPACING * 2;
        contentWidth += DEFAULT_SPACING * 2;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Parent has imposed a maximum size on us
            width = Math.min(contentWidth, widthSize);
        } else {
            // No constraint, use the content size
            width = contentWidth;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Parent has imposed a maximum size on us
            height = contentHeight;
        } else {
            // No constraint, use the content size
            height = contentHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (midDrawPainter == null) {
            // Created once, on the first draw, using half of the view's height at that moment as
            // its vertical centre.
            midDrawPainter = new MidDrawPainter(textPaint, getHeight() / 2f, false);
        }
        // Halving the leftover width centres the row: a 200px view with contentWidth 104 starts
        // drawing at 48.
        float xStart = (getWidth() - contentWidth) >> 1;
        if (!TextUtils.isEmpty(leftText)) {
            midDrawPainter.drawText(leftText, xStart, canvas);
            xStart += textPaint.measureText(leftText);
        }
        if (iconBitmap != null) {
            xStart += iconPadding;
            // The icon is a square of side contentHeight, vertically centred: with height 40 and
            // contentHeight 34, it spans from 3 to 37.
            iconDestRect.set(xStart, (getHeight() - contentHeight) >> 1,
                    xStart + contentHeight, (getHeight() + contentHeight) >> 1);
            canvas.drawBitmap(iconBitmap, iconSrcRect, iconDestRect, null);
            xStart += (contentHeight + iconPadding);
        }
        if (!TextUtils.isEmpty(rightText)) {
            midDrawPainter.drawText(rightText, xStart, canvas);
        }
    }

    private void initPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(Color.BLACK);
            textPaint.setDither(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The size is copied once, so a later setTextSize on the view does not change what is
            // measured or drawn.
            textPaint.setTextSize(getTextSize());
        }
    }

    private void splitText(String text, int splitIndex) {
        if (text == null) {
            text = "";
        }
        // Re-splits only when there is no prior split, the index has changed, or the text differs.
        if (fullText == null || splitIndex != this.splitIndex
                || !text.equals(fullText)) {
            this.splitIndex = splitIndex;
            // 分割text.
            fullText = text;
            int index = this.splitIndex;
            // Clamps an index past the end: "abc" with index 5 gives leftText "abc" and an empty
            // rightText.
            if (index > fullText.length()) {
                index = fullText.length();
            }
            leftText = fullText.substring(0, index);
            rightText = fullText.substring(index, fullText.length());
        }
    }

    // 文本变化时按当前分割位置重新分割
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Null text is split as an empty string, which leaves both sides empty.
        splitText(text == null ? "" : text.toString(), splitIndex);
    }
}
