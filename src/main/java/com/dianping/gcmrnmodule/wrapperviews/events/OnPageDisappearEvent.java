/*
 * Emits onPageDisappear with the same optional JSON payload handling as OnPageAppearEvent, because
 * it inherits that dispatch and overrides only the event name.
 */
package com.dianping.gcmrnmodule.wrapperviews.events;

import org.json.JSONObject;

/**
 * 用作页面离开显示事件
 */
public class OnPageDisappearEvent extends OnPageAppearEvent{

    public static final String PAGE_DISAPPEAR_EVENT = "onPageDisappear";

    public OnPageDisappearEvent(int viewId) {
        super(viewId);
    }

    public OnPageDisappearEvent(int viewId, JSONObject data) {
        super(viewId, data);
    }

    @Override
    public String getEventName() {
        return PAGE_DISAPPEAR_EVENT;
    }

}
