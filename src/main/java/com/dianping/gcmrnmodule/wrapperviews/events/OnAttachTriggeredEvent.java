/*
 * Sends its JSON data as onAttachTriggered for the given view tag; converting and emitting are
 * both inherited from BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class OnAttachTriggeredEvent extends BaseEvent {

    public static final String ATTACH_TRIGGERED_EVENT = "onAttachTriggered";

    public OnAttachTriggeredEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return ATTACH_TRIGGERED_EVENT;
    }
}
