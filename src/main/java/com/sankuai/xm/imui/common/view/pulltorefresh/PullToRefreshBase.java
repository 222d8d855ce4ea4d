package com.sankuai.xm.imui.common.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.view.pulltorefresh.internal.LoadingLayout;
import com.sankuai.xm.imui.common.view.pulltorefresh.internal.RotateLoadingLayout;

/**
 * A view that is pulled down from its top to refresh: the refreshable view that a subclass makes
 * (a list), and over it the header (the kit's loading layout), which opens as the finger pulls
 * once the view can scroll up no further. Released past the header's height, the view refreshes:
 * the header shows refreshing and the listener hears it, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** The pull moves the header by half the finger's way. */
    private static final float FRICTION = 2.0f;

    public enum Mode {
        /** Pulled down from the top (or in from the left). */
        PULL_FROM_START,
        /** Pulled up from the bottom (or in from the right). */
        PULL_FROM_END
    }

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final int touchSlop;
    private OnRefreshListener<T> onRefreshListener;
    private boolean pullEnabled = true;
    private boolean refreshing;
    private boolean beingDragged;
    private boolean releaseShown;
    private float initialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatPullToRefresh);
        headerLayout = new RotateLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
        a.recycle();
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        headerLayout.setVisibility(GONE);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The view that the pull refreshes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The view shows its top: a pull down opens the header. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Whether a pull opens the header (off where there is nothing more to load). */
    public void setPullToRefreshEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The refresh is done: the header closes. */
    public void onRefreshComplete() {
        refreshing = false;
        headerLayout.reset();
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullEnabled || refreshing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialY = event.getY();
            beingDragged = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !beingDragged
                && event.getY() - initialY > touchSlop && isReadyForPull()) {
            beingDragged = true;
            releaseShown = false;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!beingDragged) {
            return false;
        }
        int full = fullHeaderHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int pulled = (int) (Math.max(0, event.getY() - initialY) / FRICTION);
                setHeaderHeight(pulled);
                headerLayout.pull(full == 0 ? 0 : pulled / (float) full);
                if (pulled >= full != releaseShown) {
                    releaseShown = pulled >= full;
                    if (releaseShown) {
                        headerLayout.releaseToRefresh();
                    } else {
                        headerLayout.pullToRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (releaseShown && onRefreshListener != null) {
                    refreshing = true;
                    headerLayout.refreshing();
                    setHeaderHeight(full);
                    onRefreshListener.onRefresh(this);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private int fullHeaderHeight() {
        headerLayout.getChildAt(0).measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return headerLayout.getChildAt(0).getMeasuredHeight();
    }

    /** The header opens to the height; closed, it is gone. */
    private void setHeaderHeight(int height) {
        headerLayout.setVisibility(height > 0 ? VISIBLE : GONE);
        LayoutParams params = (LayoutParams) headerLayout.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            headerLayout.setLayoutParams(params);
        }
    }
}
