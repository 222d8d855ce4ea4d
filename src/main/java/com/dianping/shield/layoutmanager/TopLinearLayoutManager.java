package com.dianping.shield.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * The page's linear list layout. Only its smooth scroller is used in the app.
 */
public class TopLinearLayoutManager extends LinearLayoutManager {

    /** The space a fixed bar takes at the list's top, kept for the page container. */
    private int autoOffset;

    public TopLinearLayoutManager(Context context) {
        super(context);
    }

    public void setAutoOffset(int autoOffset) {
        this.autoOffset = autoOffset;
    }

    /**
     * Scrolls the list's linear layout to a target row, in a given time when one is set.
     */
    public static class TopLinearSmoothScroller extends LinearSmoothScroller {

        protected LinearLayoutManager layoutManager;
        private float scrollDuration = -1;
        private long scrollStartTime;

        public TopLinearSmoothScroller(Context context, LinearLayoutManager layoutManager) {
            super(context);
            this.layoutManager = layoutManager;
        }

        /** The scroll's time in milliseconds; zero or less for the list's own speed. */
        public void setScrollDuration(float scrollDuration) {
            this.scrollDuration = scrollDuration;
        }

        @Override
        protected void onStart() {
            super.onStart();
            scrollStartTime = SystemClock.uptimeMillis();
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            return scrollDuration > 0
                    ? (int) Math.max(1, scrollDuration - (SystemClock.uptimeMillis() - scrollStartTime))
                    : super.calculateTimeForScrolling(dx);
        }

        @Override
        protected int calculateTimeForDeceleration(int dx) {
            return scrollDuration > 0 ? calculateTimeForScrolling(dx) : super.calculateTimeForDeceleration(dx);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return layoutManager.computeScrollVectorForPosition(targetPosition);
        }

        /** A further vertical offset of the target row; none for a plain list. */
        protected int getVerticalExtraOffset() {
            return 0;
        }
    }
}
