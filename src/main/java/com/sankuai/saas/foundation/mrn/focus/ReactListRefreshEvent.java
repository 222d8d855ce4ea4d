/*
 * A single-use React event for the view given to the constructor: dispatch wraps the tag in a map
 * as target and emits it under the fixed name.
 */
package com.sankuai.saas.foundation.mrn.focus;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The "topOnListRefresh" event of a key view, sent to JS with the view's tag as target.
 */
public class ReactListRefreshEvent extends Event<ReactListRefreshEvent> {

    private static final String EVENT_NAME = "topOnListRefresh";

    public ReactListRefreshEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public boolean canCoalesce() {
        // With coalescing off, two refresh requests queued close together both reach JS and are
        // not folded into one.
        return false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
