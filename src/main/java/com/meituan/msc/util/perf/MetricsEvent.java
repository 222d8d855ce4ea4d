/*
 * A fixed metric record holding a name, a long value in the duration slot, a session id and
 * optional JSON extra. toMap puts in only sid and extra, while name and duration are read through
 * the getters, and subclasses extend the map with keys of their own.
 */
package com.meituan.msc.util.perf;

import androidx.annotation.NonNull;

import com.meituan.msc.common.utils.MPConcurrentHashMap;

import java.util.Map;

import org.json.JSONObject;

public class MetricsEvent {

    public final String name;

    public final long duration;

    public final String sid;

    public final JSONObject extra;

    public MetricsEvent(@NonNull String name, long duration, String sid) {
        this.name = name;
        this.duration = duration;
        this.sid = sid;
        this.extra = null;
    }

    public MetricsEvent(@NonNull String name, long duration, String sid,
                 JSONObject extra) {
        this.name = name;
        this.duration = duration;
        this.sid = sid;
        this.extra = extra;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public Map<String, Object> toMap() {
        // A new map is built on every call, so subclasses can add keys to the returned map without
        // affecting any other caller.
        final Map<String, Object> map = new MPConcurrentHashMap<>();
        map.put("sid", sid);
        if (extra != null) {
            map.put("extra", extra);
        }
        return map;
    }
}
