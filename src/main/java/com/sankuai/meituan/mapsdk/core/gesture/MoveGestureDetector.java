package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.Collections;
import java.util.Set;

/**
 * A move of the pointers' focal point: it begins once the focal point has gone beyond the move
 * threshold from where the pointers went down, reports each step and ends with the fling velocity.
 */
public class MoveGestureDetector extends ProgressiveGesture<MoveGestureDetector.OnMoveGestureListener> {
    public float moveThreshold = Constants.SLOP_DISTANCE;
    public PointF downFocal;
    public PointF lastFocal;
    public float lastDistanceX;
    public float lastDistanceY;

    public MoveGestureDetector(Context context, AndroidGesturesManager manager) {
        super(context, manager);
    }

    @Override
    public Set<Integer> getHandledTypes() {
        return Collections.singleton(AndroidGesturesManager.TYPE_MOVE);
    }

    @Override
    protected int getRequiredPointersCount() {
        return 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            // The focal point jumps when a pointer goes down or up: start again from here.
            downFocal = null;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean analyzeEvent(MotionEvent event) {
        PointF focal = focalPoint;
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        if (downFocal == null) {
            downFocal = focal;
            lastFocal = focal;
            return false;
        }
        lastDistanceX = lastFocal.x - focal.x;
        lastDistanceY = lastFocal.y - focal.y;
        lastFocal = focal;
        if (!inProgress) {
            float dx = focal.x - downFocal.x;
            float dy = focal.y - downFocal.y;
            if (Math.sqrt(dx * dx + dy * dy) < moveThreshold || isBlockedByOtherGesture(AndroidGesturesManager.TYPE_MOVE) == false) {
                return false;
            }
            if (listener.onMoveBegin(this)) {
                gestureStarted();
            }
            return inProgress;
        }
        return listener.onMove(this, lastDistanceX, lastDistanceY);
    }

    @Override
    public void gestureStopped() {
        super.gestureStopped();
        downFocal = null;
        if (listener != null) {
            listener.onMoveEnd(this, velocityX, velocityY);
        }
    }

    public float getLastDistanceX() {
        return lastDistanceX;
    }

    public float getLastDistanceY() {
        return lastDistanceY;
    }

    public void setMoveThreshold(float moveThreshold) {
        this.moveThreshold = moveThreshold;
    }

    public interface OnMoveGestureListener {
        boolean onMoveBegin(MoveGestureDetector detector);

        boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY);

        void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY);
    }
}
