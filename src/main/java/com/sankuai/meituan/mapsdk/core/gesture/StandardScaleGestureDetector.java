package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.DimenRes;

import java.util.Collections;
import java.util.Set;

/**
 * A pinch of two pointers: it begins once their span has changed by the threshold since they went
 * down and reports each step's scale factor (current span over the previous one).
 */
public class StandardScaleGestureDetector extends ProgressiveGesture<StandardScaleGestureDetector.StandardOnScaleGestureListener> {
    public float spanSinceStartThreshold;
    public float startSpan;
    public float scaleFactor = 1f;

    public StandardScaleGestureDetector(Context context, AndroidGesturesManager manager) {
        super(context, manager);
    }

    @Override
    public Set<Integer> getHandledTypes() {
        return Collections.singleton(AndroidGesturesManager.TYPE_SCALE_STANDARD);
    }

    @Override
    protected boolean analyzeEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || startSpan == 0) {
            startSpan = currentSpan;
            return false;
        }
        if (action != MotionEvent.ACTION_MOVE || previousSpan <= 0) {
            return false;
        }
        scaleFactor = currentSpan / previousSpan;
        if (!inProgress) {
            if (Math.abs(currentSpan - startSpan) < spanSinceStartThreshold
                    || !isBlockedByOtherGesture(AndroidGesturesManager.TYPE_SCALE_STANDARD)) {
                return false;
            }
            if (listener.onScaleBegin(this)) {
                gestureStarted();
            }
            return inProgress;
        }
        return listener.onScale(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startSpan = 0;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void gestureStopped() {
        super.gestureStopped();
        startSpan = 0;
        if (listener != null) {
            listener.onScaleEnd(this, velocityX, velocityY);
        }
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setSpanSinceStartThreshold(float spanSinceStartThreshold) {
        this.spanSinceStartThreshold = spanSinceStartThreshold;
    }

    public void setSpanSinceStartThresholdResource(@DimenRes int resId) {
        setSpanSinceStartThreshold(context.getResources().getDimension(resId));
    }

    public interface StandardOnScaleGestureListener {
        boolean onScaleBegin(StandardScaleGestureDetector detector);

        boolean onScale(StandardScaleGestureDetector detector);

        void onScaleEnd(StandardScaleGestureDetector detector, float velocityX, float velocityY);
    }
}
