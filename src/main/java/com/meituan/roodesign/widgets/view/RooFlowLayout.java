/*
 * Lays out children left to right and starts a new row when the next child would cross the right
 * padding edge, with itemSpacing between neighbours and lineSpacing between rows. onMeasure and
 * onLayout each walk the visible children with the same wrap test, so the measured size and the
 * laid-out positions agree, and both skip GONE children. When singleLine is set the wrap test is
 * off and every child stays on the first row. Both spacings are read from the RooFlowLayout
 * styleable in the constructors and default to 0 pixels. In RTL, onLayout mirrors each child
 * across the view width.
 */
package com.meituan.roodesign.widgets.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import com.meituan.roodesign.R;

public class RooFlowLayout extends ViewGroup {

    /**
     * 内部子控件之间水平间距
     */
    private int itemSpacing;

    /**
     * 内部子控件之间垂直间距
     */
    private int lineSpacing;

    /**
     * 是否单行显示
     */
    private boolean singleLine = false;

    /**
     * With null attrs no attribute is found, so both spacings fall back to 0.
     */
    public RooFlowLayout(@NonNull Context context) {
        this(context, null);
    }

    public RooFlowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RooFlowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Can only be called on API 21 and above, where the four-argument ViewGroup constructor
     * exists.
     */
    @TargetApi(21)
    public RooFlowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Reads only from attrs, with defStyleAttr and defStyleRes passed as 0, so the defStyle
        // arguments given to the constructors do not feed these spacings.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RooFlowLayout, 0, 0);
        lineSpacing = ta.getDimensionPixelSize(R.styleable.RooFlowLayout_lineSpacing, 0);
        itemSpacing = ta.getDimensionPixelSize(R.styleable.RooFlowLayout_itemSpacing, 0);
        // The TypedArray must be recycled after the last read; reading it after this call is not
        // allowed.
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With an UNSPECIFIED width, layoutWidth becomes Integer.MAX_VALUE, so right is
        // effectively unbounded and no child wraps; the measured width then comes only from
        // maxRight.
        int layoutWidth = widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY
                ? widthSize : Integer.MAX_VALUE;

        // The furthest right edge reached on any row, counting each child's left margin but not
        // the trailing itemSpacing.
        int maxRight = 0;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = layoutWidth - getPaddingRight();
        // 当前行的顶部
        int rowTop = top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // 计算childView应该的宽高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // 获得childView的边距
            int leftMargin = 0;
            int rightMargin = 0;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                leftMargin += ((ViewGroup.MarginLayoutParams) lp).leftMargin;
                rightMargin += ((ViewGroup.MarginLayoutParams) lp).rightMargin;
            }

            // 判断是否需要换行
            boolean newLine = left + leftMargin + child.getMeasuredWidth() > right && !isSingleLine();

            // 换行时从左侧开始，新行位于上一个childView底部加行间距处
            int startLeft = newLine ? getPaddingLeft() : left;
            // A new row starts below the bottom of the tallest child of the previous row. A first
            // child wider than the row also wraps and is pushed down by lineSpacing.
            if (newLine) {
                rowTop = top + lineSpacing;
            }
            // Example: paddingLeft 10, width 300 and paddingRight 10 give right 290. With left
            // 200, leftMargin 5 and child width 100, 305 > 290, so the child wraps, startLeft is
            // 10 and endLeft is 115. The next left is then 10 + 5 + rightMargin + 100 +
            // itemSpacing.
            int endLeft = startLeft + leftMargin + child.getMeasuredWidth();
            if (endLeft > maxRight) {
                maxRight = endLeft;
            }

            // childView的right+rightMargin作为下一个childView的left，用来判断是否需要位移childView以换行
            left = startLeft + leftMargin + rightMargin + child.getMeasuredWidth() + itemSpacing;

            // 当前行最高childView的底部，换行时作为下一行的起点
            top = Math.max(top, rowTop + child.getMeasuredHeight());

            if (i == getChildCount() - 1) {
                // 当是最后一个View时，右边距也需要加上
                maxRight += rightMargin;
            }
        }

        // 所有子控件的总高度+PaddingTop+PaddingBottom
        int realHeight = top + getPaddingBottom();
        // 所有子控件最大的width
        int realWidth = maxRight + getPaddingRight();
        // The private resolveSize below chooses the result. EXACTLY keeps the spec size, AT_MOST
        // caps realWidth or realHeight at that size, and UNSPECIFIED uses the computed value.
        setMeasuredDimension(resolveSize(widthSize, widthMode, realWidth), resolveSize(heightSize, heightMode, realHeight));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no children there is nothing to position.
        if (getChildCount() == 0) {
            return;
        }

        // In RTL the paddings swap and left counts from the start edge. Each child is then
        // mirrored by subtracting its offsets from the view width.
        final boolean isRTL = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
        // The start padding is both the first row's start and the value left is reset to on every
        // wrap.
        int paddingStart = isRTL ? getPaddingRight() : getPaddingLeft();
        int left = paddingStart;
        // Positions here are local to the view, so the row limit is the width r - l minus the
        // end-side padding.
        int right = r - l - (isRTL ? getPaddingLeft() : getPaddingRight());
        int top = getPaddingTop();
        // 当前行最高childView的底部
        int bottom = top;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // Start and end margins are used here so that margins follow the layout direction when
            // mirrored.
            int leftMargin = 0;
            int rightMargin = 0;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                leftMargin += MarginLayoutParamsCompat.getMarginStart((ViewGroup.MarginLayoutParams) lp);
                rightMargin += MarginLayoutParamsCompat.getMarginEnd((ViewGroup.MarginLayoutParams) lp);
            }

            // 判断是否需要换行
            boolean newLine = !singleLine && left + leftMargin + child.getMeasuredWidth() > right;

            // 换行时从起始侧开始，新行位于上一个childView底部加行间距处
            if (newLine) {
                left = paddingStart;
                // bottom holds the lowest child edge so far, so one tall child pushes the whole
                // next row down. Example: children 40 and 60 tall at top 10 give bottom 70, and
                // with lineSpacing 8 the next row starts at 78.
                top = bottom + lineSpacing;
            }

            int startLeft = left + leftMargin;
            int endLeft = startLeft + child.getMeasuredWidth();
            int startTop = top;
            int endTop = startTop + child.getMeasuredHeight();
            bottom = Math.max(bottom, endTop);
            if (isRTL) {
                // Mirrors the left-to-right box across the width. Example: width 300, startLeft 15
                // and endLeft 115 place the child from 185 to 285.
                child.layout(r - l - endLeft, startTop, r - l - startLeft, endTop);
            } else {

                child.layout(startLeft, startTop, endLeft, endTop);
            }

            // childView的right+rightMargin作为下一个childView的left，用来判断是否需要位移childView以换行
            left = startLeft + rightMargin + child.getMeasuredWidth() + itemSpacing;
        }
    }

    /**
     * 根据测量模式确定最终尺寸
     */
    private static int resolveSize(int size, int mode, int desired) {
        // Example for AT_MOST with size 300: desired 250 gives 250, and desired 400 gives 300.
        int result;
        switch (mode) {
            case MeasureSpec.AT_MOST:
                result = desired < size ? desired : size;
                break;
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            // Any mode that is not AT_MOST or EXACTLY falls through to the desired size.
            case MeasureSpec.UNSPECIFIED:
            default:
                result = desired;
                break;

        }
        return result;
    }

    protected int getItemSpacing() {
        return itemSpacing;
    }

    protected int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Only stores the value; it is read by the next onMeasure and onLayout pass.
     */
    protected void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    protected void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    /**
     * Read in both onMeasure and onLayout; true turns off wrapping in both.
     */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }
}
