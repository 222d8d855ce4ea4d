/*
 * React Native event that carries a name and an optional map payload for a page view. create sets
 * the target view tag through init, and dispatch hands the tag, name and payload to the JS
 * emitter.
 */
package com.meituan.android.mrn.component.pageview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class MRNPageViewEvent extends Event<MRNPageViewEvent> {

  private WritableMap payload;
  private String eventName;

  public MRNPageViewEvent(String eventName, WritableMap payload) {
    this.eventName = eventName;
    this.payload = payload;
  }

  /**
   * A null payload, as sent for onLoadingSuccess, is passed on to receiveEvent unchanged.
   */
  public static MRNPageViewEvent create(int viewTag, @NonNull String eventName, @Nullable WritableMap payload) {
    MRNPageViewEvent mrnPageViewEvent = new MRNPageViewEvent(eventName, payload);
    mrnPageViewEvent.init(viewTag);
    return mrnPageViewEvent;
  }

  @Override
  public String getEventName() {
    return eventName;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), payload);
  }

}
