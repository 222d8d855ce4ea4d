/*
 * Classifies one touch gesture as a slide or a tap. It remembers where and when DOWN happened and
 * judges at UP. The result stays readable through isSlide until the next DOWN resets it.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 触摸事件是否为滑动（由于会与点击事件混淆，这里识别是否存在滑动事件）。
 */

class SlideEventIdentifier {

    private boolean slide = false;
    private int touchSlop = 0;//系统的touch值（如果超过这个值就认为我手指滑动了）
    private float downX;
    private float downY;
    private long downTime;

    SlideEventIdentifier(Context context) {
        // Scaled touch slop is in pixels for this device's density, so it matches the raw pixel
        // coordinates compared at UP.
        this.touchSlop = ViewConfiguration.get(context.getApplicationContext()).getScaledTouchSlop();
    }

    /**
     * Only DOWN and UP change state. A slide needs both a press longer than the tap timeout and a
     * move beyond slop on either axis: with a 100 ms timeout and 24 px slop, 200 ms and 30 px
     * right counts, but 80 ms and 30 px does not.
     */
    void trackEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            slide = false;
            downX = motionEvent.getRawX();
            downY = motionEvent.getRawY();
            downTime = System.currentTimeMillis();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            //超过点击的时间，且移动距离超过touchSlop，才算滑动
            slide = System.currentTimeMillis() - downTime > ViewConfiguration.getTapTimeout()
                    && (Math.abs(motionEvent.getRawX() - downX) > touchSlop || Math.abs(motionEvent.getRawY() - downY) > touchSlop);
        }
    }

    boolean isSlide() {
        return slide;
    }
}
