/*
 * Focuses a view inside a ReactScrollView while holding the scroll position fixed for a short
 * window. focusWithoutScroll adds a tree-observer listener that stores the current offset and
 * scrolls back whenever the offset changes. It schedules that listener's removal on the main
 * looper after FOCUS_LOCK_DURATION and only then requests focus, so any scroll caused by focusing
 * is undone.
 */
package com.sankuai.saas.foundation.mrn.focus.scroll;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.react.views.scroll.ReactScrollView;

public class ScrollLockHelper {

    /**
     * Milliseconds, as passed to Handler.postDelayed.
     */
    private static final int FOCUS_LOCK_DURATION = 100;

    private static ViewTreeObserver.OnScrollChangedListener createScrollLockListener(ReactScrollView scrollView) {
        // Captured once, when the listener is created, so every callback restores this same
        // position.
        final int lastScrollX = scrollView.getScrollX();
        final int lastScrollY = scrollView.getScrollY();
        return () -> {
            int currentScrollX = scrollView.getScrollX();
            int currentScrollY = scrollView.getScrollY();
            if (currentScrollX != lastScrollX || currentScrollY != lastScrollY) {
                // scrollTo triggers another callback, which then sees the stored offset and does
                // nothing.
                scrollView.scrollTo(lastScrollX, lastScrollY);
            }
        };
    }

    /**
     * 滚动锁定：在指定时间内，禁止滚动，同时让目标视图获取焦点。
     * @param scrollView 要锁定滚动的ScrollView
     * @param view 接收焦点的视图
     */
    public static void focusWithoutScroll(final ReactScrollView scrollView, final View view) {
        if (scrollView == null || view == null) return;

        ViewTreeObserver.OnScrollChangedListener listener = createScrollLockListener(scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(listener);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException, so removal is skipped in that case.
            if (scrollView.getViewTreeObserver().isAlive()) {
                scrollView.getViewTreeObserver().removeOnScrollChangedListener(listener);
            }
        }, FOCUS_LOCK_DURATION);

        // Focus is requested after the listener is in place, so the scroll that focusing starts is
        // caught.
        view.requestFocus();
    }
}
