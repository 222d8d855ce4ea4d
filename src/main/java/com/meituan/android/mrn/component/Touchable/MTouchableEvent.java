/*
 * A React Native onPress event for MTouchable views. dispatch copies the stored params into a new
 * map. It sends that map either through the MRNEventEmitter JS module taken from the stored
 * ReactContext, or through the emitter passed in, as chosen by useJsModule at construction.
 */
package com.meituan.android.mrn.component.Touchable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * MTouchable系列控件的自定义事件
 */
public class MTouchableEvent extends Event<MTouchableEvent> {
    public static final String ON_PRESS = "onPress";

    private WritableMap params;
    private ReactContext reactContext;
    private boolean useJsModule;

    MTouchableEvent(int viewId, WritableMap params, ReactContext reactContext, boolean useJsModule) {
        super(viewId);
        this.params = params;
        this.reactContext = reactContext;
        this.useJsModule = useJsModule;
    }

    @Override
    public String getEventName() {
        return ON_PRESS;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // A new map is built on each dispatch, so a null params still sends an empty event object.
        WritableMap event = Arguments.createMap();
        if (this.params != null) {
            event.merge(this.params);
        }
        if (useJsModule) {
            reactContext.getJSModule(MRNEventEmitter.class).receiveEvent(getViewTag(), getEventName(), event);
        } else {
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
        }
    }
}
