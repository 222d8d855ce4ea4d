package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

/**
 * A vertical shove of two pointers moving together (see {@link AxisShoveGestureDetector}).
 */
public class ShoveGestureDetector extends AxisShoveGestureDetector<ShoveGestureDetector.OnShoveGestureListener> {

    public ShoveGestureDetector(Context context, AndroidGesturesManager manager) {
        super(context, manager, false, AndroidGesturesManager.TYPE_SHOVE);
    }

    @Override
    boolean onShoveBegin() {
        return listener.onShoveBegin(this);
    }

    @Override
    boolean onShove(float deltaPixelsSinceLast, float deltaPixelsSinceStart) {
        return listener.onShove(this, deltaPixelsSinceLast, deltaPixelsSinceStart);
    }

    @Override
    void onShoveEnd(float velocityX, float velocityY) {
        listener.onShoveEnd(this, velocityX, velocityY);
    }

    public interface OnShoveGestureListener {
        boolean onShoveBegin(ShoveGestureDetector detector);

        boolean onShove(ShoveGestureDetector detector, float deltaPixelsSinceLast, float deltaPixelsSinceStart);

        void onShoveEnd(ShoveGestureDetector detector, float velocityX, float velocityY);
    }
}
