/*
 * Callback contract for map gestures: the start and end of a gesture, down, up and cancel, plus
 * handlers for rotate, scroll, tilt, fling, shove, two-finger tap, multi-touch, raw touch, tap and
 * drag state, most of which return a boolean.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.view.MotionEvent;

public interface IGestureListener {
    void onGestureStart();
    boolean onRotate(double angle, float x, float y);
    void onGestureEnd();
    boolean onScroll(double x, double y);
    boolean onTilt(double deltaQuat);
    void onDown(float x, float y);
    void onUp(float x, float y);
    void onCancel(MotionEvent motionEvent);
    boolean onFling(float velocityX, float velocityY);
    boolean onShove(double dX, double dY, double pixelDX, double pixelDY);
    boolean onTwoFingerTap(float x, float y);
    boolean onMultiTouch(double focusX, double focusY, double angle, int count, boolean log);
    boolean onTouch(MotionEvent motionEvent);
    boolean onTapEvent(MotionEvent motionEvent);
    boolean onDragState(int x, int y, int dragState);
}
