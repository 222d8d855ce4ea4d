/*
 * Scroll container for the tab bar whose flag chooses how its child's width is measured: either
 * the scroll view's own width less padding and margins, or left free so the child can be wider and
 * scroll. Because it is a HorizontalScrollView, MtElasticTabBar.scrollToTab can scroll it when it
 * is the bar's direct parent.
 */
package com.meituan.android.common.ui.elastictabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class MtElasticTabBarLayout extends HorizontalScrollView {

    private boolean matchHorizontal = false;

    public MtElasticTabBarLayout(Context context) {
        super(context);
    }

    public MtElasticTabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MtElasticTabBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置为true时，子View宽度按MATCH_PARENT测量，反之，宽度不受HSV限制
     *
     * @param flag true / false
     */
    public void setMatchHorizontal(boolean flag) {
        matchHorizontal = flag;
    }

    /**
     * 根据matchHorizontal决定是否放开水平方向的限制
     *
     * @param child child view
     * @param parentWidthMeasureSpec parent width spec
     * @param widthUsed width used
     * @param parentHeightMeasureSpec parent height spec
     * @param heightUsed height used
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // The child's layout params are cast to MarginLayoutParams; height is measured the usual
        // way, leaving room for padding, margins and heightUsed.
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin
                        + heightUsed, lp.height);

        final int childWidthMeasureSpec;

        if (matchHorizontal) {
            // Forcing MATCH_PARENT fits the child to the available width, as in a plain container.
            childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                            + widthUsed, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // An UNSPECIFIED spec lets the child choose its own width, so a row of fixed-width
            // tabs can be wider than this view.
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin,
                    MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
