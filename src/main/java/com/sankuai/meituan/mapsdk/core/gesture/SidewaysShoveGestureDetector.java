package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

/**
 * A sideways shove of two pointers moving together: the vertical shove turned 90° (see
 * {@link AxisShoveGestureDetector}).
 */
public class SidewaysShoveGestureDetector extends AxisShoveGestureDetector<SidewaysShoveGestureDetector.OnSidewaysShoveGestureListener> {

    public SidewaysShoveGestureDetector(Context context, AndroidGesturesManager manager) {
        super(context, manager, true, AndroidGesturesManager.TYPE_SIDEWAYS_SHOVE);
    }

    @Override
    boolean onShoveBegin() {
        return listener.onSidewaysShoveBegin(this);
    }

    @Override
    boolean onShove(float deltaPixelsSinceLast, float deltaPixelsSinceStart) {
        return listener.onSidewaysShove(this, deltaPixelsSinceLast, deltaPixelsSinceStart);
    }

    @Override
    void onShoveEnd(float velocityX, float velocityY) {
        listener.onSidewaysShoveEnd(this, velocityX, velocityY);
    }

    public interface OnSidewaysShoveGestureListener {
        boolean onSidewaysShoveBegin(SidewaysShoveGestureDetector detector);

        boolean onSidewaysShove(SidewaysShoveGestureDetector detector, float deltaPixelsSinceLast, float deltaPixelsSinceStart);

        void onSidewaysShoveEnd(SidewaysShoveGestureDetector detector, float velocityX, float velocityY);
    }
}
