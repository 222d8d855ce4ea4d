/*
 * Sends its JSON data to JavaScript as onHoverStatusChanged for the given view tag, with
 * conversion and dispatch inherited from BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class OnHoverStatusChangedEvent extends BaseEvent {

    public static final String HOVER_STATUS_CHANGED_EVENT = "onHoverStatusChanged";

    public OnHoverStatusChangedEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return HOVER_STATUS_CHANGED_EVENT;
    }
}
