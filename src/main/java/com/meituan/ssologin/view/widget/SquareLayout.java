/*
 * A RelativeLayout whose size is forced to a square, with the measured width used for both sides.
 * onMeasure first records the sizes the parent's specs allow, then passes an exact spec built from
 * that width as both dimensions to RelativeLayout, which measures the children and sets the final
 * size.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 以测量宽度作为宽和高的正方形布局
 */

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		int widthMode = View.MeasureSpec.EXACTLY;
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();
		int childMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, widthMode);
		// For example, a 300px width spec and a 500px height spec give a 300x300 layout; with an
		// unspecified width, getDefaultSize returns the minimum of 0, so the square is 0x0.
		super.onMeasure(childMeasureSpec, childMeasureSpec);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context) {
		super(context);
	}
}
