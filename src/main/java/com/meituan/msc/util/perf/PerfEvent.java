/*
 * A mutable record of one trace point: name, phase letter, the creating process and thread, a
 * timestamp on the System.nanoTime scale and a duration in nanoseconds, plus optional category,
 * args, id and session id. toJson writes it with short trace-style keys such as ph, ts and dur,
 * turning the time fields into fractional milliseconds.
 */
package com.meituan.msc.util.perf;

import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfEvent {
    public final String name;
    public long duration;

    public final String phase;
    public final int pid;
    public int tid;
    public String threadName;
    public String category;
    @Nullable
    public JSONObject args;
    @Nullable
    public Number eventId;

    public String sid;

    public long timestamp;
    /**
     * Only PerfEventRecorder's metrics conversion reads this flag, so a disabled event is still
     * logged as JSON on flush but yields no metrics event.
     */
    public boolean enabled = true;

    public PerfEvent(@NonNull String name, @NonNull String phase) {
        this(name, phase, System.nanoTime());
    }

    public PerfEvent(@NonNull String name, @NonNull String phase, long timestamp) {
        this(name, phase, timestamp, 0);
    }

    public PerfEvent(@NonNull String name, @NonNull String phase, long timestamp, long duration) {
        this.name = name;
        this.phase = phase;
        // pid, tid and thread name describe the thread that constructs the event, not the thread
        // that later serializes it.
        this.pid = Process.myPid();
        this.tid = Process.myTid();
        this.threadName = Thread.currentThread().getName();

        this.timestamp = timestamp;
        this.duration = duration;
    }

    public String toJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("ph", phase);
            jsonObject.put("pid", pid);
            jsonObject.put("tid", tid);
            jsonObject.put("tname", threadName);
            jsonObject.put("cat", category);

            // Example: a timestamp of 1,500,000 ns becomes ts 1.5, and the double cast keeps the
            // sub-millisecond fraction.
            jsonObject.put("ts", (double) timestamp / PerfTimeUtil.NANOS_PER_MILLI);
            if (PerfEventPhase.PHASE_COMPLETE.equals(phase)) {
                jsonObject.put("dur", (double) duration / PerfTimeUtil.NANOS_PER_MILLI);
            } else if (PerfEventPhase.PHASE_INSTANT.equals(phase)) {
                // process scope instant
                jsonObject.put("s", "p");
            }
            if (args != null) {
                jsonObject.put("args", args);
            }
            jsonObject.put("eventId", eventId);
            jsonObject.put("sid", sid);
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and whatever keys were already added are
            // still returned.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
