package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.DimenRes;

/**
 * A gesture of two or more pointers: it keeps the focal point of the pointers down and the span
 * between them, and drops events whose pointers are closer than the span threshold.
 */
public abstract class MultiFingerGesture<L> extends BaseGesture<L> {
    public float spanThreshold;
    public PointF focalPoint = new PointF();
    public float previousSpan;
    public float currentSpan;

    public MultiFingerGesture(Context context, AndroidGesturesManager manager) {
        super(context, manager);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        previousSpan = currentSpan;
        focalPoint = focal(event);
        currentSpan = span(event);
        if (event.getPointerCount() < getRequiredPointersCount()) {
            return false;
        }
        return currentSpan >= spanThreshold && analyzeEvent(event);
    }

    /** Handles an event with enough pointers far enough apart. */
    protected abstract boolean analyzeEvent(MotionEvent event);

    protected int getRequiredPointersCount() {
        return 2;
    }

    public static PointF focal(MotionEvent event) {
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        return new PointF(x / count, y / count);
    }

    /** The distance between the first two pointers, 0 with one pointer. */
    public static float span(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public PointF getFocalPoint() {
        return focalPoint;
    }

    public void setSpanThreshold(float spanThreshold) {
        this.spanThreshold = spanThreshold;
    }

    public void setSpanThresholdResource(@DimenRes int resId) {
        setSpanThreshold(context.getResources().getDimension(resId));
    }
}
