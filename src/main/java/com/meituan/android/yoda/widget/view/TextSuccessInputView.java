/*
 * Draws a one-line code entry by hand: optional fixed prefix characters, a rounded frame holding a
 * set number of input cells, and optional fixed suffix characters. Hardware keys and characters
 * the soft keyboard commits through a private input connection both reach insertText and
 * deleteBeforeCursor. Those two methods keep the filled cells packed from the left and track them
 * with filledCount and cursorIndex. onMeasure fixes sizes and may shrink them once to fit the
 * screen, and onDraw centres the content and rebuilds the tap areas that selectCellAt reads. While
 * focused, onDraw keeps invalidating itself so the cursor blinks. In mask mode it draws a tinted
 * star bitmap, decoded on a background executor, in place of each entered character.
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
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.BitmapUtil;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;

/**
 * Every constructor path ends in initView, which wires the touch and focus listeners and converts
 * the dp-based sizes to pixels.
 */
public class TextSuccessInputView extends BaseView {
    private static final String TAG = "TextSuccessInputView";
    /**
     * A single-thread executor used only by loadStarBitmap, so the star decode runs off the UI
     * thread.
     */
    private ExecutorService loadExecutor = Jarvis.newSingleThreadExecutor("yoda-loadResource");
    private TextPaint textPaint;
    private int cursorColor;
    private Paint cursorPaint;
    /**
     * Given in dp and converted in initView. Besides separating prefix and suffix characters, it
     * is also the padding between the frame edge and the first and last cells.
     */
    private float charSpacing = 6;
    /**
     * A dp floor, converted with dp2px each time it is applied while onMeasure scales sizes down.
     */
    private float minCharSpacing = 3;
    /**
     * Given in sp; loadStyleAttrs converts it to pixels before initTextPaint applies it.
     */
    private float textSize = 25;
    private float minTextSize = 16;
    /**
     * Display width in pixels, read once in initView. onMeasure compares the measured width
     * against it.
     */
    private float screenWidth = 0;
    /**
     * Pixels the cursor extends above and below the font height. It is not converted from dp.
     */
    private int cursorPadding = 10;
    /**
     * Font height of textPaint, used for the cursor length and as the lower bound on a scaled
     * boxHeight.
     */
    private float textOffset = 0;
    private float groupGap = 10;
    private float boxWidth = 28;
    private float boxHeight = 41;
    private float boxRadius = 4;
    private float strokeWidth = 1;
    /**
     * Starts as 2 × strokeWidth while strokeWidth is still the dp value 1. initView then converts
     * it and adds the largest view padding, and it is added on each side in wrap-content
     * measurement.
     */
    private float boxPadding = 2 * strokeWidth;
    private float cursorWidth = 2;
    /**
     * Both are computed in onMeasure and used by onDraw to centre the content inside the view.
     */
    private float contentWidth = 0;
    private float contentHeight = 0;
    /**
     * The whole prefix is kept for getFullStr, and leftChars holds it split into one-character
     * strings for measuring and drawing.
     */
    private String prefixText;
    private String[] leftChars;
    /**
     * One entry per cell; null means empty. Filled entries stay packed at the front, so indices
     * below filledCount are non-null.
     */
    private String[] inputChars;
    private String[] rightChars;
    private String suffixText;
    private int frameColor;
    private Paint framePaint;
    private IEventParamCallback<String> textCallback;
    private IEventParamCallback<Boolean> stateCallback;
    private IEventCallback submitCallback;
    /**
     * Holds inputCount + 1 tap areas. Entry i places the cursor at position i, that is, before
     * cell i, or after the last cell when i equals the cell count.
     */
    private RectF[] boxRects;
    private RectF starDrawRect = new RectF();
    private int filledCount;
    private int inputType = InputType.TYPE_CLASS_PHONE;
    private boolean maskAlways = false;
    /**
     * A position between cells, from 0 to inputChars.length. The insert and delete paths clamp it
     * to filledCount before editing.
     */
    private int cursorIndex = 0;
    /**
     * Mirrors view focus and drives the blinking cursor. insertText also clears it when it hides
     * the keyboard automatically.
     */
    boolean focused = false;
    private boolean autoHideKeyboard = false;
    /**
     * Set by showKeyboard so the focus listener shows the keyboard whenever focus is gained later.
     */
    boolean pendingShow = false;
    /**
     * Zero means the view has not been scaled yet. The first measure pass that overflows the
     * screen sets it, and scaling never runs again after that.
     */
    private float scaleRatio = 0;
    /**
     * Written on the loader thread and read in onDraw. It is volatile so the UI thread sees the
     * finished bitmap.
     */
    volatile Bitmap starBitmap;
    Rect bitmapBounds;
    /**
     * A quarter of boxWidth, taken when the loader task runs.
     */
    float starSize;
    volatile boolean starLoading = false;
    /**
     * commitText sends soft-keyboard characters to insertText. sendKeyEvent tries the same key
     * handling as hardware keys first and passes any unhandled key to the default behaviour.
     */
    private BaseInputConnection inputConnection = new BaseInputConnection(this, false) {
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return insertText(text);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return handleKeyEvent(event) || super.sendKeyEvent(event);
        }
    };

    public TextSuccessInputView(Context context) {
        super(context);
        initView();
    }

    public TextSuccessInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The style attributes must be read before initView, because initTextPaint applies
        // textSize and loadStyleAttrs converts it from sp to pixels.
        loadStyleAttrs(context, attrs, defStyleAttr);
        initView();
    }

    public TextSuccessInputView(Context context, @Nullable AttributeSet attrs) {
        // The default style attribute lets a theme supply the cursor and frame colours.
        this(context, attrs, R.attr.yodaTextInputViewStyle);
    }

    private void loadStyleAttrs(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // In default style the colours come from XML or the theme, with resource colours as
        // fallback. Otherwise the UI config's primary and frame colours are used and XML is
        // ignored.
        if (UIConfigEntrance.getInstance().isDefaultStyle()) {
            SafeTypedArray a = SafeTypedArray.obtain(context, attrs, R.styleable.YodaBase, defStyleAttr,
                    R.style.YodaBase_TextInputView);
            cursorColor = a.getColor(R.styleable.YodaBase_yodaCursorColor,
                    Utils.getColor(R.color.yoda_default_cursor_color));
            frameColor = a.getColor(R.styleable.YodaBase_yodaFrameColor,
                    Utils.getColor(R.color.yoda_default_frame_color));
            a.recycle();
        } else {
            cursorColor = UIConfigEntrance.getInstance().getPrimaryColor();
            frameColor = UIConfigEntrance.getInstance().getFrameColor();
        }
        // The conversion happens here, so textPaint is created with a pixel size.
        textSize = Utils.sp2px(textSize);
    }

    private void initView() {
        // This is the reference time for the blink phase in onDraw. Taps and gaining focus reset
        // it.
        blinkStartTime = System.currentTimeMillis();
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(touchListener);
        setOnFocusChangeListener(focusListener);
        // These fields hold dp values until here. After this in-place conversion they are pixels
        // everywhere else, including in onMeasure's scaling.
        charSpacing = Utils.dp2px(charSpacing);
        groupGap = Utils.dp2px(groupGap);
        boxWidth = Utils.dp2px(boxWidth);
        boxHeight = Utils.dp2px(boxHeight);
        boxRadius = Utils.dp2px(boxRadius);
        strokeWidth = Utils.dp2px(strokeWidth);
        cursorWidth = Utils.dp2px(cursorWidth);
        // For example, at density 3 with 12 px of the largest padding, 2 dp becomes 6 px and
        // boxPadding becomes 18.
        boxPadding = Utils.dp2px(boxPadding) + Math.max(getPaddingBottom(),
                Math.max(getPaddingTop(), Math.max(getPaddingLeft(), getPaddingRight())));
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            screenWidth = wm.getDefaultDisplay().getWidth();
        }
        initTextPaint();
    }

    /**
     * A null or empty prefix is ignored and any earlier prefix stays. Characters are split per
     * UTF-16 unit. Nothing here requests layout; callers use relayout.
     */
    public TextSuccessInputView setPrefixText(String prefixText) {
        if (TextUtils.isEmpty(prefixText)) {
            return this;
        }
        this.prefixText = prefixText;
        char[] leftCharArray = prefixText.toCharArray();
        leftChars = new String[leftCharArray.length];
        for (int i = 0; i < leftCharArray.length; i++) {
            leftChars[i] = String.valueOf(leftCharArray[i]);
        }
        initTextPaint();
        return this;
    }

    /**
     * A zero or negative count is ignored. A new empty array replaces any earlier cells. boxRects
     * gets one extra slot for the cursor position after the last cell. initFramePaint also creates
     * the text and cursor paints.
     */
    public TextSuccessInputView setInputCount(int inputCount) {
        if (inputCount <= 0) {
            return this;
        }
        inputChars = new String[inputCount];
        boxRects = new RectF[inputCount + 1];
        if (framePaint == null) {
            initFramePaint();
        }
        return this;
    }

    public TextSuccessInputView setSuffixText(String suffixText) {
        if (TextUtils.isEmpty(suffixText)) {
            return this;
        }
        this.suffixText = suffixText;
        char[] rightCharArray = suffixText.toCharArray();
        rightChars = new String[rightCharArray.length];
        for (int i = 0; i < rightCharArray.length; i++) {
            rightChars[i] = String.valueOf(rightCharArray[i]);
        }
        initTextPaint();
        return this;
    }

    /**
     * The type is handed to the IME in onCreateInputConnection and drives the numeric filter in
     * insertText. A password variation starts loading the star bitmap.
     */
    public TextSuccessInputView setInputType(int type) {
        this.inputType = type;
        if (isMaskMode()) {
            loadStarBitmap();
        }
        return this;
    }

    public TextSuccessInputView setTextCallback(IEventParamCallback<String> callback) {
        this.textCallback = callback;
        return this;
    }

    /**
     * Forces mask mode whatever the input type is.
     */
    public TextSuccessInputView enableMask() {
        maskAlways = true;
        loadStarBitmap();
        return this;
    }

    /**
     * The setters do not request layout themselves, so this is the way to re-run onMeasure after
     * configuring.
     */
    public TextSuccessInputView relayout() {
        requestLayout();
        return this;
    }

    /**
     * Returns true when every cell holds a character. It also returns true when no cells were ever
     * set up.
     */
    public boolean isFilled() {
        if (inputChars != null) {
            for (String str : inputChars) {
                if (str == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Joins the prefix, the cells and the suffix. It uses the full prefixText and suffixText, not
     * the arrays that onMeasure may have truncated for display.
     */
    public String getFullStr() {
        StringBuilder sb = new StringBuilder();
        if (prefixText != null) {
            sb.append(prefixText);
        }
        if (inputChars != null) {
            for (String str : inputChars) {
                sb.append(str);
            }
        }
        if (suffixText != null) {
            sb.append(suffixText);
        }
        return sb.toString();
    }

    /**
     * pendingShow stays set, so the focus listener also shows the keyboard on every later focus
     * gain. If the view is already focused, the keyboard is shown now.
     */
    public TextSuccessInputView showKeyboard() {
        pendingShow = true;
        if (isFocused()) {
            postShowKeyboard();
        }
        return this;
    }

    /**
     * This only takes effect in insertText, and only when a state callback is set.
     */
    public TextSuccessInputView setAutoHideKeyboard(boolean auto) {
        autoHideKeyboard = auto;
        return this;
    }

    /**
     * insertText calls it with true when the cells become full. deleteBeforeCursor calls it with
     * false on every deletion that removes a character.
     */
    public TextSuccessInputView setStateCallback(IEventParamCallback<Boolean> callback) {
        this.stateCallback = callback;
        return this;
    }

    /**
     * handleKeyEvent fires it on Enter, but only when all cells are filled.
     */
    public TextSuccessInputView setSubmitCallback(IEventCallback callback) {
        this.submitCallback = callback;
        return this;
    }

    /**
     * Empties every cell and puts the cursor at the start. No state callback is fired.
     */
    public TextSuccessInputView clearInput() {
        if (inputChars == null) {
            return this;
        }
        for (int i = 0; i < inputChars.length; i++) {
            inputChars[i] = null;
        }
        filledCount = 0;
        cursorIndex = 0;
        invalidate();
        return this;
    }

    public void hideKeyboard() {
        ViewUtil.hideKeyboard(this);
        // Also ends any composing span the IME holds on the connection.
        inputConnection.finishComposingText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // There is nothing to lay out, so the default measurement runs with the stored content
        // width and box height.
        if (leftChars == null && inputChars == null && rightChars == null) {
            super.onMeasure((int) (contentWidth + 0.5), (int) (boxHeight + 0.5));
            return;
        }
        contentWidth = 0;
        if (leftChars != null) {
            // A prefix of 20 or more characters is cut to 20, and the last three become dots. A
            // 25-character prefix, for example, shows its first 17 characters and then "...". This
            // replaces leftChars for good.
            if (leftChars.length >= 20) {
                leftChars = Arrays.copyOf(leftChars, 20);
                leftChars[17] = ".";
                leftChars[18] = ".";
                leftChars[19] = ".";
            }
            for (String leftChar : leftChars) {
                contentWidth += textPaint.measureText(leftChar, 0, 1);
            }
            // n characters have n − 1 gaps between them.
            contentWidth += (leftChars.length - 1) * charSpacing;
        }
        if (inputChars != null) {
            // The cells plus a group gap on each side make up the measured width of the frame.
            contentWidth += inputChars.length * boxWidth + 2 * groupGap;
        }
        if (rightChars != null) {
            if (rightChars.length >= 20) {
                rightChars = Arrays.copyOf(rightChars, 20);
                rightChars[17] = ".";
                rightChars[18] = ".";
                rightChars[19] = ".";
            }
            for (String rightChar : rightChars) {
                contentWidth += textPaint.measureText(rightChar, 0, 1);
            }
            contentWidth += (rightChars.length - 1) * charSpacing;
        }
        // Adds the gap between the prefix and the frame, and below that the gap between the frame
        // and the suffix.
        if (inputChars != null && leftChars != null) {
            contentWidth += groupGap;
        }
        if (inputChars != null && rightChars != null) {
            contentWidth += groupGap;
        }
        contentWidth += getPaddingLeft() + getPaddingRight();
        contentHeight = boxHeight + getPaddingBottom() + getPaddingTop();
        int width;
        int height;
        int w = MeasureSpec.getMode(widthMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // For wrap-content or unspecified width, the natural width plus boxPadding on both sides
        // is used; an exact spec keeps the parent's size. For example, contentWidth 300.4 with
        // boxPadding 18 gives 336.
        if (MeasureSpec.UNSPECIFIED == w || w == MeasureSpec.AT_MOST) {
            width = (int) (contentWidth + 0.5 + 2 * boxPadding);
        }
        // Here height holds the measure mode and h holds the size.
        height = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.UNSPECIFIED == height || height == MeasureSpec.AT_MOST) {
            h = (int) (contentHeight + 0.5 + 2 * boxPadding);
        }
        // When the natural width exceeds the screen, text, spacing, boxes, gap and cursor shrink
        // by screenWidth / width. The ratio is fixed on the first overflowing pass and applied only
        // once, after which the view is measured again with the scaled sizes. Example: screen 1080
        // and width 1350 give 0.8, turning a 50 px text size into 40 px.
        if (width > screenWidth && scaleRatio == 0) {
            float scaleWidth;
            if (scaleRatio == 0) {
                scaleRatio = scaleWidth = screenWidth / width;
            } else {
                scaleWidth = scaleRatio;
            }
            textSize *= scaleWidth;
            // Text never shrinks below minTextSize.
            if (textSize < Utils.dp2px(minTextSize)) {
                textSize = Utils.dp2px(minTextSize);
            }
            textPaint.setTextSize(textSize);

            charSpacing *= scaleWidth;
            if (charSpacing < Utils.dp2px(minCharSpacing)) {
                charSpacing = Utils.dp2px(minCharSpacing);
            }

            boxWidth *= scaleWidth;
            // Each box stays at least as wide as the text size.
            if (boxWidth < textSize) {
                boxWidth = textSize;
            }

            boxHeight *= scaleWidth;
            // If a scaled box is shorter than the font, it becomes the font height plus
            // cursorPadding.
            if (boxHeight < textOffset) {
                boxHeight = (textOffset + cursorPadding);
            }

            groupGap *= scaleWidth;
            contentHeight *= scaleWidth;
            cursorWidth *= scaleWidth;
            cursorPadding *= scaleWidth;
            if (scaleRatio > 0) {
                // Re-measures with the scaled sizes. scaleRatio is now non-zero, so the scaling
                // guard fails on this pass and it reaches setMeasuredDimension even if the width
                // still overflows.
                onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }
        setMeasuredDimension(width, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    long blinkStartTime = -1;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the content horizontally. The baseline set here is replaced below whenever
        // textPaint exists.
        float startX = (getWidth() - contentWidth) / 2, baseline = (getHeight() + textOffset) / 2;//文字基线
        Rect rect = new Rect();
        getDrawingRect(rect); //获取控件的绘制区域
        if (textPaint != null) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Centres the font's top-to-bottom box vertically in the drawing area. With bounds 0
            // to 120, a top of −40 and a bottom of 10, the baseline is (120 − 10 + 40) / 2 = 75.
            baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        }
        // The frame is centred vertically using contentHeight.
        float boxBaseTop = (getHeight() - contentHeight) / 2;
        if (leftChars != null) {
            for (int i = 0; i < leftChars.length; i++) {
                if (i != 0) {
                    startX += charSpacing;
                }
                // textPaint aligns to the centre, so drawText takes the character's centre as x,
                // and the pen then moves by the full width.
                float textCenter = textPaint.measureText(leftChars[i]) / 2;
                canvas.drawText(leftChars[i], startX + textCenter, baseline, textPaint);
                startX += (textCenter * 2);
            }
        }

        // The group gap comes before the frame only when a prefix was drawn.
        float boxStart = leftChars != null && inputChars != null ? startX + groupGap : startX, roundRectWidth = 0;
        if (inputChars != null) {//绘制输入框
            // The frame is the cells plus charSpacing of inner padding on each side.
            roundRectWidth = inputChars.length * boxWidth + 2 * charSpacing;
            // API 21 added the float overload. Older versions reuse one RectF so no rect is
            // allocated on each draw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(boxStart, boxBaseTop, boxStart + roundRectWidth, boxBaseTop + boxHeight, boxRadius,
                        boxRadius, framePaint);
            } else {
                if (roundRect == null) {
                    roundRect = new RectF();
                }
                roundRect.set(boxStart, boxBaseTop, boxStart + roundRectWidth, boxBaseTop + boxHeight);
                canvas.drawRoundRect(roundRect, boxRadius, boxRadius, framePaint);
            }
            // Spans from the frame's left edge to the middle of the first cell, so a tap there
            // puts the cursor at position 0.
            boxRects[0] = new RectF(boxStart, boxBaseTop, boxStart + charSpacing + boxWidth / 2, boxBaseTop + boxHeight);
            //draw cursor
            if (focused && cursorIndex == 0) {
                // Integer division counts 500 ms periods since blinkStartTime, and (−1)^n is
                // positive for even n. At 1250 ms, n is 2 and the cursor shows; at 1700 ms, n is 3
                // and it hides.
                int power = (int) Math.pow(-1, (System.currentTimeMillis() - blinkStartTime) / 500);
                if (power > 0) {
                    canvas.drawRect(boxStart + charSpacing / 2 - cursorWidth / 2,
                            (getHeight() - textOffset) / 2 - cursorPadding, boxStart + charSpacing / 2 + cursorWidth / 2,
                            (getHeight() + textOffset) / 2 + cursorPadding, cursorPaint);
                }
                // Invalidating from inside onDraw keeps redrawing while the cursor is here, and
                // that is what animates the blink.
                invalidate();
            }
            // The first cell starts after the frame's inner padding.
            startX = boxStart + charSpacing;
            for (int i = 0; i < inputChars.length; i++) {
                if (inputChars[i] != null) {
                    if (isMaskMode()) {
                        // Until the loader thread sets the bitmap, a masked cell draws nothing; a
                        // later redraw shows the star.
                        if (starBitmap != null) {
                            // The star is centred horizontally in the cell and vertically in the
                            // view.
                            starDrawRect.set(startX + (boxWidth - starSize) / 2, (getHeight() - starSize) / 2,
                                    startX + (boxWidth + starSize) / 2,
                                    (getHeight() + starSize) / 2);
                            canvas.drawBitmap(starBitmap, bitmapBounds, starDrawRect, null);
                        }
                    } else {
                        float textCenter = boxWidth / 2;
                        canvas.drawText(inputChars[i], startX + textCenter, baseline, textPaint);
                    }
                }
                //draw cursor
                if (focused && i != 0 && cursorIndex == i) {
                    int power = (int) Math.pow(-1, (System.currentTimeMillis() - blinkStartTime) / 500);
                    if (power > 0) {
                        canvas.drawRect(startX + charSpacing / 2 - cursorWidth / 2,
                                (getHeight() - textOffset) / 2 - cursorPadding, startX + charSpacing / 2 + cursorWidth / 2,
                                (getHeight() + textOffset) / 2 + cursorPadding, cursorPaint);
                    }

                    invalidate();
                }
                if (i != 0) {
                    // Entry i spans from the middle of box i-1 to the middle of box i, so a tap
                    // there puts the cursor before box i. These entries are rebuilt on every draw.
                    boxRects[i] = new RectF(startX - boxWidth / 2, boxBaseTop, startX + boxWidth / 2, boxBaseTop + boxHeight);
                }
                startX += boxWidth;
            }
            // The last tap area runs from the middle of the last cell to groupGap past the cells,
            // so a tap there puts the cursor after every cell.
            boxRects[inputChars.length] = new RectF(startX - boxWidth / 2, boxBaseTop, startX + groupGap, boxBaseTop + boxHeight);
            //draw cursor
            if (focused && cursorIndex == inputChars.length) {
                int power = (int) Math.pow(-1, (System.currentTimeMillis() - blinkStartTime) / 500);
                if (power > 0) {
                    canvas.drawRect(startX + charSpacing / 2 - cursorWidth / 2,
                            (getHeight() - textOffset) / 2 - cursorPadding, startX + charSpacing / 2 + cursorWidth / 2,
                            (getHeight() + textOffset) / 2 + cursorPadding, cursorPaint);
                }

                invalidate();
            }

            // Steps over the frame's right inner padding before the suffix.
            startX += charSpacing;
        }
        if (rightChars != null && inputChars != null) {
            startX += groupGap;
        }

        if (rightChars != null) {
            for (int i = 0; i < rightChars.length; i++) {
                if (i != 0) {
                    startX += charSpacing;
                }
                float textCenter = textPaint.measureText(rightChars[i]) / 2;
                canvas.drawText(rightChars[i], startX + textCenter, baseline, textPaint);
                startX += textCenter * 2;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hardware keys are tried against the cell logic first. Unhandled keys take the normal
        // dispatch.
        return handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true lets the IME attach to this view.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // NO_EXTRACT_UI keeps the IME from opening its fullscreen editor. Passing inputType lets
        // it pick a matching keyboard, such as the phone pad by default.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        outAttrs.inputType = inputType;
        return inputConnection;
    }

    private RectF roundRect;

    /**
     * Acts only on ACTION_DOWN. Digits and Delete go through the edit methods. Left and Right move
     * the cursor within 0 to the cell count and are consumed even at the ends. Enter is always
     * consumed. Any other key returns false so the caller falls back to default handling.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
                return insertText("0");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
                return insertText("1");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
                return insertText("2");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
                return insertText("3");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
                return insertText("4");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
                return insertText("5");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
                return insertText("6");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
                return insertText("7");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
                return insertText("8");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
                return insertText("9");
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                return deleteBeforeCursor();
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // This can move the cursor past filledCount; later edits and taps clamp it back.
                if (cursorIndex != inputChars.length) {
                    cursorIndex++;
                    invalidate();
                }
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (cursorIndex != 0) {
                    cursorIndex--;
                    invalidate();
                }
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (isFilled() && submitCallback != null) {
                    submitCallback.onEvent();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when no cells exist, or when phone or number mode gets non-numeric text, so
     * the key falls through. textCallback sees the raw text even when the cells are already full.
     * Only as many characters as there are free cells are inserted: with 6 cells, 4 filled and
     * "123" committed, only "12" goes in.
     */
    private boolean insertText(CharSequence text) {
        if (inputChars == null) {
            return false;
        }
        if ((inputType == InputType.TYPE_CLASS_PHONE || inputType == InputType.TYPE_CLASS_NUMBER)
                && !Utils.isNumeric(text)) {
            return false;
        }
        String textStr = text.toString();
        if (textCallback != null) {
            textCallback.onEventParam(textStr);
        }
        int num = 0;
        try {
            if (inputChars.length == filledCount) {
                return true;
            }
            if (inputChars.length - filledCount < text.length()) {
                num = inputChars.length - filledCount;
            } else {
                num = text.length();
            }
            // Clamping to filledCount keeps the cells packed, because a character can never land
            // after an empty cell.
            if (cursorIndex > filledCount) {
                cursorIndex = filledCount;
            }
            // Shifts cells from the cursor right by num, then writes the new characters. With
            // [1,2,3], cursor 1 and "9", the shift gives [1,2,2,3] and the write gives [1,9,2,3].
            for (int i = filledCount - 1; i >= cursorIndex; i--) {
                inputChars[i + num] = inputChars[i];
            }
            for (int i = 0; i < num; i++) {
                inputChars[cursorIndex + i] = String.valueOf(text.charAt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        invalidate();
        // On becoming full, auto-hide closes the keyboard and clears focused so the cursor stops
        // blinking; then the callback gets true.
        if (stateCallback != null && isFilled()) {
            if (autoHideKeyboard) {
                ViewUtil.hideKeyboard(this);
                focused = false;
            }
            stateCallback.onEventParam(true);
        }
        filledCount += num;
        cursorIndex += num;
        return true;
    }

    /**
     * Removes the character before the cursor, shifts the later filled cells left and clears the
     * last filled slot. With [1,9,2,3], filledCount 4 and cursor 2, the result is [1,2,3,_] with
     * cursor 1. At position 0 the key is consumed and nothing changes.
     */
    private boolean deleteBeforeCursor() {
        if (cursorIndex > filledCount) {
            cursorIndex = filledCount;
        }
        if (cursorIndex == 0) {
            return true;
        }
        if (inputChars[cursorIndex - 1] != null) {
            for (int i = cursorIndex - 1; i < filledCount - 1; i++) {
                inputChars[i] = inputChars[i + 1];
            }
            if (stateCallback != null) {
                stateCallback.onEventParam(false);
            }
            inputChars[filledCount - 1] = null;
            filledCount--;
            cursorIndex--;
            invalidate();
        }
        return true;
    }

    /**
     * Tap areas are checked in index order, so on a shared edge the lower index wins. Entries stay
     * null until the first draw, and a miss returns false. The cursor is clamped to filledCount,
     * so a tap never places it after an empty cell.
     */
    final boolean selectCellAt(float x, float y) {
        if (boxRects == null) {
            return false;
        }
        for (int i = 0; i < boxRects.length; i++) {
            if (boxRects[i] == null) {
                continue;
            }
            RectF rect = boxRects[i];
            if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                cursorIndex = i >= filledCount ? filledCount : i;
                invalidate();
                ViewUtil.showKeyboard(this);
                focused = true;
                blinkStartTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    /**
     * The paint is created only once, so later calls are no-ops. After creation, size changes go
     * through setTextSize in onMeasure. onDraw's x positions rely on the centre alignment.
     */
    private void initTextPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(Color.BLACK);
            textPaint.setDither(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
            textOffset = ViewUtil.getFontHeight(textPaint);
        }
    }

    /**
     * The frame colour and stroke width are taken when the paint is first created.
     */
    private void initFramePaint() {
        if (framePaint == null) {
            framePaint = new Paint();
            framePaint.setColor(frameColor);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(strokeWidth);
            framePaint.setDither(true);
            framePaint.setAntiAlias(true);
        }
        initTextPaint();
        initCursorPaint();
    }

    private void initCursorPaint() {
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
     * The check is repeated under the lock, so only one decode is queued at a time. starLoading is
     * cleared on the loader thread once the bitmap is tinted with the config's primary colour.
     * bitmapBounds is the whole source bitmap and is used as the source rect when drawing.
     */
    private void loadStarBitmap() {
        if (starBitmap == null && !starLoading) {
            synchronized (this) {
                if (starBitmap == null && !starLoading) {
                    starLoading = true;
                    loadExecutor.execute(() -> {
                        Bitmap sourceStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yoda_pwd_star);
                        starBitmap = BitmapUtil
                                .tintBitmap(sourceStarBitmap, UIConfigEntrance.getInstance().getPrimaryColor());
                        if (starBitmap != null) {
                            bitmapBounds = new Rect(0, 0, starBitmap.getWidth(), starBitmap.getHeight());
                        }
                        starSize = boxWidth / 4;
                        starLoading = false;
                    });
                }
            }
        }
    }

    /**
     * Decides whether filled cells draw the star or the text. For example, TYPE_CLASS_NUMBER with
     * TYPE_NUMBER_VARIATION_PASSWORD masks, while the default TYPE_CLASS_PHONE does not unless
     * enableMask was called.
     */
    private boolean isMaskMode() {
        // The password variation is matched alone or combined with its number or text class.
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return maskAlways
                || ((inputClass == 0 || inputClass == InputType.TYPE_CLASS_NUMBER)
                && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || ((inputClass == 0 || inputClass == InputType.TYPE_CLASS_TEXT)
                && variation == InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Handles ACTION_DOWN only. It requests focus first, so the focus listener runs before the
     * cell is chosen. A hit consumes the touch; a miss returns false and leaves the event to the
     * other handlers.
     */
    private OnTouchListener touchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            return selectCellAt(event.getX(), event.getY());
        }
        return false;
    };

    /**
     * Gaining focus with a pending show request restarts the blink and shows the keyboard, and
     * losing focus hides it. Every focus gain is recorded in statistics. The view is redrawn so
     * the cursor appears or disappears.
     */
    private OnFocusChangeListener focusListener = (v, hasFocus) -> {
        focused = hasFocus;
        if (focused && pendingShow) {
            blinkStartTime = System.currentTimeMillis();
            postShowKeyboard();
        } else if (!focused) {
            ViewUtil.hideKeyboard(TextSuccessInputView.this);
        }
        if (hasFocus) {
            StatisticsModel.from(this).recordFocus();
        }
        invalidate();
    };

    /**
     * Shows the keyboard 200 ms later through the view's message queue rather than at once.
     */
    final void postShowKeyboard() {
        postDelayed(() -> ViewUtil.showKeyboard(TextSuccessInputView.this),
                200);
    }
}
