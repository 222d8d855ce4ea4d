/*
 * Wraps another dispatcher so that events from a component carry its page and view ids and are
 * marked as view events. The ids are read once from the config object. Every send path ends in
 * dispatchEvent, which tags and forwards the event, while dispatchInner is passed straight
 * through.
 */
package com.meituan.msi.dispather;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.meituan.msi.bean.BroadcastEvent;
import com.meituan.msi.bean.EventType;

public class ComponentEventWrapper implements IMsiDispatcher {
    private String viewId;
    private String pageId;
    private IMsiDispatcher dispatcher;

    /**
     * With a null config both ids stay null, and dispatchEvent then adds neither.
     */
    public ComponentEventWrapper(IMsiDispatcher dispatcher, JsonObject config) {
        this.dispatcher = dispatcher;
        if (config != null) {
            this.pageId = getStringOrEmpty(config, "pageId");
            this.viewId = getStringOrEmpty(config, "viewId");
        }
    }

    /**
     * A missing key gives an empty string, which dispatchEvent also treats as absent.
     */
    private String getStringOrEmpty(JsonObject config, String key) {
        if (config.has(key)) {
            return config.get(key).getAsString();
        }
        return "";
    }


    @Override
    public void sendEvent(String apiName, String eventName, Object data) {
        BroadcastEvent event = new BroadcastEvent(eventName, apiName, data);
        dispatchEvent(event);
    }

    @Override
    public void sendSimpleEvent(String eventName, Object data) {
        sendEvent(null, eventName, data);
    }

    @Override
    public void dispatchEvent(BroadcastEvent event) {
        if (event == null) {
            return;
        }
        if (!TextUtils.isEmpty(viewId)) {
            event.addUiData("viewId", this.viewId);
        }
        if (!TextUtils.isEmpty(pageId)) {
            event.addUiData("pageId", this.pageId);
        }
        // Overwrites any type already set on the event, so every event leaving here is a view
        // event.
        event.setEventType(EventType.VIEW_EVENT);
        if (dispatcher != null) {
            dispatcher.dispatchEvent(event);
        }
    }

    @Override
    public void dispatchInner(String apiName, String eventName) {
        if (dispatcher != null) {
            dispatcher.dispatchInner(apiName, eventName);
        }
    }
}
