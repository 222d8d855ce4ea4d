/*
 * Turns the touch events of one view into pan callbacks on a GestureHandler, with state 0 for the
 * first reported move, 1 for later moves, 2 on lift and 4 on cancel. Each event is reduced to a
 * focus point and a velocity, the mean of every pointer still down, plus a list of per-pointer
 * positions in dp. A pan is reported only once the focus has left the touch-slop circle around its
 * down position. shouldInterceptPanEvent and onTouchEvent read and write the same focus and
 * tap-region fields. Once onTouchEvent has started a pan, shouldInterceptPanEvent keeps returning
 * true until an up or cancel resets the state.
 */
package com.dianping.picasso.view.gesturehandler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicassoPanGestureDetector {

    /**
     * Its parent is asked to stop intercepting touches, and its context converts pixel positions
     * to dp in the touch list.
     */
    private final View targetView;

    private GestureHandler panGestureHandler;

    /**
     * Obtained on the first event of a gesture and recycled in reset, so each gesture measures
     * velocity from fresh history.
     */
    private VelocityTracker velocityTracker;

    /**
     * When false, both entry points return false at once and leave every field untouched.
     */
    private boolean enableDetect = true;

    /**
     * True from down until the focus first leaves the slop circle; while true, moves inside the
     * circle report nothing.
     */
    private boolean alwaysInTapRegion;

    /**
     * Set once a pan callback has been sent; it makes up or cancel send a closing callback and
     * makes shouldInterceptPanEvent return true.
     */
    private boolean gestureHandling;

    /**
     * Chooses state 0 for the first callback of a gesture and 1 for the rest; it is restored to
     * true only by reset.
     */
    private boolean firstPanGestureState = true;

    /**
     * Focus at the last reported callback (or the last pointer change), used as the base for
     * deltas.
     */
    private float lastFocusX;

    private float lastFocusY;

    /**
     * Focus at down or at the last pointer change, used as the base for the slop test.
     */
    private float downFocusX;

    private float downFocusY;

    /**
     * Squared so it can be compared with a squared distance without a square root, e.g. a slop of
     * 8 gives 64.
     */
    private final int touchSlopSquare;

    /**
     * Caps the velocities, which are in pixels per second because of the 1000 ms unit passed when
     * computing.
     */
    private final int maximumFlingVelocity;

    public PicassoPanGestureDetector(Context context, View targetView) {
        this.targetView = targetView;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        touchSlopSquare = touchSlop * touchSlop;
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Precondition: panGestureHandler is non-null, which the guard in onTouchEvent ensures. On
     * state 0 it asks the parent to stop intercepting so the rest of the gesture reaches this
     * view, then forwards every value to the handler and returns its answer.
     */
    private boolean handlePan(float absoluteX, float absoluteY,
                              float locationX, float locationY,
                              float deltaX, float deltaY,
                              float velocityX, float velocityY, int state, JSONArray touchInfos) {
        if (state == 0 && targetView != null && targetView.getParent() != null) {
            targetView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return panGestureHandler.handlePan(
                absoluteX,
                absoluteY,
                locationX,
                locationY,
                deltaX,
                deltaY,
                velocityX,
                velocityY, state, touchInfos);
    }

    /**
     * Runs after up or cancel. Clearing gestureHandling also stops shouldInterceptPanEvent from
     * claiming the next gesture.
     */
    private void reset() {
        alwaysInTapRegion = false;
        gestureHandling = false;
        firstPanGestureState = true;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Returns false for down and for any move that sends no callback; otherwise it returns the
     * handler's result.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableDetect || panGestureHandler == null) {
            return false;
        }
        
        final int action = ev.getActionMasked();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // The movement is added before velocity is computed so the current event counts in the
        // result.
        velocityTracker.addMovement(ev);
        velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);

        float sumX = 0, sumY = 0;
        float velocityXSum = 0;
        float velocityYSum = 0;
        boolean handled = false;
        // On a pointer-up event the lifting pointer is still present, so it is skipped. Example:
        // fingers at x=100 and 300, the one at 300 lifts, and the focus becomes 100 rather than
        // 200.
        final boolean pointerUp =
                action == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        final int count = ev.getPointerCount();
        JSONArray touchInfos = new JSONArray();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += MotionEventUtil.getRawX(ev, i);
            sumY += MotionEventUtil.getRawY(ev, i);
            velocityXSum += velocityTracker.getXVelocity(ev.getPointerId(i));
            velocityYSum += velocityTracker.getYVelocity(ev.getPointerId(i));
            TouchInfo touchInfo = new TouchInfo();
            touchInfo.pageX = MotionEventUtil.getRawX(ev, i);
            touchInfo.pageY = MotionEventUtil.getRawY(ev, i);
            // The view-local position is derived from the page position through MotionEventUtil,
            // not read from the event per pointer.
            touchInfo.locationX = MotionEventUtil.getX(ev ,touchInfo.pageX);
            touchInfo.locationY = MotionEventUtil.getY(ev ,touchInfo.pageY);
            touchInfos.put(touchInfo.toJSONObject(targetView.getContext()));
        }
        // A pointer-up event has at least two pointers, so div is at least 1.
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;
        final float velocityX = velocityXSum / div;
        final float velocityY = velocityYSum / div;
        switch (action) {
            // A pointer is added or removed: both bases move to the new focus, so the jump in the
            // mean is not reported as movement.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                downFocusX = lastFocusX = focusX;
                downFocusY = lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_DOWN:
                downFocusX = lastFocusX = focusX;
                downFocusY = lastFocusY = focusY;
                // Starts a new gesture but sends nothing; the first callback waits for a move past
                // the slop.
                gestureHandling = false;
                alwaysInTapRegion = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                final float deltaX = focusX - lastFocusX;
                final float deltaY = focusY - lastFocusY;
                if (alwaysInTapRegion) {
                    // Offsets are truncated to int before squaring. Example: with a slop of 8
                    // (square 64), a move of (6,6) gives 72 and starts the pan, while (5,5) gives
                    // 50 and (6.9,0) gives 36, and neither starts it.
                    final int deltaXPow = (int) (focusX - downFocusX);
                    final int deltaYPow = (int) (focusY - downFocusY);
                    int distance = (deltaXPow * deltaXPow) + (deltaYPow * deltaYPow);
                    if (distance > touchSlopSquare) {
                        if (firstPanGestureState) {
                            // On the first crossing, lastFocus still equals downFocus, so the
                            // delta carries the whole distance moved, slop included.
                            handled = handlePan(focusX, focusY,
                                    MotionEventUtil.getX(ev, focusX),
                                    MotionEventUtil.getY(ev, focusY),
                                    deltaX, deltaY, velocityX, velocityY, 0, touchInfos);
                            firstPanGestureState = false;
                        } else {
                            handled = handlePan(focusX, focusY,
                                    MotionEventUtil.getX(ev, focusX),
                                    MotionEventUtil.getY(ev, focusY),
                                    deltaX, deltaY, velocityX, velocityY, 1, touchInfos);
                        }
                        gestureHandling = true;
                        lastFocusX = focusX;
                        lastFocusY = focusY;
                        // Later moves skip the slop test and use the one-pixel check below.
                        alwaysInTapRegion = false;
                    } else {
                        return false;
                    }
                } else if ((Math.abs(deltaX) >= 1) || (Math.abs(deltaY) >= 1)) {
                    if (firstPanGestureState) {
                        handled = handlePan(focusX, focusY,
                                MotionEventUtil.getX(ev, focusX),
                                MotionEventUtil.getY(ev, focusY),
                                deltaX, deltaY, velocityX, velocityY, 0, touchInfos);
                        firstPanGestureState = false;
                    } else {
                        handled = handlePan(focusX, focusY,
                                MotionEventUtil.getX(ev, focusX),
                                MotionEventUtil.getY(ev, focusY),
                                deltaX, deltaY, velocityX, velocityY, 1, touchInfos);
                    }
                    gestureHandling = true;
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // State 4 is sent only if a pan was reported; the state is reset in either case.
                if (gestureHandling) {
                    final float cancelledDeltaX = focusX - lastFocusX;
                    final float cancelledDeltaY = focusY - lastFocusY;
                    handled = handlePan(focusX, focusY,
                            MotionEventUtil.getX(ev, focusX),
                            MotionEventUtil.getY(ev, focusY),
                            cancelledDeltaX, cancelledDeltaY, velocityX, velocityY, 4, touchInfos);
                }
                reset();
                break;
            case MotionEvent.ACTION_UP:
                if (gestureHandling) {
                    // On up only one pointer remains, so the focus is that pointer and the delta
                    // runs from the last reported focus.
                    final float totalDeltaX = focusX - lastFocusX;
                    final float totalDeltaY = focusY - lastFocusY;
                    handled = handlePan(focusX, focusY,
                            MotionEventUtil.getX(ev, focusX),
                            MotionEventUtil.getY(ev, focusY),
                            totalDeltaX, totalDeltaY, velocityX, velocityY, 2, touchInfos);
                }
                reset();
                break;
        }
        return handled;
    }

    /**
     * Computes the same focus without velocity and updates the shared down and last focus. Returns
     * true once a move leaves the slop circle or while onTouchEvent is handling a pan.
     */
    public boolean shouldInterceptPanEvent(MotionEvent ev) {
        if (!enableDetect || panGestureHandler == null) {
            return false;
        }

        float sumX = 0, sumY = 0;
        boolean gestureStart = false;
        final int action = ev.getActionMasked();
        final boolean pointerUp =
                action == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += MotionEventUtil.getRawX(ev, i);
            sumY += MotionEventUtil.getRawY(ev, i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                downFocusX = lastFocusX = focusX;
                downFocusY = lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_DOWN:
                downFocusX = lastFocusX = focusX;
                downFocusY = lastFocusY = focusY;
                // Unlike onTouchEvent, down here also asks the parent to stop intercepting right
                // away.
                alwaysInTapRegion = true;
                if (targetView != null && targetView.getParent() != null) {
                    targetView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (alwaysInTapRegion) {
                    // Same truncated slop test as onTouchEvent. It does not clear
                    // alwaysInTapRegion, so every later move outside the circle also returns true.
                    final int deltaXPow = (int) (focusX - downFocusX);
                    final int deltaYPow = (int) (focusY - downFocusY);
                    int distance = (deltaXPow * deltaXPow) + (deltaYPow * deltaYPow);
                    if (distance > touchSlopSquare) {
                        gestureStart = true;
                    }
                }
                break;
        }
        return gestureStart || gestureHandling;
    }

    /**
     * Does not reset a gesture in progress; the flags stay as they are until detection is enabled
     * again and an up or cancel arrives.
     */
    public void disableDetect() {
        enableDetect = false;
    }

    public void enableDetect() {
        enableDetect = true;
    }

    public GestureHandler getPanGestureHandler() {
        return panGestureHandler;
    }

    public boolean isGestureHandling() {
        return this.gestureHandling;
    }

    public void setPanGestureHandler(GestureHandler panGestureHandler) {
        this.panGestureHandler = panGestureHandler;
    }

    /**
     * Holds pixel coordinates of one pointer and writes them out in dp, using the screen density
     * of the given context.
     */
    public static final class TouchInfo {
        public float pageX;
        public float pageY;
        public float locationX;
        public float locationY;

        public JSONObject toJSONObject(Context context) {
            return new JSONBuilder()
                    .put("pageX", PicassoUtils.px2dp(context, pageX))
                    .put("pageY", PicassoUtils.px2dp(context, pageY))
                    .put("locationX", PicassoUtils.px2dp(context, locationX))
                    .put("locationY", PicassoUtils.px2dp(context, locationY))
                    .toJSONObject();
        }
    }
}
