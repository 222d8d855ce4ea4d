package com.dianping.shield.component.interfaces;

import android.view.MotionEvent;

/**
 * Asked before the page container's list handles a touch; true takes the event from the list.
 */
public interface OnInterceptTouchListener {

    boolean onInterceptTouchEvent(MotionEvent e);
}
