/*
 * Adds pull-up loading to a SwipeRefreshLayout: touches record where a drag starts and where it is
 * now, and each move checks whether to start a load. A load starts only at the bottom, when idle,
 * on an upward drag and with loading enabled; it then shows the footer and calls the listener. The
 * host ends it with setLoading(false) or finishNoMore.
 */
package com.meituan.epassport.base.widgets.loadrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meituan.epassport.base.R;

/**
 * 类 EpassportRefreshLayout 是上拉加载刷新布局基类
 */
public abstract class EpassportRefreshLayout extends SwipeRefreshLayout {

    protected View footerView;
    private int touchSlop;
    private float downX;
    private boolean isLoading; //是否已经处于加载中
    private OnLoadListener onLoadListener;
    private boolean loadEnable; //加载功能是否开启

    /**
     * Raw screen Y of the last ACTION_DOWN and latest ACTION_MOVE; setLoading(false) zeroes both
     * so isPullingUp is false until the next drag.
     */
    private int downY;
    private int moveY;
    protected boolean autoLoad = true;

    public EpassportRefreshLayout(Context context) {
        this(context, null);
    }

    public EpassportRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.epassport_refresh_layout_food, null);
    }

    protected abstract boolean isAtBottom();

    protected boolean isPullingUp() {
        // Screen Y grows downward, so touching down at 800 and moving to 650 counts as pulling up.
        return downY > moveY;
    }

    protected void loadMoreIfNeeded() {
        if (isAtBottom() && !isLoading && isPullingUp() && loadEnable) {
            setLoading(true);
            if (onLoadListener != null) {
                onLoadListener.onLoad();
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child sees the event, so drags are tracked even when the list consumes
        // them.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int)ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int)ev.getRawY();
                loadMoreIfNeeded();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = ev.getX();
                float diffX = Math.abs(mx - downX);
                // A sideways drag wider than the touch slop is never intercepted, leaving it to
                // the children instead of the refresh gesture.
                if (diffX > touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    protected abstract void setFooterLoading(boolean isLoading);

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (isLoading) {
            setFooterLoading(true);
        } else {
            setFooterLoading(false);
            downY = 0;
            moveY = 0;
        }
    }

    /**
     * Setting a listener also turns loading on; call setLoadEnable(false) afterwards to keep it
     * off.
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        this.onLoadListener = loadListener;
        setLoadEnable(true);
    }

    protected abstract void showNoMoreFooter();

    public void finishNoMore() {
        showNoMoreFooter();
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * 是否启用加载功能
     */
    public void setLoadEnable(boolean enable) {
        this.loadEnable = enable;
    }
}
