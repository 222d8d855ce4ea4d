/*
 * Turns a long click, or a mouse move with the primary button pressed on the view, into a call to
 * OnDragStartListener. It remembers the last press point, or the point where a drag started, and
 * shadow builders read it through fillDownPoint. attach installs its listeners on the view,
 * replacing any long-click or touch listener set before; detach clears both.
 */
package com.dianping.util;

import android.graphics.Point;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

public class DragStartHelper {

    public interface OnDragStartListener {

        boolean onDragStart(View view, DragStartHelper helper);

    }

    private final View view;
    private final OnDragStartListener dragListener;

    /**
     * Last ACTION_DOWN position, or the position where a mouse drag began, in the view's
     * coordinates.
     */
    private int downX;
    private int downY;
    /**
     * Stops repeated starts during one mouse gesture; reset on ACTION_UP or ACTION_CANCEL, and
     * never set by a long click.
     */
    private boolean isDragging;

    public DragStartHelper(View v, OnDragStartListener listener) {
        view = v;
        dragListener = listener;
    }

    public void attach() {
        view.setOnLongClickListener(longClickListener);
        view.setOnTouchListener(touchListener);
    }

    public void detach() {
        view.setOnLongClickListener(null);
        view.setOnTouchListener(null);
    }

    /**
     * Returns true only for the move event that started a drag, consuming it; other events fall
     * through so normal clicks and long clicks still reach the view.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (MotionEventCompat.isFromSource(event, InputDevice.SOURCE_MOUSE) &&
                        (event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0
                        && !isDragging && (downX != x || downY != y)){
                    //满足条件开始drag
                    downX = x;
                    // The down point moves to where the drag began, so the shadow pivots at the
                    // current pointer position.
                    downY = y;
                    isDragging = dragListener.onDragStart(v, this);
                    return isDragging;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }

        return false;
    }

    /**
     *
     * 填入鼠标按下的位置，用于设置阴影绘制的起点位置
     *
     */
    public void fillDownPoint(Point point) {
        point.set(downX, downY);
    }

    /**
     *
     * 长按时直接开始拖拽
     *
     */
    public boolean handleLongClick(View v) {
        return dragListener.onDragStart(v, this);
    }

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return handleLongClick(v);
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleTouch(v, event);
        }
    };
}
