/*
 * Maps a complete PerfEvent to a metrics event, converting its nanosecond duration to whole
 * milliseconds and passing its args as extra.
 */
package com.meituan.msc.util.perf;

import androidx.annotation.NonNull;

public class ExtraEvent extends MetricsEvent {
    public ExtraEvent(@NonNull PerfEvent event) {
        super("msc.launch.performance." + event.name,
              event.duration / PerfTimeUtil.NANOS_PER_MILLI, event.sid, event.args);
    }
}
