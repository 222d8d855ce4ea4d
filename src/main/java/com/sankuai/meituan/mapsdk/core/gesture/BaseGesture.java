package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.UiThread;

import java.util.Set;

/**
 * Keeps private copies of the current and previous events and recycles them itself, so subclasses
 * must not recycle what the getters return.
 */
@UiThread
public abstract class BaseGesture<L> {

    public L listener;

    public final Context context;
    public boolean enabled = true;
    public final AndroidGesturesManager manager;

    public MotionEvent currentEvent;
    public MotionEvent previousEvent;
    /**
     * Milliseconds from the ACTION_DOWN of the current sequence to the current event.
     */
    public long timeDelta;
    public final WindowManager windowManager;


    public BaseGesture(Context context, AndroidGesturesManager manager) {
        this.context = context;
        this.manager = manager;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean onEvent(MotionEvent event) {
        return processEvent(event);
    }

    /**
     * Keeps copies of the current and previous events, then dispatches the event.
     */
    private boolean processEvent(MotionEvent event) {
        // A null event is ignored and leaves the stored copies untouched.
        if (event == null) return false;
        // The old previous copy is freed first, then current is copied into previous, so at most
        // two copies are held.
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            previousEvent = MotionEvent.obtain(currentEvent);
            currentEvent.recycle();
            currentEvent = null;
        }
        // Stores a copy because the framework may reuse the original after dispatch.
        currentEvent = MotionEvent.obtain(event);
        timeDelta = currentEvent.getEventTime() - currentEvent.getDownTime();
        // Subclasses receive the original event, while getCurrentEvent returns the copy.
        return onTouchEvent(event);
    }

    /**
     * @return false if there is no listener, the gesture is disabled, or a gesture
     * of the same group is in progress; true otherwise
     */
    public boolean isBlockedByOtherGesture(int eventType) {
        if (this.listener == null || !enabled) {
            return false;
        }
        // Any in-progress ProgressiveGesture handling any type in a group that contains eventType
        // causes a false return. That includes this gesture itself.
        for (Set<Integer> gestureGroup : manager.getGestureGroups()) {
            if (gestureGroup.contains(eventType)) {
                for (int blockingType : gestureGroup) {
                    for (BaseGesture blockingGesture : manager.getGestures()) {
                        if (blockingGesture instanceof ProgressiveGesture &&
                                ((ProgressiveGesture) blockingGesture).getHandledTypes().contains(blockingType) &&
                                ((ProgressiveGesture) blockingGesture).isInProgress()) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public abstract boolean onTouchEvent(MotionEvent event);

    /**
     * @return current {@link MotionEvent}
     */
    public MotionEvent getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Get the time elapsed between the down event and the current event.
     *
     * @return time delta in ms.
     */
    public long getTimeDelta() {
        return timeDelta;
    }


    /**
     * @return a reference to the manager.
     */
    public AndroidGesturesManager getManager() {
        return manager;
    }

    /**
     * @return the previous MotionEvent
     */
    public MotionEvent getPreviousEvent() {
        return previousEvent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }
}
