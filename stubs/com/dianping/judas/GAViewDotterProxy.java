// Stand-in for the GA statistics SDK's dotter proxy: keeps a view's element id, user info, GA attributes, event names and event infos.
package com.dianping.judas;

import android.view.View;

import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.widget.view.EventType;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a view's element id, user info, GA attributes and per-event-type names and infos in memory
 * only; the view given to the constructor is ignored, and sendEventInfo just stores the info.
 */
public class GAViewDotterProxy implements GAViewDotter {

    private String gaString;
    private GAUserInfo gaUserInfo;
    private final Map<String, String> gaInfo = new HashMap<>();
    private final Map<EventType, String> eventNames = new EnumMap<>(EventType.class);
    private final Map<EventType, EventInfo> eventInfos = new EnumMap<>(EventType.class);

    public GAViewDotterProxy(View view, GAUserInfo gaUserInfo) {
        this.gaUserInfo = gaUserInfo;
    }

    @Override
    public void setGAString(String key) {
        gaString = key;
    }

    @Override
    public void putGAInfo(String attribute, String value) {
        gaInfo.put(attribute, value);
    }

    @Override
    public void putGAInfoWithIndex(String attr, String value, int index) {
        gaInfo.put(attr, value);
        if (gaUserInfo != null) {
            gaUserInfo.index = index;
        }
    }

    @Override
    public void setGAUserInfo(String key, GAUserInfo info) {
        gaString = key;
        gaUserInfo = info;
    }

    @Override
    public String getGAString() {
        return gaString;
    }

    @Override
    public GAUserInfo getGAUserInfo() {
        return gaUserInfo;
    }

    @Override
    public void setEventType(String eventName, EventType type) {
        eventNames.put(type, eventName);
    }

    @Override
    public String getEventString(EventType type) {
        return eventNames.get(type);
    }

    @Override
    public void sendEventInfo(EventInfo eventInfo, EventType eventType) {
        eventInfos.put(eventType, eventInfo);
    }

    @Override
    public EventInfo getEventInfo(EventType eventType) {
        return eventInfos.get(eventType);
    }
}
