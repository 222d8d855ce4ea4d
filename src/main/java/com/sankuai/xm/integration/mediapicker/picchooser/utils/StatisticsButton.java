/*
 * Button that measures how long each press lasts: it records the time at ACTION_DOWN, turns it
 * into milliseconds at ACTION_UP, and exposes the result through getClickDuration. Every event is
 * still passed on to Button, so normal click handling is unchanged.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class StatisticsButton extends Button {
    //按下的时间
    private long pressStartTime;
    //按下和松开的时长
    private int clickDuration;

    public StatisticsButton(Context context) {
        super(context);
    }

    public StatisticsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press clears the previous duration, so the getter reports 0 while a press
                // is in progress.
                clickDuration = 0;
                pressStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // An UP with no recorded DOWN yields 0; a down at 1000 ms and an up at 1180 ms
                // give 180. ACTION_CANCEL is not handled, so the start time persists until the
                // next DOWN resets it.
                if (pressStartTime > 0 && clickDuration == 0) {
                    clickDuration = (int) (System.currentTimeMillis() - pressStartTime);
                } else {
                    clickDuration = 0;
                }
                pressStartTime = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    //得到按下和松开的时长
    public int getClickDuration() {
        return clickDuration;
    }
}
