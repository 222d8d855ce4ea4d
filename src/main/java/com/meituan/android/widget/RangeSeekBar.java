/*
 * A horizontal two-thumb range picker whose thumbs settle on the discrete steps of a label list.
 * Each thumb stores its place as a fraction from 0 to 1 of the track width, and its step is that
 * fraction times stepCount, rounded. setRangeData supplies the labels and starting steps and must
 * run before anything is drawn, since onDraw returns early while labels is null. A press picks the
 * nearer thumb, moves drag it, and release or cancel snaps it to a step and reports the min and
 * max steps to the listener. onDraw paints the three track segments, the thumbs, one tick per step
 * and the labels under the ticks.
 */
package com.meituan.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.meituan.android.common.ui.R;

import java.util.List;

/**
 * 区间拖动bar
 */
public class RangeSeekBar extends ImageView {
    private List<String> labels;
    private static final float touchRatio = 0.6f; // 手指触摸优化
    /**
     * Number of intervals between labels (label count minus one). The value 5 is used only until
     * setRangeData replaces it.
     */
    private int stepCount = 5;
    // 暴露给外部的监听事件
    private OnRangeChangeListener listener;
    // 两个滑动块
    private Thumb leftThumb = new Thumb();
    private Thumb rightThumb = new Thumb();
    private Paint textPaint = new Paint();
    private Rect lineRect = new Rect();
    private Rect tickRect = new Rect();
    // 滑动区间线的高度，
    private float lineHeight;
    // 没有选中部分的Drawable
    private Drawable lineDrawable;
    // 选中部分的Drawable
    private Drawable selectedLineDrawable;
    // 滑动块的Drawable
    private Drawable thumbDrawable;
    private Drawable dividerDrawable;

    // 两个滑动block的宽高
    int thumbWidth;
    int thumbHeight;

    // 滑动区间线的起点和终点
    private float lineStart;
    // 滑动区间先书的终点
    private float lineEnd;

    /**
     * Read from the display metrics in setRangeData and used to scale the dp offsets in drawing
     * and measuring; it stays 0 until then.
     */
    private float density;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mtRangeSeekBarStyle);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MTRangeSeekBar, defStyle, 0);
        float lineHeightDefault = res
                .getDimension(R.dimen.default_rangeseekbar_line_height);
        lineHeight = typedArray.getDimension(R.styleable.MTRangeSeekBar_lineHeight, lineHeightDefault);
        lineDrawable = loadDrawable(typedArray, res, R.styleable.MTRangeSeekBar_drawableLine,
                 R.drawable.commonui_range_seekbar_line);
        selectedLineDrawable = loadDrawable(typedArray, res, R.styleable.MTRangeSeekBar_drawableLineSelected,
                 R.drawable.commonui_rangeseekbar_line_selected);
        thumbDrawable = loadDrawable(typedArray, res, R.styleable.MTRangeSeekBar_drawableThumb,
                 R.drawable.commonui_rangeseekbar_node_edge);
        dividerDrawable = res.getDrawable(R.drawable.rangeseekbar_horizontal_divider);
        float textSizeDefault = res.getDimension(R.dimen.default_rangeseekbar_text_size);
        textPaint.setTextSize(typedArray.getDimension(R.styleable.MTRangeSeekBar_android_textSize, textSizeDefault));
        int textColor = typedArray.getColor(R.styleable.MTRangeSeekBar_android_textColor, Color.WHITE);
        typedArray.recycle();
        // White is the unset default, and the chosen colour always replaces the paint's own
        // colour.
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        // The thumb drawable is cast to BitmapDrawable here and in later methods, so it has to be
        // a bitmap.
        thumbWidth = ((BitmapDrawable) thumbDrawable).getBitmap().getWidth();
        thumbHeight = ((BitmapDrawable) thumbDrawable).getBitmap().getHeight();
        // Integer half-width plus one pixel plus padding, so a thumb centred on either end of the
        // track stays inside the view. For example a 31 px thumb with padding 10 gives 15 + 1 + 10
        // = 26.
        lineStart = thumbWidth / 2 + 1 + getPaddingLeft();
        lineEnd = thumbWidth / 2 + 1 + getPaddingRight();
    }

    /**
     * 设置区间数据
     */
    public void setRangeData(List<String> data, OnRangeChangeListener listener, int currentMin, int currentMax) {
        this.labels = data;
        // labels and stepCount are assigned before setStep because setStep divides by the current
        // stepCount. Three labels give stepCount 2, so step 1 becomes position 0.5.
        this.stepCount = data.size() - 1;
        this.listener = listener;
        leftThumb.setStep(currentMin);
        rightThumb.setStep(currentMax);
        invalidate();

        // The invalidate above only schedules a redraw, so density is set by the time onDraw runs.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
    }

    private Drawable loadDrawable(TypedArray typedArray, Resources res, int index, int defaultResValue) {
        Drawable iconDrawable = typedArray.getDrawable(index);
        return null != iconDrawable ? iconDrawable : res.getDrawable(defaultResValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A single label leaves no interval, so the view takes no space.
        if (stepCount == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        // Width is taken from the spec size whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        // Measure height;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Measure the height
            float desiredHeight = 0;
            // The wanted height adds the taller of track and thumb, two text line heights, bottom
            // padding, one divider height and a 10 dp gap.
            desiredHeight += Math.max(lineHeight, thumbHeight);
            desiredHeight += (textPaint.descent() - textPaint.ascent()) * 2;
            desiredHeight += getPaddingBottom();
            desiredHeight += dividerDrawable.getIntrinsicHeight();
            desiredHeight += 10 * density;
            height = (int) desiredHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressedThumb(pixelToFraction(event.getX()));
                moveThumbTo(event.getX());
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release and cancel both snap the thumb and notify the listener, even when the
                // press hit no thumb and nothing moved.
                snapPressedThumb();
                resetPressed();
                invalidate();
                if (null != listener) {
                    listener.onRangeChanged(this, getMinThumb().getStep(), getMaxThumb().getStep());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumbTo(event.getX());
                invalidate();
                break;
            default:
                break;

        }
        // Every event is consumed, so this view keeps receiving the moves and the release that
        // follow its press.
        return true;
    }

    /**
     * Drags the pressed thumb to the touch x. A move that would bring the thumbs closer than one
     * thumb width, or leave the 0..1 range, is ignored and the thumb stays put. For example, with
     * a 300 px track, a 30 px thumb and the right thumb at 0.5 (150 px), the left thumb only
     * accepts fractions below 0.4.
     */
    private void moveThumbTo(float x) {
        Thumb pressedThumb = getPressedThumb();
        if (pressedThumb != null) {
            final float position = pixelToFraction(x);
            if (leftThumb.isPressed()) {
                float leftThumbWidth = ((BitmapDrawable) thumbDrawable).getBitmap().getWidth();
                if (fractionToPixel(position) + leftThumbWidth >= fractionToPixel(rightThumb.getPosition())) {
                    return;
                }
            } else {
                float rightThumbWidth = ((BitmapDrawable) thumbDrawable).getBitmap().getWidth();
                if (fractionToPixel(position) <= fractionToPixel(leftThumb.getPosition()) + rightThumbWidth) {
                    return;
                }
            }
            if (isValidFraction(position)) {
                pressedThumb.setPosition(position);
            }
        }
    }

    private void drawDrawableAt(float fraction, Drawable drawable, Canvas canvas) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // fractionToPixel measures from the track start, so lineStart is added, and half the
        // bitmap width is subtracted to centre the bitmap on that point. The top sits 5 dp below
        // the view top.
        float leftFrom = fractionToPixel(fraction) + lineStart - (bitmap.getWidth() / 2);
        canvas.drawBitmap(bitmap, leftFrom, 5 * density, new Paint());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels == null) {
            return;
        }
        // Both values are in step units (fraction times stepCount). The thumbs are picked by step,
        // so the selected segment runs from the lower to the higher thumb whichever one is on the
        // left.
        float leftStartStep = getMinThumb().getPosition() * stepCount;
        float rightEndPosition = getMaxThumb().getPosition() * stepCount;

        // The track band runs from 15 dp down to 15 dp plus lineHeight, between the two side
        // margins.
        lineRect.set((int) lineStart, (int) (15 * density), (int) (getWidth() - lineEnd), (int) (getLineHeight() + 15 * density));

        drawLineSegments(canvas, lineRect, leftStartStep, rightEndPosition);

        drawThumbs(canvas);

        // Bottom part, dividers and subtitles
        float indicatorTop = (int) getLineHeight()+(30*density);
        tickRect.set((int) lineStart, (int) indicatorTop, (int) (getWidth() - lineEnd), (int) indicatorTop + dividerDrawable.getMinimumHeight());
        for (int i = 0; i <= stepCount; i++) {
            // Each tick's left edge sits at its step's pixel and the tick extends one divider
            // width to the right.
            tickRect.left = (int) ((float) i / stepCount * getLineWidth() + lineStart);
            tickRect.right = tickRect.left + dividerDrawable.getIntrinsicWidth();
            dividerDrawable.setBounds(tickRect);
            dividerDrawable.draw(canvas);
        }
        float textTop = (int) indicatorTop + dividerDrawable.getMinimumHeight() + 5 * density;
        // The loop reads stepCount + 1 labels, which matches the list given to setRangeData.
        for (int i = 0; i <= stepCount; i++) {
            drawLabel(labels.get(i), (float) i / stepCount, canvas, textTop);
        }
    }

    /**
     * The track is drawn as three pieces: unselected from the track start to the lower thumb,
     * selected between the thumbs, and unselected from the higher thumb to the track end. The one
     * lineDrawable serves both unselected pieces because its bounds are set again before each
     * draw. The rect keeps the top and bottom set by onDraw.
     */
    private void drawLineSegments(Canvas canvas, Rect rect, float leftStartStep, float rightEndPosition) {
        int left, right;
        // normal_left_0
        left = (int) lineStart;
        right = (int) (leftStartStep / stepCount * getLineWidth() + lineStart);
        Drawable normalLineLeft = lineDrawable;
        rect.left = left;
        rect.right = right;
        normalLineLeft.setBounds(rect);
        normalLineLeft.draw(canvas);

        //selected
        left = (int) (leftStartStep / stepCount * getLineWidth() + lineStart);
        right = (int) (rightEndPosition / stepCount * getLineWidth() + lineStart);
        Drawable selectedLine = selectedLineDrawable;
        rect.left = left;
        rect.right = right;
        selectedLine.setBounds(rect);
        selectedLine.draw(canvas);

        //normal_right_n
        left = (int) (rightEndPosition / stepCount * getLineWidth() + lineStart);
        right = (int) (lineStart + getLineWidth());
        Drawable normalLineRight = lineDrawable;
        rect.left = left;
        rect.right = right;
        normalLineRight.setBounds(rect);
        normalLineRight.draw(canvas);
    }

    private void drawThumbs(Canvas canvas) {
        // The pressed thumb is drawn last so it lies on top. With no thumb pressed the right thumb
        // is on top.
        if (leftThumb.isPressed()) {
            drawThumb(rightThumb, canvas);
            drawThumb(leftThumb, canvas);
        } else {
            drawThumb(leftThumb, canvas);
            drawThumb(rightThumb, canvas);
        }

    }

    /**
     * Replaces any listener passed to setRangeData.
     */
    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 绘制Label
     *
     * @param text     刻度的文本
     * @param position 刻度位置
     * @param canvas   画布
     */
    private void drawLabel(String text, float position, Canvas canvas, float textTop) {
        // The text is centred on the step's pixel. Since ascent is negative, the baseline lies one
        // full text height below textTop, so the glyphs start near textTop.
        canvas.drawText(text, fractionToPixel(position) + lineStart
                - textPaint.measureText(text) / 2, textTop + textPaint.descent()
                - textPaint.ascent(), textPaint);
    }

    private float getIndicatorTop() {
        float lineHeight = ((BitmapDrawable) thumbDrawable).getBitmap().getHeight() - getLineHeight();
        float indicatorTop = lineHeight / 2f;
        if (indicatorTop < 0) {
            indicatorTop = 0;
        }
        return indicatorTop + getLineBottom() + 5 * density;
    }

    private float getTextTop() {
        return getIndicatorTop() + dividerDrawable.getIntrinsicHeight() + 5;
    }

    /**
     * 吸附到离所属区域较近处
     */
    private void snapPressedThumb() {
        // With neither thumb pressed, neither thumb is snapped.
        if (leftThumb.isPressed()) {
            // The rounded step is used unless it would reach the right thumb. Otherwise the step
            // is rounded down instead. For example, with stepCount 5, left at 0.55 and right at
            // 0.6: the rounded step 3 gives 0.6, which is not below 0.6, so floor(2.75) = 2 gives
            // 0.4.
            float leftStep = (float) leftThumb.getStep() / stepCount;
            //左标值不超过右标值
            if (leftStep < rightThumb.getPosition()) {
                leftThumb.setPosition(leftStep);
            } else {
                int snappedSteps = (int) (leftThumb.getPosition() * stepCount);
                leftThumb.setPosition((float) snappedSteps / stepCount);
            }
        } else if (rightThumb.isPressed()) {
            float rightStep = (float) rightThumb.getStep() / stepCount;
            //右标值不少于左标值
            if (rightStep > leftThumb.getPosition()) {
                rightThumb.setPosition(rightStep);
            } else {
                // When the rounded step would not stay above the left thumb, the next step up is
                // used. For example, with stepCount 5, right at 0.45 and left at 0.4: round gives
                // 0.4, which is not above 0.4, so (int)(2.25 + 1) = 3 gives 0.6.
                int snappedSteps = (int) (rightThumb.getPosition() * stepCount + 1.0);
                rightThumb.setPosition((float) snappedSteps / stepCount);

            }
        }
    }

    private Thumb getPressedThumb() {
        if (leftThumb.isPressed()) {
            return leftThumb;
        }
        if (rightThumb.isPressed()) {
            return rightThumb;
        }
        return null;
    }

    private void setPressedThumb(float position) {
        resetPressed();
        // A touch picks a thumb only within 0.6 of one step width of it. With stepCount 5 that is
        // 0.12 of the track. The left thumb is checked first, so it wins when both are that close.
        // When neither is close, no thumb is pressed and the drag moves nothing.
        float cha = 1.0f / stepCount * touchRatio;
        if (Math.abs(leftThumb.getPosition() - position) < cha) {
            leftThumb.setPressed(true);
        } else if (Math.abs(rightThumb.getPosition() - position) < cha) {
            rightThumb.setPressed(true);
        }
    }

    private void resetPressed() {
        leftThumb.setPressed(false);
        rightThumb.setPressed(false);
    }

    private float pixelToFraction(float pixel) {
        // Turns a view x coordinate into a fraction along the track. It is the inverse of
        // fractionToPixel plus lineStart, and it gives values outside 0..1 for touches in the
        // margins.
        return (pixel - lineStart) / getLineWidth();
    }

    private float getLineCenter() {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + contentHeight / 2;
    }

    private float getLineBottom() {
        return getLineCenter() + lineHeight / 2f;
    }

    private float getLineTop() {
        return getLineCenter() - lineHeight / 2f;
    }

    private void drawThumb(Thumb thumb, Canvas canvas) {
        drawDrawableAt(thumb.getPosition(), thumbDrawable, canvas);
    }

    private float fractionToPixel(float value) {
        return value * getLineWidth();
    }

    private float getLineWidth() {
        // The track is the view width minus both side margins. It is zero or negative before
        // layout.
        return getWidth() - lineStart - lineEnd;
    }

    private float getLineHeight() {
        return lineHeight;
    }

    private Thumb getMinThumb() {
        // On equal steps the right thumb counts as the min and the left as the max. Both report
        // the same step, so the reported range is unchanged.
        return leftThumb.getStep() < rightThumb.getStep() ? leftThumb : rightThumb;
    }

    private Thumb getMaxThumb() {
        return leftThumb.getStep() < rightThumb.getStep() ? rightThumb : leftThumb;
    }

    private boolean isValidFraction(float v) {
        return v >= 0 && v <= 1;
    }

    public interface OnRangeChangeListener {
        void onRangeChanged(RangeSeekBar rangeSeekBar, int leftStep, int rightStep);
    }

    private class Thumb {
        private float position;
        private boolean pressed;

        public float getPosition() {
            return position;
        }

        public void setPosition(float position) {
            this.position = position;
        }

        public boolean isPressed() {
            return pressed;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        public int getStep() {
            // Rounds half up for positions in 0..1. With stepCount 5, position 0.55 gives
            // (int)(2.75 + 0.5) = 3.
            return (int) ((position * stepCount) + 0.5d);
        }

        public void setStep(int step) {
            this.position = (float) step / stepCount;
        }
    }
}
