/*
 * A ViewPager whose paging can be switched off. While slidingEnabled is false it neither
 * intercepts nor consumes touch events, so swipes pass through and the current page stays put.
 */
package com.meituan.android.common.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的 viewPager
 */
public class UnSlideViewPager extends ViewPager {

    private boolean slidingEnabled = true;

    public UnSlideViewPager(Context context) {
        super(context);
    }

    public UnSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips the superclass entirely when paging is disabled, so no drag
        // begins.
        return slidingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return slidingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }
}
