/*
 * A single-use React event: the constructor takes the view tag, and dispatch builds a map with
 * that tag and emits it under the fixed name.
 */
package com.sankuai.saas.foundation.mrn.focus;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The "topReleased" event of a key view, sent to JS with the view's tag as target.
 */
public class ReactReleasedEvent extends Event<ReactReleasedEvent> {

    private static final String EVENT_NAME = "topReleased";

    public ReactReleasedEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public boolean canCoalesce() {
        // With coalescing off, each release reaches JS, even if several are queued before the
        // events are flushed.
        return false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
