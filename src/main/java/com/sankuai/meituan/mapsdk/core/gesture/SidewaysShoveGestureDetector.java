package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.DimenRes;

import java.util.Collections;
import java.util.Set;

/**
 * A sideways shove of two pointers moving together: it begins once their focal point has moved by the
 * shove threshold along that axis (the last step by at least the pixel delta threshold, more along
 * it than across) and reports each step's pixel delta.
 */
public class SidewaysShoveGestureDetector extends ProgressiveGesture<SidewaysShoveGestureDetector.OnSidewaysShoveGestureListener> {
    public float pixelDeltaThreshold;
    public float shoveThreshold = Constants.SHOVE_THRESHOLD;
    public PointF startFocal;
    public PointF lastFocal;
    public float deltaSinceStart;
    public float deltaSinceLast;

    public SidewaysShoveGestureDetector(Context context, AndroidGesturesManager manager) {
        super(context, manager);
    }

    @Override
    public Set<Integer> getHandledTypes() {
        return Collections.singleton(AndroidGesturesManager.TYPE_SIDEWAYS_SHOVE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            startFocal = null;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean analyzeEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        PointF focal = focalPoint;
        if (startFocal == null || lastFocal == null) {
            startFocal = focal;
            lastFocal = focal;
            return false;
        }
        deltaSinceLast = focal.x - lastFocal.x;
        deltaSinceStart = focal.x - startFocal.x;
        boolean along = Math.abs(focal.x - lastFocal.x) >= Math.abs(focal.y - lastFocal.y);
        lastFocal = focal;
        if (!inProgress) {
            if (!along || Math.abs(deltaSinceLast) < pixelDeltaThreshold || Math.abs(deltaSinceStart) < shoveThreshold
                    || !isBlockedByOtherGesture(AndroidGesturesManager.TYPE_SIDEWAYS_SHOVE)) {
                return false;
            }
            if (listener.onSidewaysShoveBegin(this)) {
                gestureStarted();
            }
            return inProgress;
        }
        return listener.onSidewaysShove(this, deltaSinceLast, deltaSinceStart);
    }

    @Override
    public void gestureStopped() {
        super.gestureStopped();
        startFocal = null;
        if (listener != null) {
            listener.onSidewaysShoveEnd(this, velocityX, velocityY);
        }
    }

    public void setPixelDeltaThreshold(float pixelDeltaThreshold) {
        this.pixelDeltaThreshold = pixelDeltaThreshold;
    }

    public void setPixelDeltaThresholdResource(@DimenRes int resId) {
        setPixelDeltaThreshold(context.getResources().getDimension(resId));
    }

    public void setShoveThreshold(float shoveThreshold) {
        this.shoveThreshold = shoveThreshold;
    }

    public interface OnSidewaysShoveGestureListener {
        boolean onSidewaysShoveBegin(SidewaysShoveGestureDetector detector);

        boolean onSidewaysShove(SidewaysShoveGestureDetector detector, float deltaPixelsSinceLast, float deltaPixelsSinceStart);

        void onSidewaysShoveEnd(SidewaysShoveGestureDetector detector, float velocityX, float velocityY);
    }
}
