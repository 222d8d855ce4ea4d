/*
 * A chainable handle on one buffered PerfEvent that lets callers add args, categories, an id, a
 * session id or a new timestamp after it is recorded. It also carries a package-private reported
 * flag that PerfTracer sets after logging, so a later flush skips the event.
 */
package com.meituan.msc.util.perf;

import androidx.annotation.NonNull;

import com.meituan.msc.modules.reporter.MSCLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceEvent {

    private boolean reported = false;
    /**
     * Every setter writes straight into this PerfEvent; once a flush has logged it, later changes
     * do not reach the log.
     */
    protected final PerfEvent event;

    TraceEvent(@NonNull PerfEvent event) {
        this.event = event;
    }

    private static final int MAX_ARG_LENGTH = 300;

    public TraceEvent putArg(String key, String value) {
        if (event.args == null) {
            event.args = new JSONObject();
        }
        try {
            // Long values are cut to their first 300 characters, so a 450-character string keeps
            // characters 0 through 299.
            if (value != null && value.length() > MAX_ARG_LENGTH) {
                value = value.substring(0, MAX_ARG_LENGTH);
            }
            event.args.put(key, value);
        } catch (JSONException e) {
            MSCLog.error("TraceEvent", e,"Failed to put arg");

        }
        return this;
    }

    public TraceEvent addCategory(String category) {
        if (event.category == null) {
            event.category = category;
        } else {
            // New categories go in front: adding async to an event whose category is io gives
            // async,io.
            event.category = category + "," + event.category;
        }
        return this;
    }

    public TraceEvent setArgs(JSONObject args) {
        event.args = args;
        return this;
    }

    public TraceEvent setEventId(Number eventId) {
        event.eventId = eventId;
        return this;
    }

    PerfEvent getEvent() {
        return event;
    }

    boolean isReported() {
        return reported;
    }

    public TraceEvent setSid(String sessionId) {
        event.sid = sessionId;
        return this;
    }

    void setReported(boolean reported) {
        this.reported = reported;
    }

    public TraceEvent setTimestamp(long timestamp) {
        event.timestamp = timestamp;
        return this;
    }

    public TraceEvent setTimestampFromMillis(long timestampInMillis) {
        // Moves an epoch-millisecond time onto the nanoTime scale used by timestamp, dropping
        // nothing finer than a millisecond because the input has none.
        event.timestamp = PerfTimeUtil.toNanoTime(timestampInMillis);
        return this;
    }
}
