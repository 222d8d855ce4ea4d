/*
 * Wraps a React Native view group in a pull-to-refresh container that offers only the top pull.
 * The base class decides when to intercept a drag by asking isReadyForPullStart, which inspects
 * the first child of the wrapped group: a RecyclerView must be at its very top, and any other view
 * must have zero vertical scroll. When the container does take over a gesture, React Native is
 * told, so its JS touch handling lets go of that touch. The header layout is exposed so that other
 * code in this package can reach the loading indicator.
 */
package com.meituan.android.mrn.component.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.views.view.ReactViewGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingView;

public class PullRefreshViewGroup extends PullToRefreshBase<ReactViewGroup> {

    public PullRefreshViewGroup(Context context) {
        super(context);

        // Passing false keeps the wrapped content scrollable while a refresh is running.
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (super.onInterceptTouchEvent(ev)) {
                // Tells React Native that a native view now owns this gesture, so JS responders
                // stop tracking the touch.
                NativeGestureUtil.notifyNativeGestureStarted(this, ev);
                return true;
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown while the base class intercepts is logged, and
            // the event is then treated as not intercepted.
            Log.w("ReactNative", "Error intercepting touch event.", e);
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullStart() {

        boolean isReady = false;
        // An empty container can never start a pull.
        if (getRefreshableView().getChildCount() == 0) {
            return false;
        }
        if (getRefreshableView().getChildAt(0) instanceof RecyclerView) {
            //recycleview
            RecyclerView recyclerView = (RecyclerView) getRefreshableView().getChildAt(0);
            // Ready only when the first laid-out row is adapter position 0 and its top edge sits
            // at 0, meaning the list is scrolled fully to the top.
            isReady = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)) == 0 && recyclerView.getChildAt(0).getTop() == 0;
        } else {
            //scrollview
            isReady = getRefreshableView().getChildAt(0).getScrollY() == 0;
        }

        return isReady;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Pulling from the bottom edge never starts, so only the header refresh exists.
        return false;
    }

    @Override
    protected ReactViewGroup createRefreshableView(Context context, AttributeSet attrs) {
        return new ReactViewGroup(context);
    }

    /**
     * Exposes the base class's header layout with package-level access.
     */
    LoadingView getLoadingView() {
        return this.getHeaderLayout();
    }
}
