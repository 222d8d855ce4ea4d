/*
 * Keeps one shared nested-scroll state: scroll and touch responder values, the touch view's scroll
 * state and a vertical velocity. Callers write it through the setters, read it through the getters
 * and reset it with clear.
 */
package com.dianping.picasso.view.nest;

public class PCSNestedRecyclerViewManager {
    /**
     * Which view has the freedom of response in the Recyclerview.
     */
    private int responderScrollEvent;
    private int responderTouchEvent;
    /**
     * Starts at 0 from Java defaults, but clear sets it to -1, so its value before the first clear
     * differs from its value after.
     */
    private int responderTouchEventViewScrollState;
    /**
     * Created once when the class loads; with the private constructor, every getInstance caller
     * shares this object.
     */
    private static PCSNestedRecyclerViewManager nestDataManager = new PCSNestedRecyclerViewManager();
    private float mVelocityY;

    public void clear() {
        this.responderScrollEvent = 0;
        this.responderTouchEvent = 0;
        this.responderTouchEventViewScrollState = -1;
        this.mVelocityY = 0;
    }

    private PCSNestedRecyclerViewManager() {
    }

    public static PCSNestedRecyclerViewManager getInstance() {
        return nestDataManager;
    }

    public int getResponderScrollEvent() {
        return responderScrollEvent;
    }

    public int getResponderTouchEvent() {
        return responderTouchEvent;
    }

    public int getResponderTouchEventViewScrollState() {
        return responderTouchEventViewScrollState;
    }

    public float getVelocityY() {
        return mVelocityY;
    }

    /**
     * Only stores the value, like the other setters.
     */
    public void onResponderScrollEvent(int responderScrollEvent) {
        this.responderScrollEvent = responderScrollEvent;
    }

    public void setResponderTouchEvent(int responderTouchEvent) {
        this.responderTouchEvent = responderTouchEvent;
    }

    public void setResponderTouchEventViewScrollState(int responderTouchEventViewScrollState) {
        this.responderTouchEventViewScrollState = responderTouchEventViewScrollState;
    }

    public void setVelocityY(float velocityY) {
        this.mVelocityY = velocityY;
    }
}
