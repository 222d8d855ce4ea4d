/*
 * Carries one scroll update from a native view to JavaScript as a React Native event, recycling
 * instances through a small shared pool. Callers get an event from obtain, which fills it with
 * pixel measurements, velocity and optional extra maps. The event system later calls dispatch,
 * which turns those fields into the payload, and then onDispose, which returns the instance to the
 * pool. Plain scroll updates can be merged with each other before delivery, while other scroll
 * event types are delivered one by one.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.facebook.common.logging.FLog;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.scroll.ScrollEvent;
import com.facebook.react.views.scroll.ScrollEventType;

import java.util.HashMap;
import java.util.Map;

public class WrappedScrollEvent extends Event<ScrollEvent> {

    /**
     * Shared by every event across threads. It keeps at most 3 idle instances; a release beyond
     * that is not stored, and the extra instance is left to the garbage collector.
     */
    private static final Pools.SynchronizedPool<WrappedScrollEvent> sPool;

    static {
        sPool = new Pools.SynchronizedPool<WrappedScrollEvent>(3);
    }

    /**
     * Extra maps merged into the payload by key. The caller's map is stored by reference, so any
     * change the caller makes before dispatch shows up in the serialized event.
     */
    private HashMap<String, WritableMap> extraData;
    private int contentOffsetX;
    private int contentOffsetY;
    private int contentWidth;
    private int contentHeight;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Stored as double but filled from float arguments, and sent to JavaScript without pixel
     * conversion.
     */
    private double velocityX;
    private double velocityY;
    @Nullable
    private ScrollEventType scrollEventType;

    /**
     * Every field is overwritten here, so a pooled instance carries nothing over from its previous
     * use. super.init resets the base event state for the new view tag.
     */
    private void initialize(int viewTag,
                            ScrollEventType scrollEventType,
                            int offsetX,
                            int offsetY,
                            float velocityX,
                            float velocityY,
                            int contentWidth,
                            int contentHeight,
                            int layoutWidth,
                            int layoutHeight,
                            HashMap<String, WritableMap> extraData) {
        super.init(viewTag);
        this.scrollEventType = scrollEventType;
        this.contentOffsetX = offsetX;
        this.contentOffsetY = offsetY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.extraData = extraData;
    }

    /**
     * The constructor is private, so this is the only way to get an instance. It reuses a pooled
     * one when one is free and creates a new one otherwise.
     */
    public static WrappedScrollEvent obtain(
            int viewTag,
            ScrollEventType scrollEventType,
            int offsetX,
            int offsetY,
            float velocityX,
            float velocityY,
            int contentWidth,
            int contentHeight,
            int layoutWidth,
            int layoutHeight,
            HashMap<String, WritableMap> extraData) {
        WrappedScrollEvent event = sPool.acquire();
        if (event == null) {
            event = new WrappedScrollEvent();
        }
        event.initialize(viewTag, scrollEventType, offsetX, offsetY, velocityX, velocityY, contentWidth, contentHeight, layoutWidth, layoutHeight, extraData);
        return event;
    }

    /**
     * Offsets and sizes are converted from pixels to density-independent units, so on a screen
     * with density 2 an offset of 300 px is sent as 150. Insets are always zero, and velocity
     * passes through unchanged.
     */
    private WritableMap serializeEventData() {
        WritableMap contentInset = Arguments.createMap();
        contentInset.putDouble("top", 0.0);
        contentInset.putDouble("bottom", 0.0);
        contentInset.putDouble("left", 0.0);
        contentInset.putDouble("right", 0.0);

        WritableMap contentOffset = Arguments.createMap();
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

        WritableMap eventData = Arguments.createMap();
        eventData.putMap("contentInset", contentInset);
        eventData.putMap("contentOffset", contentOffset);
        eventData.putMap("contentSize", contentSize);
        eventData.putMap("layoutMeasurement", layoutMeasurement);
        eventData.putMap("velocity", velocity);
        eventData.putInt("target", getViewTag());
        eventData.putBoolean("responderIgnoreScroll", true);

        // Extra entries are added after the standard keys, so an extra key such as "contentOffset"
        // replaces the standard value. Entries with an empty key or a null map are skipped.
        if (extraData != null && extraData.size() > 0) {
            for (Map.Entry<String, WritableMap> e : extraData.entrySet()) {
                String key = e.getKey();
                WritableMap value = e.getValue();
                if (!TextUtils.isEmpty(key) && value != null) {
                    eventData.putMap(key, value);
                }
            }
        }

        return eventData;
    }

    @Override
    public void onDispose() {
        // Catching any Throwable keeps a failed release from breaking disposal; the failure is
        // only logged at verbose level.
        try {
            sPool.release(this);
        } catch (Throwable throwable) {
            FLog.v("[ScrollEvent@onDispose]", null, throwable);
        }
    }

    private WrappedScrollEvent() {
        super();
    }

    @Override
    public boolean canCoalesce() {
        // Only SCROLL events merge. Any other type, or a null type, is never coalesced, so each
        // such event is delivered.
        return scrollEventType == ScrollEventType.SCROLL;
    }

    @Override
    public short getCoalescingKey() {
        // All scroll events for the same view can be coalesced
        return 0;
    }

    @Override
    public String getEventName() {
        // Throws if the event was never initialized with a scroll type.
        return ScrollEventType.getJSEventName(Assertions.assertNotNull(scrollEventType));
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The payload is built fresh on each dispatch from the current field values.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }
}
