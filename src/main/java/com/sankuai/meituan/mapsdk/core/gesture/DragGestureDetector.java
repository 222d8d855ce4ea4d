/*
 * Recognizes a long press followed by a one-finger drag. A single-pointer down copies the event
 * and schedules a delayed message; if it fires, the listener gets DRAG_STATE_BEGIN and dragging
 * turns on. Later moves report DRAG_STATE_MOVE, while up and cancel report DRAG_STATE_END.
 * Straying past DRAG_SLOP before the delay, or a second pointer, cancels the pending press.
 * onTouchEvent always returns false, so this detector never marks an event consumed.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import androidx.annotation.UiThread;

/**
 * Detector that recognizes a long press followed by a one finger drag.
 */
@UiThread
public class DragGestureDetector extends BaseGesture<DragGestureDetector.OnDragGestureListener> {

    /**
     * Origin for the slop distance; it is recycled and replaced on each single-finger down and
     * released on up.
     */
    public MotionEvent downEvent;

    public static final int MSG_LONG_PRESS = 0;

    /**
     * Handles MSG_LONG_PRESS after LONG_PRESS_DELAY_MS and reads the latest copied event, so the
     * begin position is where the finger is when the delay ends, not where it first went down.
     */
    public Handler longPressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (DragGestureDetector.this.listener != null) {
                MotionEvent currentEvent = getCurrentEvent();
                if (currentEvent == null) {
                    return false;
                }
                dragging = true;
                DragGestureDetector.this.listener.onDrag((int) currentEvent.getX(), (int) currentEvent.getY(), DRAG_STATE_BEGIN);
            }
            return false;
        }
    });

    public boolean dragging = false;

    public static final int DRAG_SLOP = 10;

    public static final int LONG_PRESS_DELAY_MS = 500;

    public static final int DRAG_STATE_BEGIN = 0;
    public static final int DRAG_STATE_MOVE = 1;
    public static final int DRAG_STATE_END = 2;

    public DragGestureDetector(Context context, AndroidGesturesManager manager) {super(context, manager);}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //多于一根手指时直接跳过
                if (event.getPointerCount() > 1) {
                    break;
                }

                if (downEvent != null) {
                    downEvent.recycle();
                    downEvent = null;
                }

                downEvent = MotionEvent.obtain(event);
                longPressHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, LONG_PRESS_DELAY_MS);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no stored down event starts measuring from itself.
                if (downEvent == null) {
                    downEvent = MotionEvent.obtain(event);
                }

                int increaseX = (int) event.getX() - (int) downEvent.getX();
                int increaseY = (int) event.getY() - (int) downEvent.getY();

                // Example: moving from (100,100) to (106,108) gives a distance of 10, which is not
                // below DRAG_SLOP, so a pending long press is cancelled.
                double distance = Math.sqrt(increaseX * increaseX + increaseY * increaseY);

                // Within slop while the timer is pending, keep waiting. Past slop while pending,
                // or when not dragging, cancel and clear dragging. Otherwise a drag is live and
                // each move is forwarded.
                if (longPressHandler.hasMessages(MSG_LONG_PRESS) && distance < DRAG_SLOP) {
                    //长按计时中且移动距离未超出阈值，继续等待
                } else if (longPressHandler.hasMessages(MSG_LONG_PRESS) || !dragging) {
                    //长按前移动超出阈值或未处于拖拽状态，取消判断
                    longPressHandler.removeMessages(MSG_LONG_PRESS);
                    dragging = false;
                } else {
                    if (listener != null) {
                        listener.onDrag((int) getCurrentEvent().getX(), (int) getCurrentEvent().getY(), DRAG_STATE_MOVE);
                    }
                }
                break;
            // Up reports DRAG_STATE_END to any listener even when no drag began, then releases the
            // down copy.
            case MotionEvent.ACTION_UP:
                //抬起
                dragging = false;
                longPressHandler.removeMessages(MSG_LONG_PRESS);
                if (listener != null) {
                    listener.onDrag((int) getCurrentEvent().getX(), (int) getCurrentEvent().getY(), DRAG_STATE_END);
                }
                if (downEvent != null) {
                    downEvent.recycle();
                    downEvent = null;
                }
                break;

            // Cancel also reports DRAG_STATE_END but keeps downEvent; the next single-finger down
            // recycles it.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                longPressHandler.removeMessages(MSG_LONG_PRESS);
                if (listener != null) {
                    listener.onDrag((int) getCurrentEvent().getX(), (int) getCurrentEvent().getY(), DRAG_STATE_END);
                }
                break;
            // A second finger stops the drag without an END callback.
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                longPressHandler.removeMessages(MSG_LONG_PRESS);
                break;
            default:
                break;
        }

        return false;
    }

    public interface OnDragGestureListener {
        /**
         * Callback, that will be invoked if a drag event occurs.
         *
         * @param x      the x position of the pointer
         * @param y      the y position of the pointer
         * @param state  the current drag state
         */
        boolean onDrag(int x, int y, int state);
    }
}
