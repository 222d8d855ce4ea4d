/*
 * Sends its JSON data to JavaScript as onAttachStatusChanged for the given view tag, using the
 * conversion and dispatch inherited from BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class OnAttachStatusChangedEvent extends BaseEvent {

    public static final String ATTACH_STATUS_CHANGED_EVENT = "onAttachStatusChanged";

    public OnAttachStatusChangedEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return ATTACH_STATUS_CHANGED_EVENT;
    }
}
