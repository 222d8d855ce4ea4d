package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.DimenRes;

import java.util.Collections;
import java.util.Set;

/**
 * A shove of two pointers moving together along one axis (vertical, or sideways when turned 90°):
 * it begins once their focal point has moved by the shove threshold along that axis (the last step
 * by at least the pixel delta threshold, more along it than across) and reports each step's pixel
 * delta to the subclass's listener.
 */
public abstract class AxisShoveGestureDetector<L> extends ProgressiveGesture<L> {
    public float pixelDeltaThreshold;
    public float shoveThreshold = Constants.SHOVE_THRESHOLD;
    public PointF startFocal;
    public PointF lastFocal;
    public float deltaSinceStart;
    public float deltaSinceLast;
    private final boolean sideways;
    private final int type;

    AxisShoveGestureDetector(Context context, AndroidGesturesManager manager, boolean sideways, int type) {
        super(context, manager);
        this.sideways = sideways;
        this.type = type;
    }

    @Override
    public Set<Integer> getHandledTypes() {
        return Collections.singleton(type);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            startFocal = null;
        }
        return super.onTouchEvent(event);
    }

    private float along(PointF p) {
        return sideways ? p.x : p.y;
    }

    private float across(PointF p) {
        return sideways ? p.y : p.x;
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
        deltaSinceLast = along(focal) - along(lastFocal);
        deltaSinceStart = along(focal) - along(startFocal);
        boolean along = Math.abs(along(focal) - along(lastFocal)) >= Math.abs(across(focal) - across(lastFocal));
        lastFocal = focal;
        if (!inProgress) {
            if (!along || Math.abs(deltaSinceLast) < pixelDeltaThreshold || Math.abs(deltaSinceStart) < shoveThreshold
                    || !isBlockedByOtherGesture(type)) {
                return false;
            }
            if (onShoveBegin()) {
                gestureStarted();
            }
            return inProgress;
        }
        return onShove(deltaSinceLast, deltaSinceStart);
    }

    @Override
    public void gestureStopped() {
        super.gestureStopped();
        startFocal = null;
        if (listener != null) {
            onShoveEnd(velocityX, velocityY);
        }
    }

    /** The listener's begin call; true lets the shove start. */
    abstract boolean onShoveBegin();

    abstract boolean onShove(float deltaPixelsSinceLast, float deltaPixelsSinceStart);

    abstract void onShoveEnd(float velocityX, float velocityY);

    public void setPixelDeltaThreshold(float pixelDeltaThreshold) {
        this.pixelDeltaThreshold = pixelDeltaThreshold;
    }

    public void setPixelDeltaThresholdResource(@DimenRes int resId) {
        setPixelDeltaThreshold(context.getResources().getDimension(resId));
    }

    public void setShoveThreshold(float shoveThreshold) {
        this.shoveThreshold = shoveThreshold;
    }
}
