/*
 * Sends its JSON data as onPageChanged for the given view tag, using the conversion and dispatch
 * of BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

public class OnPageChangedEvent extends BaseEvent {

    public static final String PAGE_CHANGED_EVENT = "onPageChanged";

    public OnPageChangedEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return PAGE_CHANGED_EVENT;
    }
}
