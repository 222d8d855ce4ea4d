/*
 * Emits onDisappear with the same optional JSON payload handling as OnAppearEvent, since it
 * inherits that dispatch and overrides only the event name.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * 用作组件离开显示事件
 */
public class OnDisappearEvent extends OnAppearEvent{

    public static final String DISAPPEAR_EVENT = "onDisappear";

    public OnDisappearEvent(int viewId) {
        super(viewId);
    }

    public OnDisappearEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return DISAPPEAR_EVENT;
    }

}
