/*
 * Sends its JSON data as onDismiss for the given view tag through the dispatch inherited from
 * BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class OnDismissEvent extends BaseEvent {

    public static final String DISMISS_EVENT = "onDismiss";

    public OnDismissEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return DISMISS_EVENT;
    }
}
