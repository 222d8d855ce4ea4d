package com.dianping.picasso.view.gesturehandler;

import android.view.MotionEvent;

/**
 * Converts touch positions between a view's own coordinates and the screen's (raw) ones. The event's
 * raw position less its view position gives the view's offset on the screen; with no event the
 * offset is 0.
 */
public class MotionEventUtil {

    private static float offsetX(MotionEvent ev) {
        return ev == null ? 0 : ev.getRawX() - ev.getX();
    }

    private static float offsetY(MotionEvent ev) {
        return ev == null ? 0 : ev.getRawY() - ev.getY();
    }

    /** The screen x of the pointer at this index. */
    public static float getRawX(MotionEvent ev, int pointerIndex) {
        return ev.getX(pointerIndex) + offsetX(ev);
    }

    public static float getRawY(MotionEvent ev, int pointerIndex) {
        return ev.getY(pointerIndex) + offsetY(ev);
    }

    /** The screen x of a position in the view. */
    public static float getRawX(MotionEvent ev, float x) {
        return x + offsetX(ev);
    }

    public static float getRawY(MotionEvent ev, float y) {
        return y + offsetY(ev);
    }

    /** The view x of a screen position. */
    public static float getX(MotionEvent ev, float rawX) {
        return rawX - offsetX(ev);
    }

    public static float getY(MotionEvent ev, float rawY) {
        return rawY - offsetY(ev);
    }
}
