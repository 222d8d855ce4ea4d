/*
 * Carries one MSI view event to JavaScript as a React Native event aimed at a view tag, with the
 * event name rewritten into the "top" prefix form before dispatch.
 */
package com.meituan.android.mrn.module.msi.msiviews;

import android.text.TextUtils;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class MSIComponentEvent extends Event<MSIComponentEvent> {

    private String eventName;
    private int viewTag;
    private WritableMap eventData;

    public MSIComponentEvent(String eventName, int viewId, WritableMap data) {
        super(viewId);
        this.eventName = normalizeEventName(eventName);
        this.viewTag = viewId;
        this.eventData = data;
    }

    /**
     * Null or empty names are returned unchanged. A leading "on" is replaced, so "onChange"
     * becomes "topChange"; a name that already starts with "top" is kept; any other name gets
     * "top" plus its first letter in upper case, so "change" also becomes "topChange".
     */
    private String normalizeEventName(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return eventName;
        } else if (eventName.startsWith("on")) {
            eventName = eventName.replaceFirst("on", "top");
        } else if (!eventName.startsWith("top")) {
            String firstStr = eventName.substring(0, 1);
            String otherStr = eventName.substring(1);
            eventName = "top";
            eventName = eventName + firstStr.toUpperCase();
            eventName = eventName + otherStr;
        }
        return eventName;
    }


    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(this.viewTag, this.eventName, this.eventData);
    }

    @Override
    public String getEventName() {
        return this.eventName;
    }
}
