/*
 * Sends its JSON data as onContextualActionEvent for the given view tag, reusing the conversion
 * and dispatch of BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class OnContextualActionEvent extends BaseEvent {

    public static final String CONTEXTUAL_ACTION_EVENT = "onContextualActionEvent";

    public OnContextualActionEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return CONTEXTUAL_ACTION_EVENT;
    }
}
