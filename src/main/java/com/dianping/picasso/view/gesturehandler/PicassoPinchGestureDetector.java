/*
 * Feeds touch events, after transforming them by the view's matrix, into a ScaleGestureDetector
 * and reports pinch callbacks to a GestureHandler. Types are 0 when scaling first begins, 1 for
 * each scale step, 2 on lift and 4 on cancel. The current event is stored before the detector runs
 * so the listener callbacks and stopHandling can build point lists from it. An active pointer and
 * its base position are tracked as well. After a pinch, when only one finger remains, moves beyond
 * the touch slop are still reported as type 1 with a scale of 1.0.
 */
package com.dianping.picasso.view.gesturehandler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;

import org.json.JSONArray;

public class PicassoPinchGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    /**
     * Built once in the constructor with the listener below, and fed every event that passes the
     * enable check.
     */
    private ScaleGestureDetector scaleGestureDetector;

    private GestureHandler pinchGestureHandler;

    /**
     * The transformed event being processed; it is read by the listener callbacks and by
     * stopHandling.
     */
    private MotionEvent currentMotionEvent;

    private boolean enableDetect = true;

    /**
     * Id of the pointer whose movement the slop test follows; INVALID_POINTER_ID after up or
     * cancel.
     */
    private int activePointerId = INVALID_POINTER_ID;

    /**
     * Set at the first onScaleBegin and cleared only by stopHandling on up or cancel. onScaleEnd
     * does nothing, so a pause in scaling does not send a new type 0.
     */
    private boolean gestureHandling;

    private View targetView;

    private int touchSlopSquare;

    /**
     * Position of the active pointer at down or at its last change, used as the base for the
     * single-finger slop test.
     */
    private float downFocusX;

    private float downFocusY;

    private Context context;

    public PicassoPinchGestureDetector(Context context,View view) {
        this.context = context;
        this.targetView = view;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        touchSlopSquare = touchSlop * touchSlop;
        ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                final float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is not reported. Returning false tells the detector the
                // step was not consumed.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)){
                  return false;
                }
                // The absolute focus is derived from the view-local focus through MotionEventUtil
                // and the current event.
                handleScale(currentMotionEvent,
                        scaleFactor,
                        MotionEventUtil.getRawX(currentMotionEvent, detector.getFocusX()),
                        MotionEventUtil.getRawY(currentMotionEvent, detector.getFocusY()),
                        detector.getFocusX(),
                        detector.getFocusY(),
                        1);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Only the first begin in a gesture reports type 0 and asks the parent to stop
                // intercepting; later begins are ignored until up or cancel.
                if (!gestureHandling) {
                    handleScale(currentMotionEvent,
                            detector.getScaleFactor(),
                            MotionEventUtil.getRawX(currentMotionEvent, detector.getFocusX()),
                            MotionEventUtil.getRawY(currentMotionEvent, detector.getFocusY()),
                            detector.getFocusX(),
                            detector.getFocusY(),
                            0);
                    gestureHandling = true;
                    if (PicassoPinchGestureDetector.this.targetView != null && PicassoPinchGestureDetector.this.targetView.getParent() != null) {
                        PicassoPinchGestureDetector.this.targetView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };
        this.scaleGestureDetector = new ScaleGestureDetector(context, onScaleGestureListener);
    }

    /**
     * Does nothing without a handler. Builds absolute and view-local positions in dp for every
     * pointer except one that is lifting. If e is null, both lists are sent empty.
     */
    private void handleScale(MotionEvent e, float scale, float absoluteFocusX, float absoluteFocusY, float focusX, float focusY, int type) {
        if (pinchGestureHandler == null) {
            return;
        }
        JSONArray absPoints = new JSONArray();
        JSONArray locationPoints = new JSONArray();
        if (e != null) {
            final boolean pointerUp =
                    e.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
            final int skipIndex = pointerUp ? e.getActionIndex() : -1;
            for (int i = 0; i < e.getPointerCount(); i++) {
                if (i != skipIndex) {
                    absPoints.put(new JSONBuilder()
                            .put("x", PicassoUtils.px2dp(context, MotionEventUtil.getRawX(currentMotionEvent, e.getX(i))))
                            .put("y", PicassoUtils.px2dp(context, MotionEventUtil.getRawY(currentMotionEvent, e.getY(i))))
                            .toJSONObject());
                    locationPoints.put(new JSONBuilder()
                            .put("x", PicassoUtils.px2dp(context, e.getX(i)))
                            .put("y", PicassoUtils.px2dp(context, e.getY(i)))
                            .toJSONObject());
                }
            }
        }
        pinchGestureHandler.handleScale(scale, absoluteFocusX, absoluteFocusY, focusX, focusY, absPoints, locationPoints, type);
    }

    /**
     * Sends the closing callback at most once, with a scale of 1.0 and the first pointer's
     * position. The flag is cleared first, so it does nothing if scaling never began.
     */
    private void stopHandling(int type) {
        if (this.gestureHandling) {
            this.gestureHandling = false;
            handleScale(currentMotionEvent,
                    1.0f,
                    currentMotionEvent.getRawX(),
                    currentMotionEvent.getRawY(),
                    currentMotionEvent.getX(),
                    currentMotionEvent.getY(),
                    type);
        }
    }


    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!enableDetect || pinchGestureHandler == null) {
            return false;
        }
        // transform changes the event in place, so from here on the detector, this class and the
        // caller all see coordinates mapped through the view's matrix.
        motionEvent.transform(targetView.getMatrix());
        this.currentMotionEvent = motionEvent;
        final int action =
                motionEvent.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId =
                        motionEvent.getPointerId(0);
                downFocusX = motionEvent.getX();
                downFocusY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex =
                        motionEvent.findPointerIndex(activePointerId);
                // If the active pointer is gone from this event, the first pointer is adopted and
                // the base restarts without a report.
                if (pointerIndex < 0) {
                    activePointerId = motionEvent.getPointerId(0);
                    downFocusX = motionEvent.getX();
                    downFocusY = motionEvent.getY();
                    break;
                }
                final float x = motionEvent.getX(pointerIndex);
                final float y = motionEvent.getY(pointerIndex);
                int deltaXPow = (int) (x - downFocusX);
                int deltaYPow = (int) (y - downFocusY);
                int distance = (deltaXPow * deltaXPow) + (deltaYPow * deltaYPow);
                // Reports only after scaling has begun and once exactly one finger remains.
                // Example: with a slop of 8, a 10-pixel move gives 100 > 64 and sends type 1 at
                // scale 1.0. The base is not moved, so every later move beyond the slop also
                // reports.
                if (gestureHandling && motionEvent.getPointerCount() == 1 && distance > touchSlopSquare) {
                    handleScale(currentMotionEvent,
                            1.0f,
                            motionEvent.getRawX(),
                            motionEvent.getRawY(),
                            motionEvent.getX(),
                            motionEvent.getY(),
                            1);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                stopHandling(4);
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                stopHandling(2);
                break;
            // Rebases on a pointer that stays down, so the slop test does not measure a jump
            // caused by the change of finger.
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = motionEvent.getActionIndex();
                final int pointerId = motionEvent.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    downFocusX =
                            motionEvent.getX(newPointerIndex);
                    downFocusY =
                            motionEvent.getY(newPointerIndex);
                    activePointerId = motionEvent.getPointerId(newPointerIndex);
                } else {
                    final int pointerIndex2 =
                            motionEvent.findPointerIndex(activePointerId);
                    // The active pointer is not in this event, so the base is left as it was.
                    if (pointerIndex2 < 0) {
                        break;
                    }
                    downFocusX =
                            motionEvent.getX(pointerIndex2);
                    downFocusY =
                            motionEvent.getY(pointerIndex2);
                }
                break;
            }
        }

        // The detector's result is returned even for down, up and cancel.
        return scaleGestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * Leaves gestureHandling as it is, so a pinch under way gets no closing callback while
     * detection is off.
     */
    public void disableDetect() {
        enableDetect = false;
    }

    public void enableDetect() {
        enableDetect = true;
    }

    public GestureHandler getPinchGestureHandler() {
        return pinchGestureHandler;
    }

    public boolean isGestureHandling() {
        return this.gestureHandling;
    }

    public void setPinchGestureHandler(GestureHandler pinchGestureHandler) {
        this.pinchGestureHandler = pinchGestureHandler;
    }
}
