package com.dianping.picasso.view.gesturehandler;

import android.view.MotionEvent;

/**
 * Decides whether a Picasso container takes a touch from its children.
 */
public interface PicassoGestureInterceptor {
    boolean onInterceptTouchEvent(MotionEvent ev);
}
