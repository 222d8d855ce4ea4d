/*
 * Carries one scroll phase (begin drag, end drag, scroll, momentum begin or end) to JavaScript
 * with a payload of offset, content size, viewport size, velocity and, when present, the distance
 * to an anchor. Callers get an instance from obtain, which copies the numbers out of a
 * ScrollEventBean into a pooled or new instance; dispatch builds the payload and resolves the
 * event name from the stored ScrollEventType at send time; onDispose returns the instance to the
 * pool. A disposed instance may be reused by the next obtain, so it must not be touched
 * afterwards.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import androidx.core.util.Pools;

import com.dianping.shield.component.entity.ScrollEventBean;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.scroll.ScrollEventType;

import javax.annotation.Nullable;

public class OnScrollEvent extends Event<OnScrollEvent> {
    public static final String SCROLL_BEGIN_DRAG_EVENT = "onScrollBeginDrag";
    public static final String SCROLL_END_DRAG_EVENT = "onScrollEndDrag";
    public static final String SCROLL_EVENT = "onScroll";
    public static final String MOMENTUM_SCROLL_BEGIN_EVENT = "onMomentumScrollBegin";
    public static final String MOMENTUM_SCROLL_END_EVENT = "onMomentumScrollEnd";

    private int contentOffsetX;
    private int contentOffsetY;
    private double velocityX;
    private double velocityY;
    private int contentWidth;
    private int contentHeight;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Boxed so that null can mean no anchor, which keeps offsetToAnchor out of the payload.
     */
    private Integer anchorOffset;

    /**
     * Must be set before dispatch, because getEventName asserts it is non-null.
     */
    @Nullable private ScrollEventType scrollEventType;

    private void setValues(
            int viewTag,
            ScrollEventType scrollEventType,
            int contentOffsetX,
            int contentOffsetY,
            float velocityX,
            float velocityY,
            int contentWidth,
            int contentHeight,
            int scrollViewWidth,
            int scrollViewHeight,
            Integer anchorOffset) {
        // Re-binds a possibly reused instance to the new view tag before its old values are
        // replaced.
        super.init(viewTag);
        this.scrollEventType = scrollEventType;
        this.contentOffsetX = contentOffsetX;
        this.contentOffsetY = contentOffsetY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.layoutWidth = scrollViewWidth;
        this.layoutHeight = scrollViewHeight;
        this.anchorOffset = anchorOffset;
    }

    /**
     * Returning false keeps every scroll event separate instead of letting the dispatcher merge
     * consecutive ones, so the coalescing key below has no effect.
     */
    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }

    /**
     * Get the name of the event (as understood by the JS).
     *
     * @return the name of the event.
     */
    @Override
    public String getEventName() {
        // The JS name comes from the scroll type rather than from the string constants above; a
        // null type makes the assertion throw here.
        return ScrollEventType.getJSEventName(Assertions.assertNotNull(scrollEventType));
    }

    private WritableMap serializeEventData() {
        WritableMap contentInset = Arguments.createMap();
        // All four insets are fixed at zero and not derived from any field.
        contentInset.putDouble("top", 0);
        contentInset.putDouble("bottom", 0);
        contentInset.putDouble("left", 0);
        contentInset.putDouble("right", 0);

        WritableMap contentOffset = Arguments.createMap();
        // Pixels are divided by display density, so 450 px at density 1.5 becomes 300.0;
        // velocities below are sent unconverted.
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
        // Only added when the bean supplied an anchor offset, converted to density-independent
        // units like the other lengths.
        if (anchorOffset != null) {
            event.putDouble("offsetToAnchor", PixelUtil.toDIPFromPixel(anchorOffset));
        }
        // The view tag also goes into the payload as target, and responderIgnoreScroll is always
        // true.
        event.putInt("target", getViewTag());
        event.putBoolean("responderIgnoreScroll", true);
        return event;
    }

    /**
     * Thread-safe pool of up to three idle instances; releases past that limit are dropped and
     * left to garbage collection.
     */
    private static final Pools.SynchronizedPool<OnScrollEvent> EVENT_POOL = new Pools.SynchronizedPool<>(3);

    private OnScrollEvent() {}

    public static OnScrollEvent obtain(
            int viewTag,
            ScrollEventBean scrollEventBean,
            ScrollEventType scrollEventType) {
        // Null means the pool is empty, so a new instance is created.
        OnScrollEvent event = EVENT_POOL.acquire();
        if (event == null) {
            event = new OnScrollEvent();
        }
        // The bean is read field by field, so a null bean fails here with a NullPointerException
        // before anything is stored.
        event.setValues(
                viewTag,
                scrollEventType,
                scrollEventBean.getContentOffsetX(),
                scrollEventBean.getContentOffsetY(),
                scrollEventBean.getVelocityX(),
                scrollEventBean.getVelocityY(),
                scrollEventBean.getContentWidth(),
                scrollEventBean.getContentHeight(),
                scrollEventBean.getScrollViewWidth(),
                scrollEventBean.getScrollViewHeight(),
                scrollEventBean.getAnchorOffset());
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
        // Releasing an instance that is already pooled throws in androidx pools; the catch
        // swallows that and any other failure.
        try {
            EVENT_POOL.release(this);
        } catch (Throwable ignore) {
            /*ignore*/
        }
    }
}
