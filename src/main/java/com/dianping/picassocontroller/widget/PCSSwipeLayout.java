package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A layout that can be pulled past its edges; it tells its refresh listener about the pull, the bounce and the refresh.
 */
public class PCSSwipeLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(float height);

        void onBounceEnd();

        void onBounceRelease();

        void onBounce(int offsetX, int offsetY, boolean isEnd);
    }

    protected OnRefreshListener onRefreshListener;

    public PCSSwipeLayout(Context context) {
        super(context);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }
}
