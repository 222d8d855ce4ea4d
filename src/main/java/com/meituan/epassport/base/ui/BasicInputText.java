/*
 * Abstract autocomplete text field that draws its own left icon, a right icon and a bottom line,
 * and turns taps near the right end into clearContent calls or a listener callback. The attribute
 * constructors run init, which reads styled attributes, decodes both icon bitmaps, computes
 * padding and paints, and installs the right compound drawable. onDraw paints the icons and the
 * line before the text, then applies the icon-aware left padding once. onTouchEvent rebuilds
 * clearBounds on every event and tracks a press across down, move and up. Subclasses decide what
 * clearing means.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasicInputText extends AppCompatAutoCompleteTextView {

    protected Bitmap leftIconBitmap;
    protected Bitmap rightIconBitmap;
    Paint bitmapPaint;
    Paint linePaint;
    private int leftIconSize;
    private int rightIconSize;
    private int leftIconPadding;
    private int rightIconPadding;
    /**
     * Holds the styled right padding so that updateRightDrawable can restore rightIconPadding
     * after hiding the drawable set it to 0.
     */
    private int configuredRightIconPadding;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int bottomLineWidth;
    private int bottomLineLeftPadding;
    @ColorInt
    private int bottomLineColor;

    /**
     * Left padding that leaves room for the left icon: icon width plus leftIconPadding plus the
     * XML paddingLeft. onDraw applies it only once.
     */
    private int computedPaddingLeft;

    private boolean hasBottomLine;

    /**
     * True while a press that began inside clearBounds has not moved out of them. Only such a
     * press can trigger clearContent or the listener on ACTION_UP.
     */
    private boolean clickPressed;
    /**
     * Set by a down inside clearBounds and kept until up or cancel, so the whole gesture is
     * consumed even after the finger leaves the bounds.
     */
    private boolean clickArmed;

    /**
     * Holds left, top, right and bottom in that order. It stays null until the first touch and is
     * rebuilt on every touch event.
     */
    private float[] clearBounds;

    private boolean rightCompoundDrawableVisible = true;

    /**
     * Null while the right drawable is hidden. isInRightIconArea then always reports false.
     */
    private Drawable currentRightDrawable;

    /**
     * The right compound drawable that is shown when visible. It is captured from the inflated
     * view and replaced through setToggleDrawable.
     */
    private Drawable toggleDrawable;

    private int rightIconResId;

    private OnRightCompoundDrawableListen rightCompoundDrawableListener;

    protected boolean clearContentFirstTime;

    /**
     * Guards the one-time setPadding call in onDraw.
     */
    private AtomicBoolean paddingApplied = new AtomicBoolean(false);

    public BasicInputText(Context context) {
        super(context);
    }

    /**
     * Spans from just left of the right icon to the full width and height. Example: width 600,
     * rightIconPadding 36, compound padding right 0, icon width 48 gives a left edge of
     * 600-36-0-48-4 = 512, so the bounds run from 512 to 600.
     */
    private void updateClearBounds() {
        clearBounds = new float[4];
        float left = getWidth() - rightIconPadding - getCompoundPaddingRight() - getRightIconWidth() - 4.0f;
        float top = 0.0f;
        float right = getWidth();
        float bottom = getHeight();
        clearBounds[0] = left;
        clearBounds[1] = top;
        clearBounds[2] = right;
        clearBounds[3] = bottom;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BasicInputText);
        leftIconSize = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_input_left_max_icon_size, getResources().getDimensionPixelSize(R.dimen.dp_24));
        rightIconSize = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_input_right_max_icon_size, getResources().getDimensionPixelSize(R.dimen.dp_24));
        leftIconPadding = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_left_icon_padding, getResources().getDimensionPixelSize(R.dimen.dp_24));
        rightIconPadding = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_right_icon_padding, getResources().getDimensionPixelSize(R.dimen.dp_12));
        configuredRightIconPadding = rightIconPadding;
        bottomLineLeftPadding = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_bottom_line_left_padding, getResources().getDimensionPixelSize(R.dimen.dp_12));
        bottomLineWidth = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_bottom_line_width, ViewUtils.dpToPx(getContext(),0.5F));
        hasBottomLine = a.getBoolean(R.styleable.BasicInputText_ep_has_bottom_line, true);
        bottomLineColor = a.getColor(R.styleable.BasicInputText_ep_bottom_line_color, getResources().getColor(R.color.epassport_divider_color));
        int leftIconResId = a.getResourceId(R.styleable.BasicInputText_ep_left_icon_resource_id, -1);
        rightIconResId = a.getResourceId(R.styleable.BasicInputText_ep_right_icon_resource_id, R.drawable.epassport_account_ic_clear_enabled);
        leftIconBitmap = ViewUtils.decodeSampledBitmap(getContext(), leftIconSize, leftIconResId);
        rightIconBitmap = ViewUtils.decodeSampledBitmap(getContext(), rightIconSize, rightIconResId);
        clearContentFirstTime = a.getBoolean(R.styleable.BasicInputText_ep_clear_content_first_time, false);
        a.recycle();

        // origin drawable
        toggleDrawable = getCompoundDrawables()[2];

        // Order matters here. initPadding reads the already decoded leftIconBitmap width,
        // initPaints needs the line colour and width read above, and updateRightDrawable needs
        // toggleDrawable to be captured first.
        initPadding(context, attrs);
        initPaints();
        updateRightDrawable();
        setupEditorActionListener();

        // Turns off autofill for this field on Android Q and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    private int getRightIconWidth() {
        int compoundWidth;
        if (rightIconBitmap == null) {
            compoundWidth = 0;
        } else {
            compoundWidth = rightIconBitmap.getWidth();
        }

        return compoundWidth;
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bottomLineColor);
        // Clamps the stroke to at least 0.5dp, so a thinner configured line is drawn at 0.5dp.
        int width = bottomLineWidth > ViewUtils.dpToPx(getContext(), 0.5F) ? bottomLineWidth : ViewUtils.dpToPx(getContext(), 0.5F);
        linePaint.setStrokeWidth(width);
    }

    private void initPadding(Context context, AttributeSet attrs) {
        final int defPadding = 0; // px
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom});
        // The general padding is the fallback for each side, and it defaults to 0 px. Example:
        // padding 8px with paddingLeft unset gives paddingLeft 8; with a 48px icon and
        // leftIconPadding 72, computedPaddingLeft becomes 48+72+8 = 128.
        int padding = a.getDimensionPixelSize(0, defPadding);
        paddingLeft = a.getDimensionPixelSize(1, padding);
        paddingTop = a.getDimensionPixelSize(2, padding);
        paddingRight = a.getDimensionPixelSize(3, padding);
        paddingBottom = a.getDimensionPixelSize(4, padding);
        int iconWidth;
        if (leftIconBitmap != null) {
            iconWidth = leftIconBitmap.getWidth();
        } else {
            iconWidth = 0;
        }
        computedPaddingLeft = iconWidth + this.leftIconPadding + paddingLeft;
        a.recycle();
    }

    /**
     * The rectangle is built with its arguments swapped. Its left edge is width −
     * compoundPaddingRight − rightIconPadding/2 (integer division) − 2, and its right edge is the
     * view width. Example: width 600, compound padding 60, padding 36 gives 520 to 600.
     */
    private boolean isInRightIconArea(MotionEvent event) {
        if (currentRightDrawable == null) {
            return false;
        }
        float left = clearBounds[2];
        float top = 0.0F;
        float right = getWidth() - getCompoundPaddingRight() - rightIconPadding / 2 - 2.0F;
        float bottom = clearBounds[3];

        RectF clearRect = new RectF(right, top, left, bottom);
        return clearRect.contains(event.getX(), event.getY());
    }

    private boolean isInClearBounds(MotionEvent event) {
        if (clearBounds == null) {
            return false;
        }
        RectF clearRect = new RectF(clearBounds[0], clearBounds[1], clearBounds[2], clearBounds[3]);
        return clearRect.contains(event.getX(), event.getY());
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // On the IME Go action with a next-focus-forward id set, performs a click on that view and
        // consumes the action. Otherwise it returns false so the default editor handling runs.
        if (actionId == EditorInfo.IME_ACTION_GO && getNextFocusForwardId() != -1) {
            View view = getRootView().findViewById(getNextFocusForwardId());
            view.performClick();
            return true;
        }
        return false;
    }

    public void updateRightDrawable() {
        currentRightDrawable = rightCompoundDrawableVisible ? toggleDrawable : null;
        // Hiding sets rightIconPadding to 0. Showing again restores the configured padding.
        rightIconPadding = rightCompoundDrawableVisible ? configuredRightIconPadding : 0;
        // Changing the compound drawable changes getCompoundPaddingRight, which the touch-area and
        // right-icon drawing math read.
        setCompoundDrawablesWithIntrinsicBounds(null, null, currentRightDrawable, null);
    }

    /**
     * 点击区域是否在清除图标区域内
     */
    protected boolean isInInnerArea(MotionEvent event) {
        // Expects clearBounds to be non-null. It is only reached from ACTION_UP, after
        // onTouchEvent has rebuilt the bounds.
        float x = event.getX();
        float y = event.getY();
        
        float left = clearBounds[0];
        float top = 0.0f;
        float right;
        float bottom = clearBounds[3];
        // When a right compound drawable adds padding, the area stops after the icon plus half of
        // rightIconPadding. Otherwise it reaches the full width. Example: left 512, icon 48,
        // padding 36 gives a right edge of 578.
        if (getCompoundPaddingRight() != getPaddingRight()) {
            right = left + getRightIconWidth()
                    + rightIconPadding / 2.0F;
        } else {
            right = getWidth();
        }

        RectF innerRect = new RectF(left, top, right, bottom);
        return innerRect.contains(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y;
        int scrollX = getScrollX();

        if (leftIconBitmap != null) {
            y = getIconTop(leftIconBitmap);
            // Offsetting by scrollX keeps the icon fixed while the text scrolls horizontally.
            canvas.drawBitmap(leftIconBitmap, paddingLeft + scrollX, y, bitmapPaint);
        }

        // The clear icon shows only while the field is focused and has text. Its x position is
        // width − (rightIconPadding + icon width + compoundPaddingRight); for example 600 −
        // (36+48+0) = 516.
        if (rightIconBitmap != null && !TextUtils.isEmpty(this.getText()) && hasFocus()) {
            int offset = rightIconPadding + rightIconBitmap.getWidth() + getCompoundPaddingRight();
            int left = getWidth() - offset;
            y = getIconTop(rightIconBitmap);
            canvas.drawBitmap(rightIconBitmap, left + scrollX, y, bitmapPaint);
        }

        if (hasBottomLine) {
            float start = bottomLineLeftPadding;
            // The line sits bottomLineWidth above the bottom edge and runs from
            // bottomLineLeftPadding to getRight(), which is in the parent's coordinates.
            float stopY = getHeight() - bottomLineWidth;
            float stop = getRight();
            canvas.drawLine(scrollX + start, stopY, scrollX + stop, stopY, linePaint);
        }
        super.onDraw(canvas);

        // The padding is applied only after the first draw and only when a left icon exists.
        // Without a left icon, the XML padding stays as the base view set it.
        if (leftIconBitmap != null && paddingApplied.compareAndSet(false, true)) {
            setPadding(computedPaddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * 清空内容
     */
    protected abstract void clearContent();

    private int getIconTop(Bitmap bitmap) {
        // Centres the icon vertically. Example: height 120 and a 48px bitmap give a top of 36.
        return (getHeight() - bitmap.getHeight()) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Rebuilt on every event because the width and the compound padding can change between
        // gestures.
        updateClearBounds();

        // 点击的位置是否在有效区域
        boolean isInValidArea = isEnabled()
                && event.getY() > 0.0F
                && event.getY() < getHeight()
                && event.getX() < getWidth();

        if (isInValidArea) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down outside clearBounds falls through to normal text handling, so cursor
                    // placement and selection still work.
                    if (!isInClearBounds(event)) {
                        break;
                    }

                    clickPressed = true;
                    clickArmed = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Moving out of the bounds cancels the pending clear, but the gesture stays
                    // consumed while it is armed.
                    if (clickPressed && !isInClearBounds(event)) {
                        clickPressed = false;
                    }

                    if (clickArmed) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (clickPressed) {
                        // clearContent and the listener have independent area checks, so a single
                        // up can trigger both.
                        if (hasFocus() && isInInnerArea(event)) {// 点击清除图标,清空内容
                            clearContent();
                        }
                        if (isInRightIconArea(event)) {
                            if (rightCompoundDrawableListener != null) {
                                rightCompoundDrawableListener.onClick(this);
                            }
                        }
                        clickPressed = false;
                    }
                    // An up from a gesture that did not start in clearBounds goes to default
                    // handling. Armed gestures are consumed here.
                    if (!clickArmed) {
                        clickArmed = false;
                        break;
                    }
                    clickArmed = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    clickArmed = false;
                    clickPressed = false;
                    break;
            }
        }
        // A negative offset means no text position maps to the touch point, so the event is
        // reported as not handled.
        if (getOffsetForPosition(event.getX(), event.getY()) < 0) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setRightCompoundDrawableVisibility(boolean visibility) {
        rightCompoundDrawableVisible = visibility;
        updateRightDrawable();
    }
    
    public boolean isRightCompoundDrawableVisible() {
        return this.rightCompoundDrawableVisible;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Replaces the drawable that updateRightDrawable shows and applies it immediately if the
     * drawable is visible.
     */
    public void setToggleDrawable(Drawable rightToggleDrawable) {
        this.toggleDrawable = rightToggleDrawable;
        updateRightDrawable();
    }

    public void setOnRightCompoundDrawableListen(OnRightCompoundDrawableListen listen) {
        this.rightCompoundDrawableListener = listen;
    }

    public BasicInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BasicInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void setupEditorActionListener() {
        // 输入法动作键: 点击下一个焦点控件
        setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    /**
     * Called on ACTION_UP of a press that started in clearBounds and ended inside the right-icon
     * area.
     */
    public interface OnRightCompoundDrawableListen {
        void onClick(View view);
    }
}
