/*
 * Sends its JSON data as onExpose for the given view tag through the dispatch inherited from
 * BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class OnExposeEvent extends BaseEvent {

    public static final String EXPOSE_EVENT = "onExpose";

    public OnExposeEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return EXPOSE_EVENT;
    }
}
