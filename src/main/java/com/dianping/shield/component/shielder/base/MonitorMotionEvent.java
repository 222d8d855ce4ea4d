/*
 * Captures one touch event as a record: the raw screen coordinates and the action are copied from
 * the MotionEvent when it is built, and the timestamp is the wall-clock time at that moment, not
 * the event's own time. Callers build instances through create. The only field that can change
 * afterwards is extra, which starts as an empty string.
 */
package com.dianping.shield.component.shielder.base;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.dianping.util.ViewUtils;

public final class MonitorMotionEvent {
    @NonNull
    private final MotionEvent motionEvent;
    @NonNull
    private String extra;
    private final float rawX;
    private final float rawY;
    private final int action;
    private final long eventTime;

    public static MonitorMotionEvent create(
            @NonNull Context context,
            @NonNull MotionEvent event,
            int offsetY) {
        // The offset is converted from pixels to dp before it is passed to the constructor.
        return new MonitorMotionEvent(event, ViewUtils.pxToDp(context, offsetY), context);
    }

    private MonitorMotionEvent(@NonNull MotionEvent motionEvent, int offsetY, Context context) {
        this.motionEvent = motionEvent;
        this.extra = "";
        this.rawX = motionEvent.getRawX();
        this.rawY = motionEvent.getRawY();
        this.action = motionEvent.getAction();
        // Events built in the same millisecond get equal times, and MonitorMotionEventStream uses
        // this to drop repeated moves.
        this.eventTime = System.currentTimeMillis();
    }

    public int getAction() {
        return action;
    }

    public final @NonNull MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public final long getEventTime() {
        return eventTime;
    }

    public final @NonNull String getExtra() {
        return extra;
    }

    public final float getRawX() {
        return rawX;
    }

    public final float getRawY() {
        return rawY;
    }

    public final void setExtra(@NonNull String s) {
        extra = s;
    }
}
