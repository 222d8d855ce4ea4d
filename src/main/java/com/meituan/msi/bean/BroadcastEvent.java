package com.meituan.msi.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One event sent from native to the page: its name, the API (scope) it belongs to, its data, the
 * ids of the view/page it targets (uiData) and, once resolved, its {@link EventType}.
 */
public class BroadcastEvent {
    private final String name;
    private final String scope;
    private Object data;
    private final Map<String, String> uiData = new HashMap<>();
    private EventType eventType;

    public BroadcastEvent(String name, String scope, Object data) {
        this.name = name;
        this.scope = scope;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void addUiData(String key, String value) {
        uiData.put(key, value);
    }

    public Map<String, String> getUiData() {
        return uiData;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
