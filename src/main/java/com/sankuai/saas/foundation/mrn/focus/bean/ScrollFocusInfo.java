/*
 * Records a focused view together with its ReactScrollView and the scroll offsets captured at that
 * moment. Restoring jumps the scroll view back to those exact offsets without animation. The
 * scroll view is held weakly.
 */
package com.sankuai.saas.foundation.mrn.focus.bean;

import com.facebook.react.views.scroll.ReactScrollView;
import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;

import java.lang.ref.WeakReference;

/**
 * Scroll 焦点View信息缓存类
 */
public class ScrollFocusInfo extends FocusInfo {
    private final WeakReference<ReactScrollView> scrollView;
    private final int scrollX;
    private final int scrollY;

    public ScrollFocusInfo(MrnKeyViewGroup focusedView, ReactScrollView scrollView, int scrollX, int scrollY) {
        super(focusedView);
        this.scrollView = new WeakReference<>(scrollView);
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    @Override
    public String getLogString() {
        return "ScrollFocusInfo{" +
                "id:" + getFocusedViewId() +
                ",stableId:" + getFocusedStableId() +
                ",scrollX:" + scrollX +
                ",scrollY:" + scrollY +
                '}';
    }

    @Override
    public void restoreContainerState() {
        ReactScrollView view = scrollView.get();
        if (view != null) {
            // Uses absolute offsets, so content that changed height since capture can land at a
            // different item.
            view.scrollTo(scrollX, scrollY);
        }
    }

    public ReactScrollView getScrollView() {
        return scrollView.get();
    }
}
