package com.dianping.picasso.view.scroller;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that tells its listeners each scroll change and where the scroll comes to rest after a release
 * (the position it holds over one frame).
 */
public class CustomizedScrollView extends ScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(CustomizedScrollView view, int x, int y, int oldX, int oldY);
    }

    public interface OnScrollEndListener {
        void onScrollEnd(CustomizedScrollView view, int x, int y);
    }

    private static final int SCROLL_END_CHECK_DELAY = 16;

    private OnScrollChangeListener onScrollChangeListener;

    private OnScrollEndListener onScrollEndListener;

    private int lastCheckedY = -1;

    private final Runnable scrollEndCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastCheckedY) {
                lastCheckedY = -1;
                if (onScrollEndListener != null) {
                    onScrollEndListener.onScrollEnd(CustomizedScrollView.this, getScrollX(), getScrollY());
                }
                return;
            }
            lastCheckedY = getScrollY();
            postDelayed(this, SCROLL_END_CHECK_DELAY);
        }
    };

    public CustomizedScrollView(Context context) {
        super(context);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        this.onScrollEndListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(scrollEndCheck);
            lastCheckedY = getScrollY();
            postDelayed(scrollEndCheck, SCROLL_END_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }
}
