/*
 * Collects one touch gesture as a list of events, each stream stamped with an id from a counter
 * shared by every stream (the first id is 2). The stream tracks only if its first event is
 * ACTION_DOWN. Later events are appended until ACTION_UP or ACTION_CANCEL ends it, and a second
 * ACTION_DOWN stops tracking. isCompleted is therefore true only for a stream that began with a
 * down and reached an up or cancel with no other down in between.
 */
package com.dianping.shield.component.shielder.base;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class MonitorMotionEventStream {
    private static final AtomicLong idGenerator = new AtomicLong(1);
    private final List<MonitorMotionEvent> events;
    private final long id;
    private final MonitorMotionEvent startEvent;

    private MonitorMotionEvent lastEvent;
    private boolean ended;
    private boolean tracking;

    private MonitorMotionEventStream(@NonNull MonitorMotionEvent startEvent) {
        this.events = new ArrayList<>();
        this.id = idGenerator.incrementAndGet();
        this.startEvent = startEvent;
        this.lastEvent = startEvent;
        events.add(startEvent);
        // A stream that starts with an up or cancel is ended at once and will never take more
        // events.
        ended = isTerminal(startEvent);
        tracking = startEvent.getAction() == MotionEvent.ACTION_DOWN;
    }

    private boolean isTerminal(MonitorMotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
    }

    public void addEvent(@NonNull MonitorMotionEvent event) {
        if (ended || !tracking) {
            return;
        }
        // Only a MOVE stamped in the same millisecond as the last kept event is dropped; a DOWN,
        // UP or CANCEL at that time is still kept.
        if (event.getEventTime() == lastEvent.getEventTime() && event.getAction() == MotionEvent.ACTION_MOVE) {
            return;
        }
        lastEvent = event;
        events.add(event);
        if (isTerminal(event)) {
            ended = true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            tracking = false;
        }
    }

    public static MonitorMotionEventStream start(@NonNull MonitorMotionEvent event) {
        return new MonitorMotionEventStream(event);
    }

    public void onMotionEvent(@NonNull MonitorMotionEvent event) {
        addEvent(event);
    }

    public long getLastEventTime() {
        return lastEvent.getEventTime();
    }

    @NonNull
    public List<MonitorMotionEvent> getEvents() {
        // Returns a copy, so changes made by the caller never reach the stream's own list.
        return new ArrayList<>(events);
    }

    public long getId() {
        return id;
    }

    public long getStartTime() {
        return startEvent.getEventTime();
    }

    public boolean isCompleted() {
        return tracking && ended;
    }
}
