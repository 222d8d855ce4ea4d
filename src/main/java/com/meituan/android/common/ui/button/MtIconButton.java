/*
 * A button that keeps its compound drawables next to its text as one centered block. When
 * drawables are set, it records which sides have them and their combined intrinsic width or
 * height. On every layout it measures the text and splits the leftover space into padding on each
 * side that has a drawable. It then uses a negative drawable padding to pull the text back beside
 * the drawable. The gap between icon and text comes from the button_icon_padding attribute or
 * setIconPadding.
 */
package com.meituan.android.common.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.meituan.android.common.ui.R;

public class MtIconButton extends AppCompatButton {
	private int leftPadding = 0;
	private int rightPadding = 0;
	private int topPadding = 0;
	/**
	 * The four padding values change only in onLayout. An axis without drawables keeps its last
	 * values, which start at 0.
	 */
	private int bottomPadding = 0; //变更icon的位置时，计算出来的偏移量
	private int iconWidth; // drawable的总宽（两个（左右）drawable时为总和）
	private int iconHeight; // drawable的总高（两个（上下）drawable时为总和）
	private DrawablePositions horizontalPositions; // drawable的放置方式
	private DrawablePositions verticalPositions; // drawable的放置方式
	private int iconPadding; // icon的间距
	private Rect textBounds = new Rect();

	private enum DrawablePositions {
		NONE, LEFT_AND_RIGHT, LEFT, RIGHT, TOP_BOTTOM, TOP, BOTTOM
	}

	/**
	 * This constructor reads no attributes, so the icon padding stays 0 until setIconPadding is
	 * called.
	 */
	public MtIconButton(Context context) {
		super(context);
	}

	public MtIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public MtIconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	protected void readAttributes(AttributeSet attrs) {
		if (textBounds == null) {
			textBounds = new Rect();
		}

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MtIconButton);
		// Without the attribute the icon padding is 0.
		int val = a.getDimensionPixelSize(R.styleable.MtIconButton_button_icon_padding, 0);
		setIconPadding(val);
		a.recycle();
	}

	/**
	 * Set the padding between the icon(s) and the text.
	 */
	public void setIconPadding(int padding) {
		iconPadding = padding;
		// requestLayout makes onLayout recompute the padding with the new gap.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Paint textPaint = getPaint();
		String text = getText().toString();
		// The text is measured with the current paint on every layout, so changes to the text or
		// its size are taken into account.
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		if (horizontalPositions == DrawablePositions.LEFT || horizontalPositions == DrawablePositions.RIGHT
				|| horizontalPositions == DrawablePositions.LEFT_AND_RIGHT) {
			int textWidth = textBounds.width();
			// The gap counts once for each side that has a drawable: twice for LEFT_AND_RIGHT,
			// once otherwise.
			int drawablesWidth = iconWidth + iconPadding * (horizontalPositions == DrawablePositions.LEFT_AND_RIGHT ? 2 : 1);
			int totalPadding = drawablesWidth + textWidth;
			// bodyWidth is half of the space left over after the drawables, gaps and text.
			// Example: width 300, left icon 40, gap 10, text 100 gives 40 + 10 + 100 = 150, then
			// 150 - 75 = 75. The drawable padding becomes -75 + 10 = -65 and leftPadding becomes
			// 75.
			int bodyWidth = (int) (getWidth() / 2d - totalPadding / 2d);
			// The vertical branch also sets the drawable padding, so when drawables are on both
			// axes the vertical value wins.
			setCompoundDrawablePadding(-bodyWidth + iconPadding);
			switch (horizontalPositions) {
			case LEFT:
				leftPadding = bodyWidth;
				rightPadding = 0;
				break;
			case RIGHT:
				leftPadding = 0;
				rightPadding = bodyWidth;
				break;
			case LEFT_AND_RIGHT:
				leftPadding = bodyWidth;
				rightPadding = bodyWidth;
				break;
			default:
				break;
			}
		}
		// Same calculation on the vertical axis. Example: height 120, top icon 24, gap 8, text 20
		// gives 52, then 60 - 26 = 34 for topPadding.
		if (verticalPositions == DrawablePositions.TOP || verticalPositions == DrawablePositions.BOTTOM
				|| verticalPositions == DrawablePositions.TOP_BOTTOM) {
			int textHeight = textBounds.height();
			int drawablesHeight = iconHeight + iconPadding * (verticalPositions == DrawablePositions.TOP_BOTTOM ? 2 : 1);
			int totalPadding = drawablesHeight + textHeight;
			int bodyHeight = (int) (getHeight() / 2d - totalPadding / 2d);
			setCompoundDrawablePadding(-bodyHeight + iconPadding);
			switch (verticalPositions) {
			case TOP:
				topPadding = bodyHeight;
				bottomPadding = 0;
				break;
			case BOTTOM:
				topPadding = 0;
				bottomPadding = bodyHeight;
				break;
			case TOP_BOTTOM:
				topPadding = bodyHeight;
				bottomPadding = bodyHeight;
				break;
			default:
				break;
			}
		}

		// This replaces the view's padding on every layout, including any padding set in XML.
		setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		// With drawables on both sides the widths are added together, so one gap-adjusted body
		// value is applied to each side.
		if (left != null && right != null) {
			iconWidth = left.getIntrinsicWidth() + right.getIntrinsicWidth();
			horizontalPositions = DrawablePositions.LEFT_AND_RIGHT;
		} else if (left != null) {
			iconWidth = left.getIntrinsicWidth();
			horizontalPositions = DrawablePositions.LEFT;
		} else if (right != null) {
			iconWidth = right.getIntrinsicWidth();
			horizontalPositions = DrawablePositions.RIGHT;
		} else {
			iconWidth = 0;
			horizontalPositions = DrawablePositions.NONE;
		}
		if (top != null && bottom != null) {
			iconHeight = top.getIntrinsicHeight() + bottom.getIntrinsicHeight();
			verticalPositions = DrawablePositions.TOP_BOTTOM;
		} else if (top != null) {
			iconHeight = top.getIntrinsicHeight();
			verticalPositions = DrawablePositions.TOP;
		} else if (bottom != null) {
			iconHeight = bottom.getIntrinsicHeight();
			verticalPositions = DrawablePositions.BOTTOM;
		} else {
			iconHeight = 0;
			verticalPositions = DrawablePositions.NONE;
		}
		// A new layout pass is requested so onLayout recomputes the padding for the new drawables.
		requestLayout();
	}
}
