package com.dianping.shield.component.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This is the base view class of the head that slides down to refresh. It has four states:
 * {@link CustomPullToRefreshBaseView#STATE_NORMAL},
 * {@link CustomPullToRefreshBaseView#STATE_PULLING},
 * {@link CustomPullToRefreshBaseView#STATE_READY},
 * {@link CustomPullToRefreshBaseView#STATE_REFRESHING}
 * In actual development, you should inherit this class and place it in the List.
 * In the process of sliding, you need to monitor the view's Y of the head.
 * Because there is no callback function.
 */
public abstract class CustomPullToRefreshBaseView extends FrameLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PULLING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_REFRESHING = 3;

    /**
     * Starts as STATE_NORMAL, the int default of 0.
     */
    private int state;

    public CustomPullToRefreshBaseView(@NonNull Context context) {
        super(context);
    }

    public CustomPullToRefreshBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Modify your own location.It is also possible to move yourself through translation.
     */
    public abstract void setY(int y);

    /**
     * Repeated values are ignored. Any int is accepted, not only the four constants.
     */
    public void setState(int state) {
        if (state == this.state) return;

        this.state = state;
    }

    public int getState() {
        return state;
    }
}
