package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.DimenRes;

/**
 * A tap of two or more fingers: the fingers go down and all come up within the timeout, none moved
 * further than the movement threshold; it reports the most fingers that were down.
 */
public class MultiFingerTapGestureDetector extends MultiFingerGesture<MultiFingerTapGestureDetector.OnMultiFingerTapGestureListener> {
    public long timeout = Constants.MULTI_TAP_TIMEOUT_MS;
    public float movementThreshold;
    public int maxPointers;
    public boolean invalid;
    public float[] downX = new float[10];
    public float[] downY = new float[10];

    public MultiFingerTapGestureDetector(Context context, AndroidGesturesManager manager) {
        super(context, manager);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                maxPointers = 1;
                invalid = false;
                remember(event, index, id);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                remember(event, index, id);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int pid = event.getPointerId(i);
                    if (pid < downX.length && Math.hypot(event.getX(i) - downX[pid], event.getY(i) - downY[pid]) > movementThreshold) {
                        invalid = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean tapped = !invalid && maxPointers > 1 && getTimeDelta() < timeout
                        && isBlockedByOtherGesture(AndroidGesturesManager.TYPE_MULTI_FINGER_TAP);
                int count = maxPointers;
                maxPointers = 0;
                return tapped && listener.onMultiFingerTap(this, count);
            case MotionEvent.ACTION_CANCEL:
                invalid = true;
                break;
            default:
                break;
        }
        return false;
    }

    private void remember(MotionEvent event, int index, int id) {
        if (id < downX.length) {
            downX[id] = event.getX(index);
            downY[id] = event.getY(index);
        }
    }

    @Override
    protected boolean analyzeEvent(MotionEvent event) {
        return false;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setMovementThreshold(float movementThreshold) {
        this.movementThreshold = movementThreshold;
    }

    public void setMovementThresholdResource(@DimenRes int resId) {
        setMovementThreshold(context.getResources().getDimension(resId));
    }

    public interface OnMultiFingerTapGestureListener {
        boolean onMultiFingerTap(MultiFingerTapGestureDetector detector, int pointersCount);
    }
}
