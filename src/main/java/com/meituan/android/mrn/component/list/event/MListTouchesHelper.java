package com.meituan.android.mrn.component.list.event;

import android.view.MotionEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.TouchEventType;

/**
 * Sends a list touch event to JS as React Native touches: one entry per pointer (page and
 * location in dp, target, time, id) with the row's section and item index; start and end name the
 * pointer that went down or up as changed, move and cancel name them all.
 */
class MListTouchesHelper {

  static void b(RCTEventEmitter rctEventEmitter, TouchEventType type, int reactTarget, MListTouchEvent touchEvent) {
    MotionEvent event = touchEvent.getMotionEvent();
    WritableArray touches = Arguments.createArray();
    float offsetX = event.getX() - touchEvent.getTouchX();
    float offsetY = event.getY() - touchEvent.getTouchY();
    for (int index = 0; index < event.getPointerCount(); index++) {
      WritableMap touch = Arguments.createMap();
      touch.putDouble("pageX", PixelUtil.toDIPFromPixel(event.getX(index)));
      touch.putDouble("pageY", PixelUtil.toDIPFromPixel(event.getY(index)));
      touch.putDouble("locationX", PixelUtil.toDIPFromPixel(event.getX(index) - offsetX));
      touch.putDouble("locationY", PixelUtil.toDIPFromPixel(event.getY(index) - offsetY));
      touch.putInt("target", reactTarget);
      touch.putDouble("timestamp", touchEvent.getTimestampMs());
      touch.putDouble("identifier", event.getPointerId(index));
      touch.putInt("sectionIndex", touchEvent.getSectionIndex());
      touch.putInt("itemIndex", touchEvent.getItemIndex());
      touches.pushMap(touch);
    }
    WritableArray changedIndices = Arguments.createArray();
    if (type == TouchEventType.MOVE || type == TouchEventType.CANCEL) {
      for (int i = 0; i < event.getPointerCount(); i++) {
        changedIndices.pushInt(i);
      }
    } else {
      changedIndices.pushInt(event.getActionIndex());
    }
    rctEventEmitter.receiveTouches(TouchEventType.getJSEventName(type), touches, changedIndices);
  }
}
