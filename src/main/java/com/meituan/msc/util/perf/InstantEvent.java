/*
 * Maps an instant PerfEvent to a metrics event whose duration slot holds the event's
 * epoch-millisecond time rather than a length.
 */
package com.meituan.msc.util.perf;

import androidx.annotation.NonNull;

public class InstantEvent extends MetricsEvent {

    public InstantEvent(@NonNull PerfEvent event) {
        super("msc.launch.performance." + event.name, PerfTimeUtil.toEpochMillis(event.timestamp), event.sid);
    }

}
