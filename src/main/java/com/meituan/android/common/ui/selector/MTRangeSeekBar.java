/*
 * Draws a horizontal range picker: a row of text labels, a track below them and two thumbs, each
 * standing on an index into the label list. setItems stores the labels and the starting indices.
 * onDraw derives the step width from the current width, puts any unpressed thumb back on its
 * index, and draws labels, track and thumbs from top to bottom while moving contentTop down. A
 * touch on a thumb starts a drag. ACTION_MOVE moves that thumb within limits and rounds its index
 * to the nearest step. Release snaps it, saves the range into rangeHolder and tells the listener.
 */
package com.meituan.android.common.ui.selector;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.common.ui.R;

import java.util.ArrayList;
import java.util.List;

public class MTRangeSeekBar extends View {
    /**
     * Shared by the label drawing and by onMeasure, where its text size sets the height of the
     * label row.
     */
    private Paint paint;

    /**
     * Pixels a thumb's left edge can travel: the width minus both paddings minus one thumb width,
     * set in onDraw.
     */
    private float thumbTravel;
    /**
     * Pixels between neighbouring indices, thumbTravel / maxIndex. Example: width 500, no padding,
     * a 40 px thumb and five items give 460 / 4 = 115.
     */
    private float stepWidth;

    /**
     * Set by ACTION_DOWN on a thumb and cleared on ACTION_UP or CANCEL; MOVE events act only while
     * it is true.
     */
    private boolean dragging;
    /**
     * Running y used while drawing: onDraw resets it to the top padding and each draw step moves
     * it down. hitTestThumb reads the value left by the last draw.
     */
    private float contentTop;

    // 提示文案在最上面, 然后是一根线, 线下方是thumb
    // 整体高度就是 数字 高度 + 线的高度与图片的高度中的较大值
    private OnRangeChangListener rangeListener;
    /**
     * Called once per finished drag with both indices, even when they did not change; setItems
     * does not call it.
     */
    public interface OnRangeChangListener{
        void onRangeChanged(int leftIndex, int rightIndex);    }

    /**
     * The end initializer reads maxIndex when the holder is built in the constructor, where it is
     * still 0, so getRange gives {0, 0} until setItems runs.
     */
    public class RangeHolder {
        public int start = 0;
        public int end = maxIndex;
    }

    private RangeHolder rangeHolder;    // 用于存储当前的选择范围

    /**
     * Used as the default line height in dp and as the dp gap between the label row and the track.
     * Example: density 2 gives 8 px.
     */
    private static final int LINE_HEIGHT_SCALE = 4;
    private float lineHeight; // px value
    /**
     * Both colour strings go through Color.parseColor on every draw, so they must be in a form it
     * accepts, such as #RRGGBB.
     */
    private String defaultLineColor;
    private String selectedLineColor;

    /**
     * Must be a BitmapDrawable, because drawThumb casts it to draw its bitmap.
     */
    private Drawable thumbDrawable;

    private final Resources resources;
    private float density;
    private static final String DEFAULT_LINE_COLOR = "#EFEFEF";
    private static final String DEFAULT_SELECTED_COLOR = "#06C1AE";

    private Thumb leftThumb;
    private Thumb rightThumb;

    private List<String> items; // 每个指示点显示的文字
    private static final int MIN_STEP_COUNT = 10;
    private static final float HALF_STEP_RATIO = 0.5f;
    /**
     * Makes the first onDraw place both thumbs from their indices, even if one is pressed.
     */
    private boolean firstLayout = true;
    /**
     * Equals items.size() - 1 and is the divisor for stepWidth; setItems only sets it when there
     * are at least two items, so it is then at least 1.
     */
    private int maxIndex; // 最大允许设置的索引值

    public MTRangeSeekBar(final Context context) {
        this(context, null);
    }

    public MTRangeSeekBar(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTRangeSeekBar(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        dragging = false;
        contentTop = 0;

        resources = getResources();
        // 默认提供初始化值
        density = resources.getDisplayMetrics().density;
        // A 4 dp default in px, replaced by lineHeight from XML when that attribute is set.
        lineHeight = LINE_HEIGHT_SCALE * density;

        // 通过属性配置, 读取配置文件信息
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTRangeSeekBar, defStyleAttr, 0);
        lineHeight = a.getDimension(R.styleable.MTRangeSeekBar_lineHeight, lineHeight);
        defaultLineColor = a.getString(R.styleable.MTRangeSeekBar_colorLineDefault);
        selectedLineColor = a.getString(R.styleable.MTRangeSeekBar_colorLineSelected);
        // Falls back to the bundled thumb when drawableThumb is not given.
        thumbDrawable = loadDrawable(a, resources, R.styleable.MTRangeSeekBar_drawableThumb
                , R.drawable.commonui_range_seekbar_thumb);

        // 文字大小定制. drawTicks时
        float textDefSize = resources.getDimension(R.dimen.commonui_range_seek_bar_title_text_size);
        float textSize = a.getDimension(R.styleable.MTRangeSeekBar_android_textSize, textDefSize);
        a.recycle();

        // 最终属性
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // 默认值设定
        if (selectedLineColor == null) {
            // A missing colour attribute reads as null, so the defaults fill in here.
            selectedLineColor = DEFAULT_SELECTED_COLOR;
        }
        if (defaultLineColor == null) {
            defaultLineColor = DEFAULT_LINE_COLOR;
        }

        leftThumb = new Thumb();
        rightThumb = new Thumb();
        rangeHolder = new RangeHolder();
    }

    // 设置默认范围以及每个指示点的文字
    public void setItems(@IntRange(from = 0) int leftIndex, @IntRange(from = 1) int rightIndex
            , @Nullable ArrayList<String> items ) {
        // Fewer than two items leaves the view unchanged, since maxIndex 0 would make stepWidth a
        // division by zero.
        if (items == null || items.size() == 0 || items.size() == 1) {
            return;
        }
        dragging = true;
        this.items = items;
        maxIndex = this.items.size() - 1;

        // Example with five items (maxIndex 4): left 2 and right 9 keep left at 2 and clamp right
        // to 4, while left 4, or left 3 with right 3, resets left to 0.
        if (leftIndex >= maxIndex || leftIndex >= rightIndex) {
            leftThumb.setIndex(0);
        } else {
            leftThumb.setIndex(leftIndex);
        }
        if (rightIndex > maxIndex) {
            rightThumb.setIndex(maxIndex);
        } else {
            rightThumb.setIndex(rightIndex);
        }

        // stepWidth here is whatever the last onDraw left, which is 0 before the first draw, so
        // onDraw sets these positions again from the indices.
        leftThumb.setPosition(indexToX(leftThumb.getIndex()));
        rightThumb.setPosition(indexToX(rightThumb.getIndex()));
        rangeHolder.start = leftThumb.getIndex();
        rangeHolder.end = rightThumb.getIndex();

        invalidate();   // 重新刷新界面
    }

    public void setItems(@Nullable ArrayList<String> items) {
        // 少于2个则不需要拖动了
        if (items == null || items.size() == 0 || items.size() == 1) {
            return;
        }
        // 界面初始化
        dragging = true;
        this.items = items;
        maxIndex = items.size() - 1;

        leftThumb.setIndex(0);
        rightThumb.setIndex(this.items.size() - 1);
        leftThumb.setPosition(indexToX(leftThumb.getIndex()));
        rightThumb.setPosition(indexToX(rightThumb.getIndex()));
        rangeHolder.start = 0;
        rangeHolder.end = this.items.size() - 1;

        invalidate();   // 重新刷新界面
    }

    public void setOnRangeChangedListener(OnRangeChangListener listener) {
        rangeListener = listener;
    }

    // 获取当前 seekbar 范围, index值
    public int[] getRange() {
        // Returns a new array each call, holding the range as of the last release or setItems, not
        // the live position during a drag.
        int[] range = new int[2];
        range[0] = rangeHolder.start;
        range[1] = rangeHolder.end;
        return range;
    }


    private Drawable loadDrawable(TypedArray a, Resources resources
            , int styleId, int defResId) {
        Drawable drawable = a.getDrawable(styleId);
        // getDrawable gives null when the attribute is absent, which selects the default resource.
        if (drawable == null) {
            drawable = resources.getDrawable(defResId);
        }
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec in every mode, including AT_MOST and UNSPECIFIED.
        int mySelfWidth = MeasureSpec.getSize(widthMeasureSpec);

        int mySelfHeight;
        // 根据父控件传递来的模式计算高度

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // 取指定高度与thumb高度的较大值
            int heightTarget = MeasureSpec.getSize(heightMeasureSpec);
            // An exact height is raised to at least the thumb's height.
            int heightDefault = Math.max(heightTarget, thumbDrawable.getIntrinsicHeight());
            mySelfHeight = heightDefault;
        } else {
            // Sum of the top padding, the larger of line and thumb height, one text line, the 4 dp
            // gap, half a line and the bottom padding. Example: density 2, an 8 px line, a 40 px
            // thumb, 30 px text and no padding give 40 + 30 + 8 + 4 = 82.
            mySelfHeight = (int) (getPaddingTop()
                    + Math.max(lineHeight, thumbDrawable.getIntrinsicHeight())
                    + (paint.descent() - paint.ascent()) + LINE_HEIGHT_SCALE * density + lineHeight / 2
                    + getPaddingBottom());
        }
        setMeasuredDimension(mySelfWidth, mySelfHeight);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setItems has taken at least two items.
        if (items == null) {
            return;
        }

        // Recomputed on every draw, so a change of width moves the steps.
        thumbTravel = getWidth() - getPaddingLeft() - getPaddingRight()
                - thumbDrawable.getIntrinsicWidth();
        stepWidth = thumbTravel / maxIndex;

        // A thumb not being dragged goes back to its index position, which also corrects positions
        // set by setItems before stepWidth was known; a pressed thumb keeps its finger position.
        if (firstLayout || (!leftThumb.isPressed() && !rightThumb.isPressed())) {
            firstLayout = false;
            leftThumb.setPosition(indexToX(leftThumb.getIndex()));
            rightThumb.setPosition(indexToX(rightThumb.getIndex()));
        }

        // From here the order matters: the ticks, the track and the thumbs each move contentTop
        // down and draw below the step before.
        contentTop = getPaddingTop();

        // 绘制文字
        drawTicks(canvas, items);

        // 绘制线
        drawTrack(canvas);

        // draw left and right thumbs
        drawThumbs(canvas);
    }

    /**
     * items must be non-null here; onDraw draws nothing until setItems has given at least two items.
     */
    private void drawTicks(final Canvas canvas, final List<String> items) {

        paint.setTextAlign(Paint.Align.CENTER);
        // 文字基线位置: 加上文字高度
        contentTop += (paint.descent() - paint.ascent());

        // Each label is centred on the thumb centre for its index, so a thumb resting on a step
        // sits under that step's label.
        for (int i = 0; i < items.size(); i++) {
            float itemX = indexToCenterX(i);
            // thumb所在位置的文字与其他文字的颜色区分
            if (i == leftThumb.getIndex() || i == rightThumb.getIndex()) {
                paint.setColor(resources.getColor(R.color.commonui_tab_indicator_color));
            } else {
                paint.setColor(resources.getColor(R.color.commonui_unusable_color));
            }
            // contentTop is the text baseline here, one text height below the top padding.
            canvas.drawText(items.get(i), itemX, contentTop, paint);
        }
    }

    private void drawTrack(final Canvas canvas) {
        // 左边紧靠边界， 右边绝对相继位置
        float lineX1 = getPaddingLeft() + thumbDrawable.getIntrinsicWidth() / 2;
        // The track runs from the centre of index 0 to the centre of maxIndex. The half thumb
        // width is an integer division, so an odd width loses half a pixel.
        float lineX2 = lineX1 + thumbTravel;

        // Example with density 2: the track band starts 8 px below the label baseline.
        contentTop += LINE_HEIGHT_SCALE * density;
        // lineY is the vertical middle of the thumb band, measured from the new contentTop.
        int lineY = (int) (contentTop + thumbDrawable.getIntrinsicHeight() / 2);

        // draw background line
        Paint lineBgPaint = new Paint();
        lineBgPaint.setStrokeWidth(lineHeight);
        lineBgPaint.setAntiAlias(true);
        lineBgPaint.setStrokeCap(Paint.Cap.ROUND);  // 使当前线两端为圆角
        lineBgPaint.setColor(Color.parseColor(defaultLineColor));
        // The unselected colour fills from the track start to the left thumb centre and from the
        // right thumb centre to the track end; the selected colour then covers the part between
        // them.
        canvas.drawLine(lineX1, lineY, leftThumb.getPosition() + thumbDrawable.getIntrinsicWidth() / 2
                , lineY, lineBgPaint);
        canvas.drawLine(rightThumb.getPosition() + thumbDrawable.getIntrinsicWidth() / 2, lineY
                , lineX2, lineY, lineBgPaint);

        // draw color line
        lineBgPaint.setColor(Color.parseColor(selectedLineColor));
        canvas.drawLine(leftThumb.getPosition() + thumbDrawable.getIntrinsicWidth() / 2, lineY
                , rightThumb.getPosition() + thumbDrawable.getIntrinsicWidth() / 2, lineY, lineBgPaint);
    }

    private void drawThumbs(final Canvas canvas) {
        drawThumb(leftThumb.getPosition(), thumbDrawable, canvas);
        drawThumb(rightThumb.getPosition(), thumbDrawable, canvas);
    }

    private void drawThumb(final float xPos, final Drawable thumbDrawable, final Canvas canvas) {
        // A thumb is drawn by its left edge at position, from contentTop + lineHeight / 2
        // downwards, which is the band hitTestThumb tests.
        canvas.drawBitmap(((BitmapDrawable) thumbDrawable).getBitmap(), xPos
                , contentTop + lineHeight / 2 , null);
    }

    private float indexToX(int index) {
        // Left edge of the thumb for an index. Example: stepWidth 115 and no padding put index 2
        // at 230.
        return getPaddingLeft() + index * stepWidth;
    }

    private float indexToCenterX(int index) {
        // Centre for an index, the left edge plus half the thumb width: index 2 gives 250 with a
        // 40 px thumb.
        return getPaddingLeft() + index * stepWidth + thumbDrawable.getIntrinsicWidth() / 2;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Only a touch on a thumb starts a drag; hitTestThumb also marks which thumb is
                // pressed.
                dragging = hitTestThumb(event.getX(), event.getY());
                if (!dragging) {
                    // Returning false on DOWN means this view is not sent the rest of the gesture.
                    return false;
                }
                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // snapThumbs runs before releaseThumbs because it uses the pressed flag to
                    // pick the thumb.
                    snapThumbs();
                    releaseThumbs();
                    dragging = false;
                    invalidate();

                    // 保存当前range值, 再回调出去
                    rangeHolder.start = leftThumb.getIndex();
                    rangeHolder.end = rightThumb.getIndex();

                    if (rangeListener != null) {
                        rangeListener.onRangeChanged(leftThumb.getIndex(), rightThumb.getIndex());
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // 移动按下的thumb, 并根据position计算对应的index
                    setThumbPoi(event.getX());
                    invalidate();
                }
                break;

            default:
                break;
        }

        // All other events are reported as handled.
        return true;
    }

    private void setThumbPoi(final float xPos) {
        // The left thumb is tested first, and hitTestThumb presses at most one thumb, so only one
        // branch can move. A finger outside the allowed band leaves the thumb where it last was.
        if (leftThumb.isPressed() && canMoveThumb(0, rightThumb.getIndex(), xPos, true)) {
            // The thumb moves so its centre follows the finger, and its index becomes the nearest
            // step to the new left edge.
            leftThumb.setPosition(xPos - thumbDrawable.getIntrinsicWidth() / 2);
            leftThumb.setIndex(xToIndex(leftThumb.getPosition()));
        } else if (rightThumb.isPressed() && canMoveThumb(leftThumb.getIndex(), maxIndex, xPos, false)) {
            rightThumb.setPosition(xPos - thumbDrawable.getIntrinsicWidth() / 2);
            rightThumb.setIndex(xToIndex(rightThumb.getPosition()));
        }
    }

    private int xToIndex(float x) {
        float indexOffset = x - getPaddingLeft();
        // 检测当前位置 是否超过 了下一个间隔点的距离超过一半？
        int initailIndex = (int) (indexOffset / stepWidth);

        // Rounds to the nearest index, with an exact half rounding down. Example: stepWidth 115
        // and offset 180 give 1 with 65 over, which is more than 57.5, so the result is 2; offset
        // 172.5 stays at 1.
        if (indexOffset % stepWidth > stepWidth * HALF_STEP_RATIO) {
            return initailIndex + 1;
        } else {
            return initailIndex;
        }
    }

    private boolean canMoveThumb(int min, int max, float centerX, boolean isLeftThumb) {
        // 两个thumb之间要预留间距
        float roomSpace = Math.max(stepWidth * HALF_STEP_RATIO, thumbDrawable.getIntrinsicWidth());
        // roomSpace is the larger of half a step and one thumb width. Example: a step of 115 and a
        // thumb of 40 give 57.5, so with the right thumb on index 4 (centre 480) the left thumb
        // moves only while the finger is strictly between 20 and 422.5.
        if (isLeftThumb) {  // A | A B C D E
            return centerX > indexToCenterX(min) && centerX < indexToCenterX(max) - roomSpace;
        } else { // A B C D E | E
            // For the right thumb the gap is measured from the left thumb's index centre, not from
            // its dragged position.
            return centerX > indexToCenterX(min) + roomSpace && centerX < indexToCenterX(max);
        }
    }

    private void snapThumbs() {
        // Only the pressed thumb jumps to the left edge of its index; the other one already sits
        // there.
        if (leftThumb.isPressed()) {
            leftThumb.setPosition(indexToX(leftThumb.getIndex()));
        } else if (rightThumb.isPressed()) {
            rightThumb.setPosition(indexToX(rightThumb.getIndex()));
        }
    }

    private void releaseThumbs() {
        leftThumb.setPressed(false);
        rightThumb.setPressed(false);
    }

    private boolean hitTestThumb(float x, float y) {
        // thumb 所在的纵向范围
        float yTop = contentTop + lineHeight / 2;
        float yBottom = yTop + thumbDrawable.getIntrinsicHeight();
        if (y >= (yTop) && y <= yBottom) {
            // A hit is tested around each thumb's index centre, within half a thumb width. When
            // the two areas overlap, the left thumb wins.
            if (Math.abs(x - indexToCenterX(leftThumb.getIndex())) < thumbDrawable.getIntrinsicWidth()/2) {
                leftThumb.setPressed(true);
                return true;
            } else if (Math.abs(x - indexToCenterX(rightThumb.getIndex())) < thumbDrawable.getIntrinsicWidth()/2) {
                rightThumb.setPressed(true);
                return true;
            }
        }
        return false;
    }

    private class Thumb {
        /**
         * index is the step the thumb stands for; position is the x of its left edge in px and may
         * lie between steps during a drag.
         */
        private int index; // 指示顺序
        private float position; // 当前坐标
        private boolean pressed; // 是否按下

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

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
    }
}
