package com.sankuai.saas.foundation.mrn.focus;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The "topOnKeyUp" event of a key view, sent to JS with the view's tag as target and the key code.
 */
public class ReactKeyUpEvent extends Event<ReactKeyUpEvent> {

    private static final String EVENT_NAME = "topOnKeyUp";

    private final int keyCode;

    public ReactKeyUpEvent(int viewId, int keyCode) {
        super(viewId);
        this.keyCode = keyCode;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        eventData.putInt("keyCode", keyCode);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
