/*
 * Turns a matched BEGIN/END pair of PerfEvents into a metrics event. Its duration is the gap
 * between the two in milliseconds, and the map from MetricsEvent.toMap gains both ends as
 * epoch-millisecond times.
 */
package com.meituan.msc.util.perf;

import androidx.annotation.NonNull;

import java.util.Map;

public class DurableEndEvent extends MetricsEvent {

    public DurableEndEvent(@NonNull PerfEvent beginEvent, @NonNull PerfEvent endEvent) {
        // Integer division truncates the nanosecond gap: begin 1,000,000,000 and end 1,250,700,000
        // give 250 ms. The session id is taken from the begin event.
        this("msc.launch.performance." + endEvent.name,
                (endEvent.timestamp - beginEvent.timestamp) / PerfTimeUtil.NANOS_PER_MILLI, beginEvent.sid,
                PerfTimeUtil.toEpochMillis(beginEvent.timestamp), PerfTimeUtil.toEpochMillis(endEvent.timestamp));
    }

    public final long beginTs;

    public final long endTs;

    @Override
    public Map<String, Object> toMap() {
        final Map<String, Object> map = super.toMap();
        map.put("begin_ts", beginTs);
        map.put("end_ts", endTs);
        return map;
    }

    public DurableEndEvent(String name, long duration, String sid, long beginTs, long endTs) {
        super(name, duration, sid);
        this.beginTs = beginTs;
        this.endTs = endTs;
    }
}
