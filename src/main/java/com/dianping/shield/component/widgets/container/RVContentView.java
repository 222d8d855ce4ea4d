/*
 * Passes every touch on to its children as usual, then also sends a copy to its child with id
 * rv_bg_layout, unless the gesture has become a mostly vertical drag past touch slop. This extra
 * forwarding runs only while userInteractionEnabled, off by default and set by
 * setUserInteractionEnabled, and interceptEnabled, on by default and package-visible, are both
 * true.
 */
package com.dianping.shield.component.widgets.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.dianping.shield.component.R;

public class RVContentView extends RelativeLayout {
    boolean interceptEnabled = true;

    boolean userInteractionEnabled = false;

    private int downX;
    private int downY;
    private int touchSlop;

    public RVContentView(Context context) {
        this(context, null);
    }

    public RVContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors that take attributes read the scaled touch slop, the distance a finger
        // must move before a drag counts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RVContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();//最小滑动距离
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The value returned is always this result, so forwarding to the background never changes
        // whether the event counts as handled.
        boolean result = super.dispatchTouchEvent(ev);

        if (userInteractionEnabled && interceptEnabled) {
            boolean needToBg = false;

            // Compares raw getAction, so pointer and cancel events reach default, leave needToBg
            // false, and are forwarded.
            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int)(ev.getX()+0.5f);
                    downY = (int)(ev.getY()+0.5f);
                    needToBg = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int mMoveX = (int)(ev.getX()+0.5f);
                    int mMoveY = (int)(ev.getY()+0.5f);
                    int offsetX = Math.abs(downX - mMoveX);
                    int offsetY = Math.abs(downY - mMoveY);

                    // Vertical means dy above half of dx (integer division) and above slop: press
                    // at y 100, move to y 130 with dx 20 gives 30 > 10, and with a slop of 24 also
                    // 30 > 24, so the move is not forwarded.
                    if (offsetY > offsetX / 2 && offsetY > touchSlop) {
                        needToBg = true;
                    } else {
                        needToBg = false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    needToBg = false;
                    break;

                default:
                    break;
            }

            // Only the first child with the background id receives the event; the loop stops there
            // whether or not it was forwarded.
            for(int i=0; i<getChildCount(); i++){
                View view = getChildAt(i);
                if(view.getId() == R.id.rv_bg_layout){
                    if(!needToBg){
                        view.dispatchTouchEvent(ev);
                    }
                    break;
                }
            }
        }

        return result;
    }

    public void setUserInteractionEnabled(boolean value) {
        this.userInteractionEnabled = value;
    }

}
