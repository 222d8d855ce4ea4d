/*
 * Builds pooled React Native events that report a list's scroll state to JS under one of five
 * scroll event names. obtain takes an instance from a four-slot synchronized pool or allocates
 * one, then fills it through initEvent. onDispose returns the instance to the pool, so each obtain
 * must overwrite every field left from earlier use. On dispatch, pixel offsets and sizes are
 * converted to DIPs and packed into nested maps for insets, offset, size, layout and velocity.
 * Only ON_SCROLL events may be coalesced.
 */
package com.meituan.android.mrn.component.list.event;

import androidx.core.util.Pools;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.mrn.component.list.common.MListConstant;

public class MListScrollEvent extends Event<MListScrollEvent> {

  /**
   * The pool keeps at most four idle events. Releasing an instance that is already pooled throws,
   * which onDispose catches.
   */
  private static final Pools.SynchronizedPool<MListScrollEvent> EVENT_POOL =
      new Pools.SynchronizedPool<>(4);

  private MListEventType eventType;
  private int offsetX;
  private int offsetY;
  private double velocityX;
  private double velocityY;
  private int contentWidth;
  private int contentHeight;
  private int layoutWidth;
  private int layoutHeight;

  public enum MListEventType {
    ON_SCROLL(MListConstant.EVENT_SCROLL),
    BEGIN_DRAG(MListConstant.EVENT_SCROLL_BEGIN_DRAG),
    END_DRAG(MListConstant.EVENT_SCROLL_END_DRAG),
    MOMENTUM_BEGIN(MListConstant.EVENT_MOMENTUM_SCROLL_BEGIN),
    MOMENTUM_END(MListConstant.EVENT_MOMENTUM_SCROLL_END);

    private final String eventName;

    MListEventType(String eventName) {
      this.eventName = eventName;
    }

    public String getJsEventName() {
      return eventName;
    }
  }

  /**
   * Every field is assigned here, so a reused instance never carries values from its previous
   * dispatch.
   */
  private void initEvent(
      int viewTag,
      MListEventType eventType,
      int offsetX,
      int offsetY,
      float velocityX,
      float velocityY,
      int contentWidth,
      int contentHeight,
      int layoutWidth,
      int layoutHeight) {
    // super.init runs first because it resets the base event's view tag, which dispatch later uses
    // as both receiver and target.
    super.init(viewTag);
    this.eventType = eventType;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.velocityX = velocityX;
    this.velocityY = velocityY;
    this.contentWidth = contentWidth;
    this.contentHeight = contentHeight;
    this.layoutWidth = layoutWidth;
    this.layoutHeight = layoutHeight;
  }

  /**
   * Returns an instance if {@link MListScrollEvent} initialized with the given parameters.
   */
  public static MListScrollEvent obtain(
      int viewTag,
      MListEventType eventType,
      int offsetX,
      int offsetY,
      float velocityX,
      float velocityY,
      int contentWidth,
      int contentHeight,
      int layoutWidth,
      int layoutHeight) {
    // acquire returns null when the pool is empty, for example when more than four events are in
    // flight, so a new instance is allocated.
    MListScrollEvent event = EVENT_POOL.acquire();
    if (event == null) {
      event = new MListScrollEvent();
    }
    event.initEvent(
        viewTag,
        eventType,
        offsetX,
        offsetY,
        velocityX,
        velocityY,
        contentWidth,
        contentHeight,
        layoutWidth,
        layoutHeight);
    return event;
  }

  private WritableMap serializeEventData() {

    // The insets are always reported as zero.
    WritableMap contentInset = Arguments.createMap();
    contentInset.putDouble("top", 0);
    contentInset.putDouble("bottom", 0);
    contentInset.putDouble("left", 0);
    contentInset.putDouble("right", 0);

    WritableMap contentOffset = Arguments.createMap();
    // Offsets are stored in pixels and converted here; on a density-2 screen, offsetY 300 becomes
    // y 150.
    contentOffset.putDouble("x", PixelUtil.toDIPFromPixel(offsetX));
    contentOffset.putDouble("y", PixelUtil.toDIPFromPixel(offsetY));

    WritableMap contentSize = Arguments.createMap();
    contentSize.putDouble("width", PixelUtil.toDIPFromPixel(contentWidth));
    contentSize.putDouble("height", PixelUtil.toDIPFromPixel(contentHeight));

    WritableMap layoutMeasurement = Arguments.createMap();
    layoutMeasurement.putDouble("width", PixelUtil.toDIPFromPixel(layoutWidth));
    layoutMeasurement.putDouble("height", PixelUtil.toDIPFromPixel(layoutHeight));

    WritableMap velocity = Arguments.createMap();
    // Velocities are passed through without DIP conversion, unlike the offsets and sizes above.
    velocity.putDouble("x", velocityX);
    velocity.putDouble("y", velocityY);

    WritableMap eventData = Arguments.createMap();
    eventData.putMap("contentInset", contentInset);
    eventData.putMap("contentOffset", contentOffset);
    eventData.putMap("contentSize", contentSize);
    eventData.putMap("layoutMeasurement", layoutMeasurement);
    eventData.putMap("velocity", velocity);
    // target repeats the view tag given to obtain.
    eventData.putInt("target", getViewTag());
    eventData.putBoolean("responderIgnoreScroll", true);

    return eventData;
  }

  @Override
  public void onDispose() {
    super.onDispose();
    // Catching Throwable keeps a second dispose of the same instance from failing when release
    // rejects it.
    try {
      EVENT_POOL.release(this);
    } catch (Throwable ignore) {
    }
  }

  private MListScrollEvent() {
  }

  @Override
  public boolean canCoalesce() {
    // Only continuous scroll updates can merge. Drag and momentum begin/end events must each reach
    // JS.
    return eventType == MListEventType.ON_SCROLL;
  }

  @Override
  public short getCoalescingKey() {
    // A constant key of 0 lets a newer ON_SCROLL replace a pending one with the same view tag and
    // name.
    return 0;
  }

  @Override
  public String getEventName() {
    return eventType.getJsEventName();
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    // The payload is built fresh on each dispatch from the current fields.
    rctEventEmitter.receiveEvent(
        getViewTag(),
        getEventName(),
        serializeEventData());
  }
}
