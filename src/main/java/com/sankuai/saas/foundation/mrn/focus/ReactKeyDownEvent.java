package com.sankuai.saas.foundation.mrn.focus;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The "topOnKeyDown" event of a key view, sent to JS with the view's tag as target and the key code.
 */
public class ReactKeyDownEvent extends Event<ReactKeyDownEvent> {

    private static final String EVENT_NAME = "topOnKeyDown";

    private final int keyCode;

    public ReactKeyDownEvent(int viewId, int keyCode) {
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
