/*
 * Reports a pull gesture to JavaScript as onPull with a scroll-style payload of offset, content
 * size, viewport size and velocity. Instances are pooled: callers get one from obtain, which
 * reuses an idle instance or creates one and fills it through setValues; dispatch builds the
 * payload map at send time; onDispose hands the instance back to the pool. Because a released
 * instance can be handed out again by the next obtain, nothing may keep using an event after it
 * has been disposed.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import androidx.core.util.Pools;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnPullEvent  extends Event<OnPullEvent>  {

    public static final String PULL_EVENT = "onPull";

    /**
     * Offsets and sizes are kept in raw pixels and only converted to density-independent units in
     * serializeEventData.
     */
    private int contentOffsetX;
    private int contentOffsetY;
    private double velocityX;
    private double velocityY;
    private int contentWidth;
    private int contentHeight;
    private int layoutWidth;
    private int layoutHeight;

    private void setValues(
            int viewTag,
            int contentOffsetX,
            int contentOffsetY,
            float velocityX,
            float velocityY,
            int contentWidth,
            int contentHeight,
            int scrollViewWidth,
            int scrollViewHeight) {
        // A pooled instance still holds the tag of its previous use, so the base event is
        // re-initialised for the new view tag before the fields are overwritten.
        super.init(viewTag);

        this.contentOffsetX = contentOffsetX;
        this.contentOffsetY = contentOffsetY;
        // Velocities arrive as floats and are widened to double; unlike offsets and sizes they are
        // sent without pixel conversion.
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.layoutWidth = scrollViewWidth;
        this.layoutHeight = scrollViewHeight;
    }

    /**
     * Get the name of the event (as understood by the JS).
     *
     * @return the name of the event.
     */
    @Override
    public String getEventName() {
        return PULL_EVENT;
    }

    private WritableMap serializeEventData() {
        // The inset is always reported as zero on every side; it does not depend on any stored
        // field.
        WritableMap contentInset = Arguments.createMap();
        contentInset.putDouble("top", 0);
        contentInset.putDouble("bottom", 0);
        contentInset.putDouble("left", 0);
        contentInset.putDouble("right", 0);

        WritableMap contentOffset = Arguments.createMap();
        // Each pixel value is divided by the display density, so an offset of 300 px on a density
        // 3.0 screen is sent as 100.0.
        contentOffset.putDouble("x", PixelUtil.toDIPFromPixel(contentOffsetX));
        contentOffset.putDouble("y", PixelUtil.toDIPFromPixel(contentOffsetY));

        WritableMap contentSize = Arguments.createMap();
        contentSize.putDouble("width", PixelUtil.toDIPFromPixel(contentWidth));
        contentSize.putDouble("height", PixelUtil.toDIPFromPixel(contentHeight));

        WritableMap layoutMeasurement = Arguments.createMap();
        layoutMeasurement.putDouble("width", PixelUtil.toDIPFromPixel(layoutWidth));
        layoutMeasurement.putDouble("height", PixelUtil.toDIPFromPixel(layoutHeight));

        WritableMap velocity = Arguments.createMap();
        velocity.putDouble("x", velocityX);
        velocity.putDouble("y", velocityY);

        WritableMap event = Arguments.createMap();
        event.putMap("contentInset", contentInset);
        event.putMap("contentOffset", contentOffset);
        event.putMap("contentSize", contentSize);
        event.putMap("layoutMeasurement", layoutMeasurement);
        event.putMap("velocity", velocity);
        // The view tag is repeated inside the payload as target, alongside the tag the emitter
        // already receives.
        event.putInt("target", getViewTag());
        event.putBoolean("responderIgnoreScroll", true);
        return event;
    }

    /**
     * Synchronized, so acquire and release may run on different threads; it holds at most three
     * idle instances, and a release beyond that returns false and the instance is left for garbage
     * collection.
     */
    private static final Pools.SynchronizedPool<OnPullEvent> EVENT_POOL = new Pools.SynchronizedPool<>(3);

    /**
     * Private so that instances come only from obtain and therefore always pass through setValues.
     */
    private OnPullEvent() {
    }

    public static OnPullEvent obtain(
            int viewTag,
            int contentOffsetX,
            int contentOffsetY,
            float xVelocity,
            float yVelocity,
            int contentWidth,
            int contentHeight,
            int scrollViewWidth,
            int scrollViewHeight) {
        // An empty pool returns null, in which case a fresh instance is allocated.
        OnPullEvent event = EVENT_POOL.acquire();
        if (event == null) {
            event = new OnPullEvent();
        }
        event.setValues(viewTag, contentOffsetX, contentOffsetY, xVelocity, yVelocity, contentWidth, contentHeight, scrollViewWidth, scrollViewHeight);
        return event;
    }

    /**
     * Dispatch this event to JS using the supplied {@link RCTEventEmitter}.
     *
     * @param rctEventEmitter the {@link RCTEventEmitter} used to dispatch this event.
     */
    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    @Override
    public void onDispose() {
        // androidx pools throw when an instance already in the pool is released again; that and
        // any other throwable are swallowed so disposal never fails.
        try {
            EVENT_POOL.release(this);
        } catch (Throwable ignore) {
            /*ignore*/
        }
    }
}
