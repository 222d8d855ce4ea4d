/*
 * Draws a centred row of fixed-count input cells, with optional fixed text on the left and right,
 * and fills the cells from IME commits and hardware key events. The setters build the character
 * arrays and lazily create the paints. onMeasure sums the character widths, cell widths and
 * spacings into contentWidth, and onDraw centres that width and walks it left to right, saving
 * each cell's rectangle for touch hit testing. Entered characters land at cursorIndex in
 * inputChars, advance the cursor and report completion once no cell is empty; deleting clears the
 * current cell or steps back. Password input types or setMaskAll draw a dot instead of the
 * character, gated on a star bitmap decoded on a background executor.
 */
package com.meituan.android.yoda.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import androidx.annotation.Nullable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.BitmapUtil;
import com.meituan.android.yoda.util.MidDrawPainter;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

/**
 * 动态码输入控件(支持自定义长度)
 */
public class TextInputView extends BaseView {

    private static final String TAG = "TextInputView";
    /**
     * Text class with suggestions disabled; commitSequence compares inputType to exactly this
     * value, so any extra flag turns off its digit-or-"x" check.
     */
    public static final int INPUT_TYPE_IDENTITY = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    /**
     * Box style strokes a rounded rectangle per cell over an optional fill; underline style draws
     * only a bottom line, coloured by whether the cell is filled.
     */
    public static final int STYLE_BOX = 0;
    public static final int STYLE_UNDERLINE = 1;
    // 画笔配置属性
    private float charSpacing = 5;
    private float textSize = 21;
    /**
     * Font height from ViewUtil.getFontHeight, set once when the text paint is created and 0
     * before that; it places the side text baseline and sizes the cursor bar.
     */
    private float textBaseline = 0;
    private float groupSpacing = 10;
    private int cursorColor;
    private int emptyColor;
    private int filledColor;

    /**
     * Given in dp here and converted once in initView; setCellWidth stores its argument as pixels
     * without conversion, and loadMaskBitmap derives maskSize from it.
     */
    float cellWidth = 31;
    private float cellHeight = 43;
    private float cornerRadius = 4;
    private float strokeWidth = 1;
    /**
     * Starts as a dp value; initView converts it and adds the largest view padding, while
     * setStrokeWidth later resets it to twice the stroke width in pixels. onMeasure adds it on
     * both sides when the size is wrap-content.
     */
    private float padding = strokeWidth * 2;
    private float cursorWidth = 2;

    /**
     * Set by onMeasure and read by onDraw for horizontal centring; it stays 0 until a measure pass
     * finds something configured.
     */
    private float contentWidth = 0;
    private float contentHeight = 0;

    // 左边字符串和右边字符串
    private String leftText;
    private String rightText;
    /**
     * One string per UTF-16 char, so onMeasure and onDraw can measure and draw each character
     * separately with charSpacing between them.
     */
    private String[] leftChars;
    private String[] rightChars;

    // 标记圆的位置
    private RectF maskBounds = new RectF();
    // 星号图片
    volatile Bitmap maskBitmap;
    // 星号图片原大小
    Rect maskRect;
    // 星号图片显示大小
    float maskSize;
    // 是否正在加载图片
    volatile boolean maskLoading = false;
    // 加载图片线程
    private ExecutorService loadExecutor = Jarvis.newSingleThreadExecutor("yoda-loadResource");

    // 输入类型
    private int inputType = InputType.TYPE_CLASS_PHONE;
    // 显示风格
    private int styleMode = STYLE_BOX;

    // 是否全部显示星号
    private boolean allMasked = false;

    // 输入字符串
    private String[] inputChars;
    /**
     * Filled in by onDraw; until the first draw every entry is null, so selectCellAt matches no
     * cell.
     */
    private RectF[] cellRects;
    /**
     * Kept within 0 to length-1; after the last cell is filled the cursor stays on it instead of
     * moving past.
     */
    private int cursorIndex = 0;
    private TextPaint textPaint;
    private Paint framePaint, cursorPaint;
    private Paint fillPaint;
    private RectF roundRect;

    /**
     * Built on the first onDraw with half the view height at that moment and reused afterwards to
     * draw the entered characters.
     */
    private MidDrawPainter midPainter;

    // 聚焦标记
    boolean hasFocus = false;
    // 是否自动隐藏键盘
    private boolean autoHide = false;
    // 是否聚焦显示
    boolean focusOnShow = false;

    /**
     * Receives the raw text of each IME commit that passes the numeric filter; completeCallback
     * gets true when entry fills the row and false when a filled cell is cleared; finishCallback
     * runs on Enter only when the row is full.
     */
    private IEventParamCallback<String> inputCallback;
    private IEventParamCallback<Boolean> completeCallback;
    private IEventCallback finishCallback;

    /**
     * IME commits go through commitSequence, and key events sent by the IME go through
     * handleKeyEvent first, falling back to the default handling when it returns false.
     */
    private BaseInputConnection inputConnection = new BaseInputConnection(this, false) {
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return commitSequence(text);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return handleKeyEvent(event) || super.sendKeyEvent(event);
        }

    };
    /**
     * Incremented on each digit key press and decremented on each delete key press in
     * handleKeyEvent.
     */
    private int keyCount = 0;

    /**
     * On ACTION_DOWN, takes focus and then moves the cursor to the tapped cell; it returns true
     * only when a cell was hit, so every other touch goes on to normal click handling.
     */
    private View.OnTouchListener touchListener = (v, event) -> {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 聚焦
            requestFocus();
            return selectCellAt(event.getX(), event.getY());
        }
        return false;
    };
    /**
     * Gaining focus shows the keyboard only when requestFocusOnShow was called; losing focus
     * always hides it. The redraw at the end shows or removes the cursor.
     */
    private View.OnFocusChangeListener focusListener = (view, focused) -> {

        hasFocus = focused;
        if (hasFocus && focusOnShow) {
            showKeyboardDelayed();
        } else if (!hasFocus) {
            ViewUtil.hideKeyboard(TextInputView.this);
        }
        if (focused) {
            StatisticsModel.from(TextInputView.this).recordFocus();
        }

        invalidate();
    };


    /**
     * Skips readAttributes, so cursorColor and emptyColor keep their zero defaults and textSize
     * keeps its initial value.
     */
    public TextInputView(Context context) {
        super(context);
        initView();
    }

    /**
     * Delegates with the view's default style attribute, so a theme can supply the colours and
     * text size.
     */
    public TextInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.yodaTextInputViewStyle);
    }

    public TextInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * With a non-default global UI configuration, the two colours come from it and the XML colour
     * attributes are ignored; otherwise they come from the styled attributes, with colour
     * resources as fallbacks. The text size is always read from android:textSize, defaulting to
     * 21sp in pixels.
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        if (!UIConfigEntrance.getInstance().isDefaultStyle()) {
            cursorColor = UIConfigEntrance.getInstance().getPrimaryColor();
            emptyColor = UIConfigEntrance.getInstance().getFrameColor();
        } else {
            SafeTypedArray a =
                    SafeTypedArray.obtain(context,
                            attrs,
                            R.styleable.YodaBase,
                            defStyleAttr,
                            R.style.YodaBase_TextInputView);
            cursorColor =
                    a.getColor(R.styleable.YodaBase_yodaCursorColor, Utils.getColor(R.color.yoda_colorPrimary));
            emptyColor =
                    a.getColor(R.styleable.YodaBase_yodaFrameColor, Utils.getColor(R.color.yoda_default_frame_color));
            a.recycle();
        }

        SafeTypedArray b =
                SafeTypedArray.obtain(context,
                        attrs,
                        R.styleable.TextAppearance,
                        defStyleAttr,
                        R.style.YodaBase_TextInputView);
        textSize = b.getDimension(R.styleable.TextAppearance_android_textSize, Utils.sp2px(textSize));
        b.recycle();
    }

    /**
     * Must run exactly once per instance, because each call converts the dp fields to pixels
     * again. Focusable-in-touch-mode lets a tap take focus and bring up the IME.
     */
    private void initView() {
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(touchListener);
        setOnFocusChangeListener(focusListener);

        charSpacing = Utils.dp2px(charSpacing);
        groupSpacing = Utils.dp2px(groupSpacing);
        cellWidth = Utils.dp2px(cellWidth);
        cellHeight = Utils.dp2px(cellHeight);
        cornerRadius = Utils.dp2px(cornerRadius);
        strokeWidth = Utils.dp2px(strokeWidth);
        cursorWidth = Utils.dp2px(cursorWidth);
        // 保证四周的padding都一样大
        padding = Utils.dp2px(padding) + Math.max(getPaddingBottom(), Math.max(getPaddingTop(), Math.max(getPaddingLeft(), getPaddingRight())));
    }

    /**
     * 设置左边字符串
     *
     * @param text 字符串
     * @return self
     */
    public TextInputView setLeftText(String text) {
        // Null or empty text is ignored, keeping any earlier left text.
        if (TextUtils.isEmpty(text)) {
            return this;
        }
        leftText = text;
        char[] chars = text.toCharArray();
        leftChars = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            leftChars[i] = String.valueOf(chars[i]);
        }
        // Creates the text paint that onMeasure needs to measure these characters.
        initTextPaint();
        return this;
    }

    /**
     * 设置输入框数量
     *
     * @param length 输入框数量
     * @return self
     */
    public TextInputView setInputLength(int length) {
        // Non-positive lengths are ignored; a valid call discards any entered characters and saved
        // cell rectangles.
        if (length <= 0) {
            return this;
        }
        inputChars = new String[length];
        cellRects = new RectF[length];
        // Also creates the text and cursor paints, which onDraw uses for the cells.
        initFramePaint();
        return this;
    }

    /**
     * 设置右边的字符串
     *
     * @param text 字符串
     * @return self
     */
    public TextInputView setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }
        rightText = text;
        char[] chars = text.toCharArray();
        rightChars = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            rightChars[i] = String.valueOf(chars[i]);
        }
        initTextPaint();
        return this;
    }

    /**
     * 设置显示类型
     *
     * @param type InputType
     * @return this
     */
    public TextInputView setInputType(int type) {
        this.inputType = type;
        // Loading starts only when the new type is a password variation; switching to another type
        // keeps any loaded bitmap.
        if (isMaskMode()) {
            loadMaskBitmap();
        }
        return this;
    }

    /**
     * 设置输入风格
     *
     * @param style STYLE_BOX, STYLE_UNDERLINE
     * @return self
     */
    public TextInputView setStyle(int style) {
        this.styleMode = style;
        return this;
    }

    /**
     * 设置为全遮罩模式
     *
     * @return this
     */
    public TextInputView setMaskAll() {
        // Masks every filled cell whatever the input type, and starts the bitmap load that drawing
        // the mask waits for.
        this.allMasked = true;
        loadMaskBitmap();
        return this;
    }

    /**
     * 设置单元格高度
     *
     * @param height 高度
     * @return this
     */
    public TextInputView setCellHeight(float height) {
        // Takes pixels and affects the next measure; refresh() requests one.
        this.cellHeight = height;
        return this;
    }

    /**
     * 设置单元格宽度
     *
     * @param width 宽度
     * @return this
     */
    public TextInputView setCellWidth(float width) {
        this.cellWidth = width;
        return this;
    }

    /**
     * 设置单元格圆度
     *
     * @param radius 单元格圆度
     * @return this
     */
    public TextInputView setCornerRadius(float radius) {
        this.cornerRadius = radius;
        return this;
    }

    /**
     * 设置边框宽度
     *
     * @param width 边框宽度
     * @return this
     */
    public TextInputView setStrokeWidth(float width) {
        // Also replaces padding with twice the new width, so the view-padding share added in
        // initView is no longer included.
        this.strokeWidth = width;
        this.padding = strokeWidth * 2;
        initFramePaint();
        framePaint.setStrokeWidth(width);
        return this;
    }

    /**
     * 设置边框颜色
     *
     * @param color 边框颜色
     * @return this
     */
    public TextInputView setFrameColor(int color) {
        // In underline style, onDraw sets the frame paint colour per cell to emptyColor or
        // filledColor, so this colour lasts only in box style.
        initFramePaint();
        framePaint.setColor(color);
        return this;
    }

    /**
     * 设置已填写状态下划线颜色
     *
     * @param color 下划线颜色
     * @return this
     */
    public TextInputView setFilledColor(int color) {
        // Read only in underline style; until set it is 0, a fully transparent colour.
        this.filledColor = color;
        return this;
    }

    /**
     * 设置输入框背景颜色
     *
     * @param color 输入框背景颜色
     * @return this
     */
    public TextInputView setCellBackgroundColor(int color) {
        // A colour of 0 is ignored, so an existing fill cannot be cleared this way; the paint's
        // default fill style draws a solid background under the frame.
        if (color != 0) {
            if (fillPaint == null) {
                fillPaint = new Paint();
            }
            fillPaint.setColor(color);
        }
        return this;
    }

    /**
     * 设置输入框间距
     *
     * @param spacing 间距
     * @return this
     */
    public TextInputView setGroupSpacing(float spacing) {
        // Takes pixels; it is used between cells as well as between the text groups and the cells.
        this.groupSpacing = spacing;
        return this;
    }

    /**
     * 设置文字大小
     *
     * @param size 文字大小
     * @return this
     */
    public TextInputView setTextSize(float size) {
        // Changes the shared paint used for the side text and the mask dots, and by the painter
        // that onDraw builds for the entered characters; textBaseline is not recomputed here.
        initTextPaint();
        textPaint.setTextSize(size);
        return this;
    }

    /**
     * 请求刷新控件
     *
     * @return this
     */
    public TextInputView refresh() {
        // A new measure recomputes contentWidth from the current characters, cell size and
        // spacing.
        requestLayout();
        return this;
    }

    /**
     * 是否处于写满的状态
     *
     * @return 写满状态
     */
    public boolean isFull() {
        // With no cells configured there is nothing to fill, so the result is true.
        if (inputChars != null) {
            for (String inputChar : inputChars) {
                if (inputChar == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获得当前输入的全部字符
     *
     * @return 当前的字符串
     */
    public String getFullStr() {
        // Example: left "13", four filled cells "2468" and right "88" give "13246888"; call it
        // only once isFull() is true, since empty cells are null.
        StringBuilder builder = new StringBuilder();
        if (leftText != null) {
            builder.append(leftText);
        }
        if (inputChars != null) {
            for (String inputChar : inputChars) {
                builder.append(inputChar);
            }
        }
        if (rightText != null) {
            builder.append(rightText);
        }
        return builder.toString();
    }

    /**
     * 在显示时聚焦显示
     *
     * @return self
     */
    public TextInputView requestFocusOnShow() {
        // When the view is not focused yet, focusListener shows the keyboard on the next focus
        // gain instead.
        this.focusOnShow = true;
        if (isFocused()) {
            showKeyboardDelayed();
        }
        return this;
    }

    /**
     * 在输入完成后自动隐藏
     *
     * @param hide 是否隐藏
     * @return self
     */
    public TextInputView setAutoHide(boolean hide) {
        this.autoHide = hide;
        return this;
    }

    public TextInputView setInputCallback(IEventParamCallback<String> callback) {
        this.inputCallback = callback;
        return this;
    }

    public TextInputView setCompleteCallback(IEventParamCallback<Boolean> callback) {
        this.completeCallback = callback;
        return this;
    }

    public TextInputView setFinishCallback(IEventCallback callback) {
        this.finishCallback = callback;
        return this;
    }

    /**
     * Resets only the cells and the cursor; no completion callback fires.
     */
    public TextInputView clear() {
        if (inputChars != null) {
            for (int i=0; i < inputChars.length; i++) {
                inputChars[i] = null;
            }
            cursorIndex = 0;
            invalidate();
        }
        return this;
    }

    /**
     * 动态隐藏软键盘
     */
    public void finishInput() {
        ViewUtil.hideKeyboard(this);
        inputConnection.finishComposingText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With nothing configured, super.onMeasure receives specs built directly from contentWidth
        // and cellHeight.
        if (leftChars == null && inputChars == null && rightChars == null) {
            super.onMeasure((int) (contentWidth + 0.5), (int) (cellHeight + 0.5));
        } else {
            // 计算左边宽度
            contentWidth = 0;
            if (leftChars != null) {
                for (String leftChar : leftChars) {
                    // Measures one character at a time so the width matches the per-character
                    // drawing in onDraw.
                    contentWidth += textPaint.measureText(leftChar, 0, 1);
                }
                contentWidth += charSpacing * (leftChars.length - 1);
            }

            // 计算输入框宽度
            if (inputChars != null) {
                // Example at density 1 with 6 cells: 6*31 + 5*10 = 236 px.
                contentWidth += cellWidth * inputChars.length + groupSpacing * (inputChars.length - 1);
            }

            // 计算右边宽度
            if (rightChars != null) {
                for (String rightChar : rightChars) {
                    contentWidth += textPaint.measureText(rightChar, 0, 1);
                }
                contentWidth += charSpacing * (rightChars.length - 1);
            }

            // 计算组间距
            if (leftChars != null && inputChars != null) {
                // One groupSpacing separates each adjacent pair of present sections.
                contentWidth += groupSpacing;
            }

            if (inputChars != null && rightChars != null) {
                contentWidth += groupSpacing;
            }

            // 考虑边距
            contentWidth += getPaddingLeft() + getPaddingRight();

            // 计算整体高度
            contentHeight = cellHeight + getPaddingBottom() + getPaddingTop();

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int measureWidth;
            // Example: contentWidth 236 and padding 2 give (int)(236 + 0.5 + 4) = 240; exact specs
            // use the given size, and onDraw centres the content within it.
            if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
                measureWidth = (int) (contentWidth + 0.5 + padding * 2);
            } else {
                measureWidth = widthSize;
            }

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int measureHeight;
            if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
                measureHeight = (int) (contentHeight + 0.5 + padding * 2);
            } else {
                measureHeight = heightSize;
            }

            setMeasuredDimension(measureWidth, measureHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // textY puts the side-text baseline half a font height below the view's vertical centre.
        float startX = (getWidth() - contentWidth) / 2;
        float textY = (getHeight() + textBaseline) / 2;
        float cellY = (getHeight() - contentHeight) / 2;

        // draw left text
        if (leftChars != null) {
            for (int i = 0; i < leftChars.length; i++) {
                // Spacing goes only between characters, matching the (n - 1) term in onMeasure.
                if (i != 0) {
                    startX += charSpacing;
                }
                float width = textPaint.measureText(leftChars[i]);
                // The text paint is centre-aligned, so x is the character's centre.
                canvas.drawText(leftChars[i], startX + width / 2, textY, textPaint);
                startX += width;
            }
        }

        // add group spacing
        if (leftChars != null && inputChars != null) {
            startX += groupSpacing;
        }

        if (midPainter == null && textPaint != null) {
            midPainter = new MidDrawPainter(textPaint, getHeight() / 2);
        }

        // draw input chars
        if (inputChars != null) {
            for (int i = 0; i < inputChars.length; i++) {
                if (i != 0) {
                    startX += groupSpacing;
                }
                // Updated on every draw so hit testing follows the latest layout.
                if (cellRects[i] == null) {
                    cellRects[i] = new RectF(startX, cellY, startX + cellWidth, cellY + cellHeight);
                } else {
                    cellRects[i].set(startX, cellY, startX + cellWidth, cellY + cellHeight);
                }

                // draw border
                if (styleMode == STYLE_BOX) {
                    // The float-coordinate drawRoundRect overload needs API 21; older devices use
                    // the RectF overload. The fill is drawn before the frame so the outline stays
                    // on top.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (fillPaint != null) {
                            canvas.drawRoundRect(startX, cellY, startX + cellWidth, cellY + cellHeight, cornerRadius, cornerRadius, fillPaint);
                        }
                        canvas.drawRoundRect(startX, cellY, startX + cellWidth, cellY + cellHeight, cornerRadius, cornerRadius, framePaint);
                    } else {
                        if (roundRect == null) {
                            roundRect = new RectF();
                        }
                        roundRect.set(startX, cellY, startX + cellWidth, cellY + cellHeight);
                        if (fillPaint != null) {
                            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, fillPaint);
                        }
                        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, framePaint);
                    }
                } else if (styleMode == STYLE_UNDERLINE && framePaint != null) {
                    if (inputChars[i] == null) {
                        framePaint.setColor(emptyColor);
                    } else {
                        framePaint.setColor(filledColor);
                    }
                    canvas.drawLine(startX, cellY + cellHeight, startX + cellWidth, cellY + cellHeight, framePaint);
                }

                // draw text
                if (inputChars[i] != null) {
                    // A dot of radius 12 px, drawn with the text paint, centred on the cell
                    // horizontally and on the view vertically; nothing is drawn until the bitmap
                    // has loaded.
                    if (isMaskMode()) {
                        if (maskBitmap != null) {
                            maskBounds.set(
                                    (cellWidth - maskSize) / 2 + startX, (getHeight() - maskSize) / 2,
                                    (cellWidth + maskSize) / 2 + startX, (getHeight() + maskSize) / 2);
                            float maskWidth = maskBounds.right - maskBounds.left;
                            float maskHeight = maskBounds.bottom - maskBounds.top;

                            canvas.drawCircle(maskBounds.left + maskWidth / 2, maskBounds.top + maskHeight / 2, 12, textPaint);
                        }
                    } else {
                        // draw target input text
                        midPainter.drawText(inputChars[i], startX + cellWidth / 2,canvas);
                    }
                }

                // draw cursor
                if (hasFocus && cursorIndex == i) {
                    if (inputChars[i] == null) {
                        float left = startX + cellWidth / 2 - cursorWidth / 2;
                        float top = (getHeight() - textBaseline) / 2 - 10;
                        float right = startX + cellWidth / 2 + cursorWidth / 2;
                        float bottom = (getHeight() + textBaseline) / 2 + 10;
                        canvas.drawRect(left, top, right, bottom, cursorPaint);
                    } else {
                        float left = startX + cellWidth - (cursorWidth * 2) - cursorWidth / 2;
                        float top = (getHeight() - textBaseline) / 2 - 10;
                        float right = startX + cellWidth - (cursorWidth * 2) + cursorWidth / 2;
                        float bottom = (getHeight() + textBaseline) / 2 + 10;
                        canvas.drawRect(left, top, right, bottom, cursorPaint);
                    }
                }

                startX += cellWidth;
            }
        }

        // draw right text
        if (rightChars != null && inputChars != null) {
            startX += groupSpacing;
        }
        if (rightChars != null) {
            for (int i = 0; i < rightChars.length; i++) {
                if (i != 0) {
                    startX += charSpacing;
                }
                float width = textPaint.measureText(rightChars[i]);
                canvas.drawText(rightChars[i], startX + width / 2, textY, textPaint);
                startX += width;
            }
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true lets the IME attach to this view through onCreateInputConnection.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hardware keys reach handleKeyEvent first; unhandled ones fall back to the default
        // dispatch.
        return handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // No extract UI keeps the IME from covering the screen with a full-screen editor.
        editorInfo.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        editorInfo.inputType = inputType;
        return inputConnection;
    }

    /**
     * 处理按键回调
     *
     * @param keyEvent 按键事件
     * @return 输入成功
     */
    private boolean handleKeyEvent(KeyEvent keyEvent) {
        // Only ACTION_DOWN is handled; key-up events and unlisted keys return false for default
        // handling. Digit keys go straight to inputChar, bypassing commitSequence's filters and
        // inputCallback.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_0 ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_1 ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_2 ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_3 ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_4 ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_5 ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_6 ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_7 ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_8 ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_9) {
                keyCount++;
            }
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_0) {
                return inputChar(String.valueOf(0));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_1) {
                return inputChar(String.valueOf(1));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_2) {
                return inputChar(String.valueOf(2));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_3) {
                return inputChar(String.valueOf(3));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_4) {
                return inputChar(String.valueOf(4));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_5) {
                return inputChar(String.valueOf(5));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_6) {
                return inputChar(String.valueOf(6));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_7) {
                return inputChar(String.valueOf(7));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_8) {
                return inputChar(String.valueOf(8));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_9) {
                return inputChar(String.valueOf(9));
            }
            // 删除字符
            else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                keyCount--;
                return deleteChar();
            }
            // 右移光标
            else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // The cursor stops at the last cell; the key is consumed either way.
                if (cursorIndex != inputChars.length - 1) {
                    cursorIndex++;
                    invalidate();
                }
                return true;
            }
            // 左移光标
            else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (cursorIndex != 0) {
                    cursorIndex--;
                    invalidate();
                }
                return true;
            }
            // enter键按下
            else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                // Enter is always consumed, but finishCallback runs only when every cell is
                // filled.
                if (isFull() && finishCallback != null) {
                finishCallback.onEvent();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * 输入字符串或者多个字符字符串（复制粘贴+透传）接口+过滤
     */
    private boolean commitSequence(CharSequence text) {

        // The trimmed text must fit the cells from the cursor on. Example: 6 cells with the cursor
        // at 2 accept at most 4 characters; a 5-character paste is rejected entirely, and so is
        // whitespace-only text.
        String value = text.toString().trim();
        // 无字符或多个字符(= 实际输入)
        if (inputChars == null || (value.length() < 1) || value.length() > inputChars.length - cursorIndex) {
            return false;
        }

        // 数字或电话键盘无效字符过滤
        if((inputType == InputType.TYPE_CLASS_PHONE || inputType == InputType.TYPE_CLASS_NUMBER) && !Utils.isNumeric((CharSequence) value)) {
            return false;
        }

        // The callback receives the untrimmed text, and fires before the identity check, which can
        // still reject it.
        String oldValue = text.toString();

        if(inputCallback != null) {
        inputCallback.onEventParam(oldValue);
        }

        // 身份证
        if(inputType == INPUT_TYPE_IDENTITY) {
            if(!Utils.isNumeric((CharSequence) value) && !value.equals("x")) {
                return false;
            }
        }

        // 单个字符或多个字符
        if (text.length() == 1) {
            return inputChar(value);
        } else {
            String[] chars = new String[value.length()];
            for (int i = 0; i < value.length(); i++) {
                chars[i] = String.valueOf(value.charAt(i));
            }
            return fillChars(chars);
        }
    }

    /**
     * 输入当前字符
     *
     * @param character 输入字符
     * @return 是否成功输入
     */
    private boolean inputChar(String character) {
        // Without cells, input is consumed but not stored.
        if (inputChars == null) {
            return true;
        }
        // Overwrites the cell at the cursor. Completion fires on every store while the row is
        // full, so overwriting the last cell reports true again.
        inputChars[cursorIndex] = character;
        if (cursorIndex != inputChars.length - 1) {
            cursorIndex++;
        }

        invalidate();

        if (completeCallback != null && isFull()) {
            if (autoHide) {
                ViewUtil.hideKeyboard(this);
            }
            completeCallback.onEventParam(true);
        }

        return true;
    }

    private boolean fillChars(String[] characters) {
        int startIndex = cursorIndex;
        // Copies characters from the cursor until they or the cells run out. Example: 6 cells,
        // cursor 1, "234" fill cells 1 to 3 and leave the cursor at 4.
        for (int i = cursorIndex; i < inputChars.length; i++) {
            if (i - startIndex > characters.length - 1) {
                break;
            }
            inputChars[i] = characters[i - startIndex];

            if (i != inputChars.length - 1) {
                cursorIndex = i + 1;
            }

            // Checked after each stored character, so once the row is full every further character
            // in the same paste fires the callback again.
            if (completeCallback != null && isFull()) {
                if (autoHide) {
                    ViewUtil.hideKeyboard(this);
                }
                completeCallback.onEventParam(true);
            }
        }
        invalidate();
        return true;
    }

    /**
     * 删除当前选中的字符
     *
     * @return 是否成功删除
     */
    private boolean deleteChar() {
        // A filled cell is cleared in place and false is reported; an empty cell moves the cursor
        // back and clears the previous cell silently. Example: "12__" with the cursor at 2 clears
        // cell 1 and leaves the cursor there.
        if (inputChars[cursorIndex] != null) {
            inputChars[cursorIndex] = null;
            if (completeCallback != null) {
                completeCallback.onEventParam(false);
            }
            invalidate();
        } else if (cursorIndex > 0) {
            inputChars[--cursorIndex] = null;
            invalidate();
        }
        return true;
    }

    /**
     * 选择某个输入单元格
     *
     * @param x 当前位置x
     * @param y 当前位置y
     * @return 选择是否有效
     */
    final boolean selectCellAt(float x, float y) {
        // Bounds are inclusive; the keyboard is shown on any hit, even when the cursor is already
        // on that cell.
        boolean valid = false;
        if (cellRects != null) {
            for (int i = 0; i < cellRects.length; i++) {
                if (cellRects[i] == null) {
                    continue;
                }
                RectF rect = cellRects[i];
                // 找到对应的矩形
                if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                    valid = true;
                    if (cursorIndex != i) {
                        cursorIndex = i;
                        invalidate();
                    }
                    ViewUtil.showKeyboard(this);
                    break;
                }
            }
        }
        return valid;
    }

    /**
     * 初始化文字画笔
     */
    private void initTextPaint() {
        // Created only once, so textSize and textBaseline are taken from the first call;
        // setTextSize changes the size directly afterwards.
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(Color.BLACK);
            textPaint.setDither(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);

            textBaseline = ViewUtil.getFontHeight(textPaint);
        }
    }

    /**
     * 初始化边框画笔
     */
    private void initFramePaint() {
        // Takes emptyColor as its colour at creation time.
        if (framePaint == null) {
            framePaint = new Paint();
            framePaint.setColor(emptyColor);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(strokeWidth);
            framePaint.setDither(true);
            framePaint.setAntiAlias(true);
        }
        initTextPaint();
        initCursorPaint();
    }


    /**
     * 初始化光标画笔
     */
    private void initCursorPaint() {
        // Uses cursorColor as read in readAttributes; it stays 0 for the single-argument
        // constructor.
        if (cursorPaint == null) {
            cursorPaint = new Paint();
            cursorPaint.setColor(cursorColor);
            cursorPaint.setStyle(Paint.Style.FILL);
            cursorPaint.setDither(true);
            cursorPaint.setStrokeCap(Paint.Cap.SQUARE);
            cursorPaint.setAntiAlias(true);
        }
    }

    /**
     * 加载星号图片
     */
    private void loadMaskBitmap() {
        // The worker decodes the star drawable and tints it with the global primary colour;
        // maskSize uses cellWidth at load time, and onDraw picks up the result on its next pass.
        if (maskBitmap == null && !maskLoading) {
            synchronized (this) {
                if (maskBitmap == null && !maskLoading) {
                    maskLoading = true;
                    loadExecutor.execute(() -> {
                        maskBitmap = BitmapUtil.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yoda_pwd_star),
                                UIConfigEntrance.getInstance().getPrimaryColor());
                        if (maskBitmap != null) {
                            maskRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                        }
                        maskSize = cellWidth / 4;
                        maskLoading = false;
                    });
                }
            }
        }
    }

    /**
     * The password variation is matched alone or combined with its text or number class.
     */
    private boolean isMaskMode() {
        // Class 0 also counts, so a bare password variation matches. The two variations are
        // checked separately, so the text password variation combined with the number class does
        // not match; the default phone class matches only when allMasked is set.
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return allMasked
                || ((inputClass == 0 || inputClass == InputType.TYPE_CLASS_TEXT)
                && variation == InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || ((inputClass == 0 || inputClass == InputType.TYPE_CLASS_NUMBER)
                && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * 展示软键盘
     */
    final void showKeyboardDelayed() {
        // Runs 200 ms later on the view's thread, and shows the keyboard even if focus was lost in
        // the meantime.
        postDelayed(() -> ViewUtil.showKeyboard(TextInputView.this), 200);
    }
}
