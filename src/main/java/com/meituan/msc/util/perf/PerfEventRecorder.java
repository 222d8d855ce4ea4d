/*
 * Buffers PerfEvents for a session and, on flush, hands them to a shared background thread. That
 * thread logs each event as JSON and can also turn them into metrics events for an
 * IMetricsEventReporter. Recording methods build the event on the calling thread and append it
 * under a lock. The flush task takes a snapshot of the buffer, empties it and stamps each event
 * with the session id. It then pairs END events with earlier BEGINs by name to get durations.
 * Complete and instant events convert one to one.
 */
package com.meituan.msc.util.perf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.msc.modules.reporter.ProcessMonitor;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class PerfEventRecorder {

    static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * One worker thread, also handed to PerfTracer through getExecutor, so flush tasks from this
     * class and from PerfTracer's default executor run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService EXECUTOR = Jarvis.newSingleThreadExecutor("msc-perf-recorder");
    /**
     * Only the initial capacity of the buffer; the list still grows past it.
     */
    private static final int MAX_EVENTS = 500;

    private final PerfEventReporter reporter = new PerfEventReporter();

    private final Object lock = new Object();

    private final ArrayList<PerfEvent> events = new ArrayList<>(MAX_EVENTS);

    /**
     * Read once per flush and written into every flushed event, so changing it only affects later
     * flushes.
     */
    private String sessionId = UUID.randomUUID().toString();

    /**
     * Matches on name alone and returns the latest BEGIN that comes before the END in list order,
     * or null when there is none.
     */
    private static PerfEvent findBeginEvent(List<PerfEvent> events, PerfEvent endEvent) {
        PerfEvent found = null;
        for (PerfEvent event : events) {
            // Comparing by identity stops the scan at this exact END, so a BEGIN recorded after it
            // cannot be paired with it.
            if (event == endEvent) {
                return found;
            }
            if (event.name.equals(endEvent.name) && PerfEventPhase.PHASE_BEGIN.equals(event.phase)) {
                found = event;
            }
        }
        return found;
    }

    /**
     * BEGIN events produce nothing by themselves. Each END rescans the list from the start for a
     * partner, and an END with no earlier BEGIN of the same name is dropped. Disabled events are
     * skipped here but not in logging.
     */
    private static List<MetricsEvent> toMetricsEvents(List<PerfEvent> events) {
        final List<MetricsEvent> metricsEvents = new ArrayList<>(events.size());
        for (PerfEvent event : events) {
            if (!event.enabled) {
                continue;
            }
            if (PerfEventPhase.PHASE_INSTANT.equals(event.phase)) {
                metricsEvents.add(new InstantEvent(event));
            } else if (PerfEventPhase.PHASE_COMPLETE.equals(event.phase)) {
                metricsEvents.add(new ExtraEvent(event));
            } else if (PerfEventPhase.PHASE_END.equals(event.phase)) {
                final PerfEvent beginEvent = findBeginEvent(events, event);
                if (beginEvent != null) {
                    metricsEvents.add(new DurableEndEvent(beginEvent, event));
                }
            }
        }
        return metricsEvents;
    }

    public void addEvent(PerfEvent event) {
        synchronized (lock) {
            events.add(event);
        }
    }

    public void beginEvent(String name) {
        recordBegin(name, null);
    }

    public void endEvent(String name) {
        recordEnd(name, null);
    }

    public void recordBegin(String name, @Nullable ConcurrentHashMap<String, Object> args) {
        // ProcessMonitor is notified only for BEGIN events, and before the event is buffered.
        ProcessMonitor.onPerfEventBegin();
        PerfEvent event = new PerfEvent(name, PerfEventPhase.PHASE_BEGIN);
        if (args != null) {
            event.args = new JSONObject(args);
        }
        addEvent(event);
    }

    public void recordEnd(String name, @Nullable ConcurrentHashMap<String, Object> args) {
        PerfEvent event = new PerfEvent(name, PerfEventPhase.PHASE_END);
        if (args != null) {
            event.args = new JSONObject(args);
        }
        addEvent(event);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String flush(IMetricsEventReporter statisticsReporter) {
        // The end marker is appended on the calling thread before the task is queued, so it is in
        // the snapshot taken below unless clear runs in between.
        endEvent(PerfEventName.PERF_LOG_END);
        // Captured on the calling thread so that a setSessionId call after flush returns does not
        // change this batch.
        final String flushSessionId = sessionId;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<PerfEvent> eventsClone;
                synchronized (lock) {
                    // Copy and clear happen in one hold of the lock, so an event added at the same
                    // time lands wholly in this batch or in the next one.
                    eventsClone = (List<PerfEvent>) events.clone();
                    events.clear();
                }

                for (PerfEvent event : eventsClone) {
                    // Every event is stamped with the session id this flush returned, replacing
                    // any sid it had before.
                    event.sid = flushSessionId;
                    reportEvent(event);
                }

                // With a null reporter the events are only logged and no metrics are built.
                if (statisticsReporter != null) {
                    final List<MetricsEvent> metricsEvents = convertEvents(eventsClone);
                    for (MetricsEvent event : metricsEvents) {
                        dispatch(statisticsReporter, event);
                    }
                }
            }
        });
        return flushSessionId;
    }

    static List convertEvents(List<PerfEvent> eventsClone) {
        return toMetricsEvents(eventsClone);
    }

    public void recordComplete(String name, long durationMs, long startMs, @Nullable Map<String, Object> args, boolean enable) {
        // Converts milliseconds to nanoseconds: a durationMs of 12 becomes 12,000,000 ns. startMs
        // is moved onto the nanoTime scale through PerfTimeUtil.toNanoTime.
        PerfEvent event = new PerfEvent(name, PerfEventPhase.PHASE_COMPLETE,
                PerfTimeUtil.toNanoTime(startMs),
                durationMs * PerfTimeUtil.NANOS_PER_MILLI);
        if (args != null) {
            event.args = new JSONObject(args);
        }
        // A false flag keeps the event in the JSON log but leaves it out of the metrics list.
        event.enabled = enable;
        addEvent(event);
    }

    public void recordComplete(String name, long durationMs, long startMs, boolean enable) {
        recordComplete(name, durationMs, startMs, null, enable);
    }

    public void recordInstant(String name, @Nullable Map<String, Object> args) {
        PerfEvent event = new PerfEvent(name, PerfEventPhase.PHASE_INSTANT);
        if (args != null) {
            event.args = new JSONObject(args);
        }
        addEvent(event);
    }

    public void recordInstant(String name) {
        recordInstant(name, null);
    }


    /**
     * Drops buffered events without logging them; a flush task already queued works on whatever is
     * left when it runs.
     */
    public void clear() {
        synchronized (lock) {
            events.clear();
        }
    }

    private void dispatch(@NonNull IMetricsEventReporter statisticsReporter, MetricsEvent event) {
        statisticsReporter.report(event);
    }

    private void reportEvent(PerfEvent event) {
        reporter.report(event);
    }
}
