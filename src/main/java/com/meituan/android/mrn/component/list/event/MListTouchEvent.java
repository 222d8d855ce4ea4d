/*
 * Carries one touch on a list item to JS, tagged with the section and item index and the touch
 * coordinates passed in. obtain reuses an instance from a three-slot synchronized pool or
 * allocates one. initTouchEvent then copies the MotionEvent and updates the shared coalescing-key
 * helper based on the action. onDispose recycles the copy and returns the instance to the pool.
 * Only MOVE events coalesce, keyed by the value the helper holds for that gesture's start time;
 * dispatch passes the emitter, type, view tag and this event to MListTouchesHelper.b.
 */
package com.meituan.android.mrn.component.list.event;

import android.view.MotionEvent;

import androidx.core.util.Pools;

import com.facebook.common.logging.FLog;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.TouchEventCoalescingKeyHelper;
import com.facebook.react.uimanager.events.TouchEventType;

import javax.annotation.Nullable;

public class MListTouchEvent extends Event<MListTouchEvent> {

  private static final int POOL_SIZE = 3;

  /**
   * Marks a gesture start time that was never set; initTouchEvent soft-asserts that callers pass
   * something else.
   */
  public static final long  UNSET_GESTURE_START_TIME = Long.MIN_VALUE;

  private static final Pools.SynchronizedPool<MListTouchEvent> EVENT_POOL =
      new Pools.SynchronizedPool<>(POOL_SIZE);

  public static MListTouchEvent obtain(
      int surfaceId,
      TouchEventType touchEventType,
      MotionEvent motionEvent,
      long gestureStartTime,
      float touchX,
      float touchY,
      TouchEventCoalescingKeyHelper touchEventCoalescingKeyHelper,
      int sectionIndex,
      int itemIndex) {
    // The pool returns null when it is empty, so a new instance is created.
    MListTouchEvent listTouchEvent = MListTouchEvent.EVENT_POOL.acquire();
    if (listTouchEvent == null) {
      listTouchEvent = new MListTouchEvent();
    }

    listTouchEvent.initTouchEvent(
        surfaceId, touchEventType, motionEvent, gestureStartTime, touchX, touchY, touchEventCoalescingKeyHelper);

    // The indices are set after init because initTouchEvent leaves them alone; this overwrites
    // stale values on a pooled instance.
    listTouchEvent.setSectionIndex(sectionIndex);
    listTouchEvent.setItemIndex(itemIndex);
    return listTouchEvent;
  }

  /**
   * This stays 0 for every action except MOVE.
   */
  private short mCoalescingKey;

  private int mSectionIndex;
  private int mItemIndex;

  @Nullable
  private MotionEvent mMotionEvent;
  @Nullable private TouchEventType mTouchEventType;

  private float touchX;
  private float touchY;

  public MotionEvent getMotionEvent() {
    // Throws if called before initTouchEvent or after onDispose has cleared the copy.
    return Assertions.assertNotNull(mMotionEvent);
  }

  protected MListTouchEvent() {
  }

  @Override
  public boolean canCoalesce() {
    // The assertion fails if this runs before the first init. The default branch catches enum
    // values not listed above.
    switch (Assertions.assertNotNull(mTouchEventType)) {
      case START:
      case END:
      case CANCEL:
        return false;
      case MOVE:
        return true;
      default:
        throw new RuntimeException("Unknown touch event type: " + mTouchEventType);
    }
  }

  @Override
  public short getCoalescingKey() {
    return mCoalescingKey;
  }

  @Override
  public String getEventName() {
    return TouchEventType.getJSEventName(Assertions.assertNotNull(mTouchEventType));
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    MListTouchesHelper.b(
        rctEventEmitter, Assertions.assertNotNull(mTouchEventType), getViewTag(), this);
  }

  protected void initTouchEvent(
      int surfaceId,
      TouchEventType touchEventType,
      MotionEvent motionEventToCopy,
      long gestureStartTime,
      float touchX,
      float touchY,
      TouchEventCoalescingKeyHelper touchEventCoalescingKeyHelper) {
    super.init(surfaceId);

    short coalescingKey = 0;

    SoftAssertions.assertCondition(
        gestureStartTime != UNSET_GESTURE_START_TIME, "Gesture start time must be initialized");
    // Masking strips the pointer-index bits so multi-touch actions match the cases below; for
    // example, ACTION_POINTER_DOWN for pointer 1 is 0x105 and masks to 0x05.
    int action = motionEventToCopy.getAction() & MotionEvent.ACTION_MASK;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        {
          // DOWN registers the gesture start time. MOVE reads its current key, UP and CANCEL
          // remove it, and pointer changes bump it so moves before and after a finger change do
          // not merge.
          touchEventCoalescingKeyHelper.addCoalescingKey(gestureStartTime);
          break;
        }
      case MotionEvent.ACTION_MOVE:
        {
          coalescingKey = touchEventCoalescingKeyHelper.getCoalescingKey(gestureStartTime);
          break;
        }
      case MotionEvent.ACTION_UP:
        {
          touchEventCoalescingKeyHelper.removeCoalescingKey(gestureStartTime);
          break;
        }
      case MotionEvent.ACTION_CANCEL:
        {
          touchEventCoalescingKeyHelper.removeCoalescingKey(gestureStartTime);
          break;
        }
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
        {
          touchEventCoalescingKeyHelper.incrementCoalescingKey(gestureStartTime);
          break;
        }
      default:
        {
          // Any other action, such as hover or outside events, throws instead of producing a touch
          // event.
          throw new RuntimeException("Unhandled MotionEvent action: " + action);
        }
    }

    mTouchEventType = touchEventType;
    // The event keeps its own copy of the caller's MotionEvent and owns it until onDispose
    // recycles it.
    mMotionEvent = MotionEvent.obtain(motionEventToCopy);
    mCoalescingKey = coalescingKey;

    this.touchX = touchX;
    this.touchY = touchY;
  }

  @Override
  public void onDispose() {
    try {
      // Clearing the field before release means a pooled instance holds no MotionEvent until the
      // next initTouchEvent. Any failure here is logged rather than thrown.
      Assertions.assertNotNull(mMotionEvent).recycle();
      mMotionEvent = null;
      MListTouchEvent.EVENT_POOL.release(this);
    } catch (Throwable e) {
      FLog.v("[MListTouchEvent@onDispose]", null, e);
    }
  }

  public float getTouchX() {
    return touchX;
  }

  public float getTouchY() {
    return touchY;
  }

  public int getItemIndex() {
    return mItemIndex;
  }

  public int getSectionIndex() {
    return mSectionIndex;
  }

  public void setItemIndex(int itemIndex) {
    mItemIndex = itemIndex;
  }

  public void setSectionIndex(int sectionIndex) {
    mSectionIndex = sectionIndex;
  }

  @Override
  public String toString() {
    return "MListTouchEvent{" +
        "mSectionIndex=" + mSectionIndex +
        ", mItemIndex=" + mItemIndex +
        ", mMotionEvent=" + mMotionEvent +
        '}';
  }
}
