/*
 * Sends its JSON data to JavaScript as onTabSelectedStatusChanged for the given view tag, reusing
 * the conversion and dispatch of BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class OnTabSelectedStatusChangedEvent extends BaseEvent {

    public static final String TAB_SELECTED_STATUS_CHANGED_EVENT = "onTabSelectedStatusChanged";

    public OnTabSelectedStatusChangedEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return TAB_SELECTED_STATUS_CHANGED_EVENT;
    }
}
