/*
 * Measures its width from the parent's width spec and then hands RelativeLayout an EXACTLY spec of
 * that width for both dimensions, so children are laid out in a width-by-width box and the
 * parent's height constraint is ignored.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * SquareLayout 是一个方形 Layout，即 width = height
 */
public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // getDefaultSize yields the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED; for a
        // 300 px wide slot the layout becomes 300×300 px.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int measureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
    }
}
