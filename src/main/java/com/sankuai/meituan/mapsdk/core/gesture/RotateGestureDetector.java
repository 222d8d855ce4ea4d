package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.view.MotionEvent;

import java.util.Collections;
import java.util.Set;

/**
 * A turn of the line between two pointers: it begins once the line has turned by the angle
 * threshold since the pointers went down and reports each step's angle in degrees.
 */
public class RotateGestureDetector extends ProgressiveGesture<RotateGestureDetector.OnRotateGestureListener> {
    public float angleThreshold = Constants.ROTATE_ANGLE_THRESHOLD;
    public double startAngle = Double.NaN;
    public double lastAngle;
    public float deltaSinceLast;
    public float deltaSinceStart;

    public RotateGestureDetector(Context context, AndroidGesturesManager manager) {
        super(context, manager);
    }

    @Override
    public Set<Integer> getHandledTypes() {
        return Collections.singleton(AndroidGesturesManager.TYPE_ROTATE);
    }

    private static double angle(MotionEvent event) {
        return Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private static float normalize(double degrees) {
        double d = degrees % 360;
        if (d > 180) d -= 360;
        if (d < -180) d += 360;
        return (float) d;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            startAngle = Double.NaN;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean analyzeEvent(MotionEvent event) {
        double angle = angle(event);
        if (Double.isNaN(startAngle) || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            startAngle = angle;
            lastAngle = angle;
            return false;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        deltaSinceLast = normalize(angle - lastAngle);
        deltaSinceStart = normalize(angle - startAngle);
        lastAngle = angle;
        if (!inProgress) {
            if (Math.abs(deltaSinceStart) < angleThreshold || !isBlockedByOtherGesture(AndroidGesturesManager.TYPE_ROTATE)) {
                return false;
            }
            if (listener.onRotateBegin(this)) {
                gestureStarted();
            }
            return inProgress;
        }
        return listener.onRotate(this, deltaSinceLast, deltaSinceStart);
    }

    @Override
    public void gestureStopped() {
        super.gestureStopped();
        startAngle = Double.NaN;
        if (listener != null) {
            listener.onRotateEnd(this, velocityX, velocityY);
        }
    }

    public void setAngleThreshold(float angleThreshold) {
        this.angleThreshold = angleThreshold;
    }

    public interface OnRotateGestureListener {
        boolean onRotateBegin(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector, float rotationDegreesSinceLast, float rotationDegreesSinceFirst);

        void onRotateEnd(RotateGestureDetector detector, float velocityX, float velocityY);
    }
}
