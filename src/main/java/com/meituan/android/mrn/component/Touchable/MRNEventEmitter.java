package com.meituan.android.mrn.component.Touchable;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/**
 * The JS module MTouchable events are sent through when an event is marked useJsModule, instead of
 * the view event emitter.
 */
public interface MRNEventEmitter extends JavaScriptModule {

    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
