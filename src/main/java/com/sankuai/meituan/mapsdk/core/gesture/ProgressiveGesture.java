package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.Set;

/**
 * A gesture that begins, goes on over several events and ends; while it is in progress it blocks
 * the gesture types of its groups (see {@link BaseGesture#isBlockedByOtherGesture(int)}).
 */
public abstract class ProgressiveGesture<L> extends MultiFingerGesture<L> {
    public boolean inProgress;
    public VelocityTracker velocityTracker;
    public float velocityX;
    public float velocityY;

    public ProgressiveGesture(Context context, AndroidGesturesManager manager) {
        super(context, manager);
    }

    /** The gesture types this gesture handles. */
    public abstract Set<Integer> getHandledTypes();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        boolean handled = super.onTouchEvent(event);
        // Two fingers becoming one, the last finger up or a cancel end the gesture.
        if (inProgress && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() - 1 < getRequiredPointersCount()))) {
            if (velocityTracker != null) {
                velocityTracker.computeCurrentVelocity(1000);
                velocityX = velocityTracker.getXVelocity();
                velocityY = velocityTracker.getYVelocity();
            }
            gestureStopped();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        return handled;
    }

    public void gestureStarted() {
        inProgress = true;
    }

    public void gestureStopped() {
        inProgress = false;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /** Stops the gesture now, if it is in progress. */
    public void interrupt() {
        if (inProgress) {
            velocityX = 0;
            velocityY = 0;
            gestureStopped();
        }
    }
}
