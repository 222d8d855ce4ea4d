/*
 * Sends its JSON data as onTapMask for the given view tag, with conversion and dispatch inherited
 * from BaseEvent.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * 用作遮罩点击事件
 */
public class OnTapMaskEvent extends BaseEvent {

    public static final String TAP_MASK_EVENT = "onTapMask";

    public OnTapMaskEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return TAP_MASK_EVENT;
    }
}
