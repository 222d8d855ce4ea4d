/*
 * Sends its JSON data as onSelect for the given view tag through the dispatch inherited from
 * BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class OnSelectEvent extends BaseEvent {

    public static final String SELECT_EVENT = "onSelect";

    public OnSelectEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return SELECT_EVENT;
    }
}
