/*
 * Last step, which turns a BroadcastEvent into a serialized string and hands it to an
 * IEventDispatcher. sendEvent builds the event and tags it with the stored view and page ids.
 * dispatchEvent then resolves the event type, turns org.json data into plain maps and lists unless
 * told not to, and serializes and logs the event. The container type from the inner context feeds
 * the event-type lookup.
 */
package com.meituan.msi.dispather;

import com.meituan.msi.ApiPortal;
import com.meituan.msi.api.ApiManager;
import com.meituan.msi.bean.BroadcastEvent;
import com.meituan.msi.bean.ContainerInfo;
import com.meituan.msi.bean.EventType;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.ParamChekUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispatcherWrapper implements IMsiDispatcher {
    private final IEventDispatcher eventDispatcher;
    private String viewId;
    private String pageId;
    private final ApiPortal.InnerContext context;
    private boolean skipJsonConversion = false;

    public DispatcherWrapper(IEventDispatcher eventDispatcher, ApiPortal.InnerContext innerContext) {
        this.eventDispatcher = eventDispatcher;
        this.context = innerContext;
    }

    /**
     * Component form: it stores the ids and turns off the JSON-to-map conversion, so JSONObject
     * data goes to serialization as it is.
     */
    public DispatcherWrapper(IEventDispatcher eventDispatcher, ApiPortal.InnerContext innerContext, String viewId, String pageId) {
        this.eventDispatcher = eventDispatcher;
        this.context = innerContext;
        this.pageId = pageId;
        this.viewId = viewId;
        skipJsonConversion = true;
    }

    @Override
    public void sendEvent(String apiName, String eventName, Object data) {
        BroadcastEvent event = new BroadcastEvent(eventName, apiName, data);
        // Only null is skipped here, so an empty id is still added.
        if (this.viewId != null) {
            event.addUiData("viewId", this.viewId);
        }
        if (this.pageId != null) {
            event.addUiData("pageId", this.pageId);
        }
        dispatchEvent(event);
    }

    @Override
    public void sendSimpleEvent(String eventName, Object data) {
        this.sendEvent(null, eventName, data);
    }

    @Override
    public void dispatchEvent(BroadcastEvent event) {
        // A missing context, container info context or container info leaves containerType null
        // for the ApiManager lookup.
        String containerType = null;
        if (context != null && context.getContainerInfoContext() != null) {
            ContainerInfo containerInfo = context.getContainerInfoContext().getContainerInfo();
            if (containerInfo != null) {
                containerType = containerInfo.containerType;
            }
        }
        EventType eventType = event.getEventType();
        if (eventType == null) {
            //未指定类型时由ApiManager决定
            eventType = ApiManager.getEventType(event.getScope(), event.getName(), containerType);
        }
        // Without an event dispatcher nothing is converted, sent or logged.
        if (eventDispatcher != null) {
            // Only a top-level JSONObject is converted; a JSONArray or other data is passed on
            // unchanged.
            if (!skipJsonConversion && event.getData() != null && event.getData() instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) event.getData();
                if (jsonData != null) {
                    event.setData(convertObject(jsonData));
                }
            }

            String data = ParamChekUtil.serializeEvent(event);
            eventDispatcher.dispatch(eventType, event.getName(), data, event);
            ApiLog.log("MSIEvent " + data);
        }
    }

    /**
     * Recursively copies an array into a List and keeps element order; jsonArray must be non-null.
     */
    public List<Object> convertArray(JSONArray jsonArray) {
        List<Object> object = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.opt(i);
            //如果是JsonObject 或者JsonArray，需要递归解析
            if (value instanceof JSONObject) {
                value = convertObject((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = convertArray((JSONArray) value);
            }
            object.add(value);
        }
        return object;
    }

    /**
     * Recursively copies an object into a HashMap, so key order is not kept; null input gives an
     * empty map. Example: {"a":[1,{"b":2}]} becomes a map from a to a list of 1 and a map from b
     * to 2.
     */
    public Map<String, Object> convertObject(JSONObject jsonObject) {
        Map<String, Object> object = new HashMap<>();
        if (jsonObject == null) {
            return object;
        }
        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = jsonObject.opt(key);
            if (value instanceof JSONObject) {
                value = convertObject((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = convertArray((JSONArray) value);
            }
            object.put(key, value);
        }
        return object;
    }

    @Override
    public void dispatchInner(String apiName, String eventName) {
        if (eventDispatcher != null) {
            eventDispatcher.dispatchInner(apiName, eventName);
        }
    }
}
