// Stand-in for the GA statistics SDK's view dotter interface (a view that carries its statistics element id and user info).
package com.dianping.judas.interfaces;

import com.dianping.widget.view.EventType;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

public interface GAViewDotter {

    void setGAString(String key);

    void putGAInfo(String attribute, String value);

    void putGAInfoWithIndex(String attr, String value, int index);

    void setGAUserInfo(String key, GAUserInfo info);

    String getGAString();

    GAUserInfo getGAUserInfo();

    void setEventType(String eventName, EventType type);

    String getEventString(EventType type);

    void sendEventInfo(EventInfo eventInfo, EventType eventType);

    EventInfo getEventInfo(EventType eventType);
}
