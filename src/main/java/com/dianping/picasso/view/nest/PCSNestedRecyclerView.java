/*
 * Extends RecyclerView to report its scroll lifecycle to one listener. fling records the release
 * velocities and a touch-down clears them. onScrollStateChanged compares the previous and new
 * states to announce a drag start, a drag's release with those velocities, and a return to idle.
 * onScrolled forwards each scroll step with the current state.
 */
package com.dianping.picasso.view.nest;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that tells its Picasso nested-scroll listener when a drag starts, scrolls, is released (with the release
 * velocities in px/s, 0 when it ends without a fling) and settles.
 */
public class PCSNestedRecyclerView extends RecyclerView {

    public interface PicassoNestedScrollListener {
        void onNestedScroll(int state);

        void onStartScroll();

        void onNestScrollEndDrag(float velocityX, float velocityY);

        void onNestScrollEnd();

        void onNestedScrollCaptureOffset(int state, float captureOffset);
    }

    private PicassoNestedScrollListener picassoNestedScrollListener;

    /**
     * In px/s, from the last fling that started; 0 when none has started since the last
     * touch-down.
     */
    private float velocityX;

    private float velocityY;

    private int lastScrollState = SCROLL_STATE_IDLE;

    public PCSNestedRecyclerView(Context context) {
        super(context);
    }

    public void setPicassoNestedScrollListener(PicassoNestedScrollListener listener) {
        this.picassoNestedScrollListener = listener;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A new gesture starts with no velocity, so a drag released without a fling reports 0.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityX = 0;
            velocityY = 0;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        boolean flung = super.fling(velocityX, velocityY);
        // When RecyclerView declines the fling, for example below its minimum velocity, the
        // release reports 0 instead.
        if (!flung) {
            this.velocityX = 0;
            this.velocityY = 0;
        }
        return flung;
    }

    @Override
    public void onScrollStateChanged(int state) {
        int lastState = lastScrollState;
        // Updated before the listener check, so the previous state stays correct even while no
        // listener is set.
        lastScrollState = state;
        super.onScrollStateChanged(state);
        if (picassoNestedScrollListener == null) {
            return;
        }
        // Leaving DRAGGING counts as the release. It is reported before onNestScrollEnd, so a drag
        // that goes straight to IDLE delivers the end of the drag first and then the end.
        if (lastState == SCROLL_STATE_DRAGGING && state != SCROLL_STATE_DRAGGING) {
            picassoNestedScrollListener.onNestScrollEndDrag(velocityX, velocityY);
        }
        if (state == SCROLL_STATE_DRAGGING) {
            picassoNestedScrollListener.onStartScroll();
        } else if (state == SCROLL_STATE_IDLE) {
            picassoNestedScrollListener.onNestScrollEnd();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (picassoNestedScrollListener != null) {
            picassoNestedScrollListener.onNestedScroll(getScrollState());
        }
    }
}
