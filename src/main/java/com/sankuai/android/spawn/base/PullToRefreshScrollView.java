/*
 * Subclass of the library's pull-to-refresh scroll view that reports the inner ScrollView's
 * vertical offset to one optional listener.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends com.handmark.pulltorefresh.library.PullToRefreshScrollView {

    private ScrollViewListener scrollListener;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hooks the ScrollView returned by super.createRefreshableView. Every scroll change reports
     * getScrollY to the listener.
     */
    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        final ScrollView scrollView = super.createRefreshableView(context, attrs);

        if (scrollView != null) {
            // The view tree observer serves the whole tree, so the callback may also run when
            // another view scrolls; it always reports this ScrollView's offset.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                public void onScrollChanged() {
                    // Read at event time, so the listener can be set or cleared after
                    // construction.
                    if (scrollListener != null) {
                        scrollListener.onScrolled(scrollView.getScrollY());
                    }
                }
            });
        }
        return scrollView;
    }

    public void setOnScrollListener(ScrollViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollViewListener {
        void onScrolled(int scrollY);
    }
}
