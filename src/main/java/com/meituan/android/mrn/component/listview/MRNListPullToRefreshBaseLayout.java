/*
 * Holds a fixed header above a refreshable view and decides from touch events when a pull begins.
 * onInterceptTouchEvent takes the gesture only at the content's top, and onTouchEvent then grows
 * the header's layout height and reports the pull's progress. A release past the full height calls
 * the refresh listener. onRefreshComplete only asks the header to play its completion; the header
 * collapses when setHeaderState(STATE_RESET) is called. While refreshing or DISABLED, no touches
 * are handled.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.react.bridge.ReadableMap;

/**
 * The list's header above its refreshable view. A downward pull that starts where the content is
 * at its top opens the header; released at the header's full height it refreshes, until
 * onRefreshComplete. Header states: 0 hidden, 1 pulling, 2 release to refresh, 3 refreshing.
 */
public abstract class MRNListPullToRefreshBaseLayout<T extends View> extends LinearLayout {
    public static final int STATE_RESET = 0;
    public static final int STATE_PULL_TO_REFRESH = 1;
    public static final int STATE_RELEASE_TO_REFRESH = 2;
    public static final int STATE_REFRESHING = 3;

    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(MRNListPullToRefreshBaseLayout<V> refreshBaseLayout);
    }

    protected T refreshableView;
    private final MRNListLoadingLayout headerLayout;
    private MRNListLoadingData loadingData = new MRNListLoadingData();
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener<T> onRefreshListener;
    /**
     * Changed only by onTouchEvent and setHeaderState; state 3 blocks all touch handling.
     */
    private int headerState = STATE_RESET;
    private final int touchSlop;
    private float initialY;

    @SuppressWarnings("unchecked")
    public MRNListPullToRefreshBaseLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header starts at height 0, and the refreshable view's weight of 1 gives it the
        // remaining height.
        headerLayout = new MRNListLoadingLayout(this, mode, null);
        addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // This runs inside the base constructor, so the subclass's fields are not yet set, and
        // attrs is always null.
        refreshableView = (T) createRefreshableView(context, null);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    public View getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLoadingData(ReadableMap map) {
        loadingData = MRNListLoadingData.fromReadableMap(getContext(), map);
        headerLayout.setLoadingData(loadingData);
    }

    public boolean isRefreshing() {
        return headerState == STATE_REFRESHING;
    }

    /** The refresh is over: the header plays its completed image and then hides. */
    public void onRefreshComplete() {
        // Outside the refreshing state, this call does nothing.
        if (isRefreshing()) {
            headerLayout.startRefreshing();
        }
    }

    /** State 0 hides the header. */
    public void setHeaderState(int state) {
        headerState = state;
        // Only the reset state changes the height here; other states leave it as it is.
        if (state == STATE_RESET) {
            setHeaderHeight(0);
        }
    }

    private void setHeaderHeight(int height) {
        // The header resets itself while it is made, before it is added here.
        ViewGroup.LayoutParams params = headerLayout != null ? headerLayout.getLayoutParams() : null;
        // The layout params are set again only when the height changes, because setLayoutParams
        // requests a new layout on every move.
        if (params != null && params.height != height) {
            params.height = height;
            headerLayout.setLayoutParams(params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // The gesture is taken only after a downward move beyond the touch slop while the
                // list cannot scroll up. Upward or small moves stay with the list.
                return event.getY() - initialY > touchSlop && !refreshableView.canScrollVertically(-1);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        // The full height is the drawable's height, at least 1, so the progress division never
        // divides by zero.
        int fullHeight = Math.max(1, loadingData.getDrawableHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int pulled = (int) Math.max(0, event.getY() - initialY);
                // For example, with a full height of 120 and a pull of 150, the state is 2, the
                // height is 120 and the progress is 1.25.
                headerState = pulled >= fullHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
                setHeaderHeight(Math.min(pulled, fullHeight));
                headerLayout.onPullProgress((float) pulled / fullHeight);
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel counts as a release, so a cancelled pull past the full height still
            // refreshes.
            case MotionEvent.ACTION_CANCEL:
                headerLayout.onRelease();
                if (headerState == STATE_RELEASE_TO_REFRESH) {
                    headerState = STATE_REFRESHING;
                    // The header stays open at its full height until a reset.
                    setHeaderHeight(fullHeight);
                    headerLayout.showRefreshing();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    headerLayout.reset();
                }
                return true;
            default:
                return false;
        }
    }
}
