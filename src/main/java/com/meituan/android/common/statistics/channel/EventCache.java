/*
 * Batches statistics events in a static deque and flushes them one second after the first arrives.
 * enqueueEvent adds each event under the shared lock and, when no flush is pending, schedules one
 * on a single-thread scheduler. The flush drains the deque and hands the batch to the current
 * channel. drainEvents, whether the flush calls it or another caller does, cancels any pending
 * flush and clears flushTask, so the next enqueue schedules a fresh one.
 */
package com.meituan.android.common.statistics.channel;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventLevel;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class EventCache {

    /**
     * Static, so every caller shares one batch; enqueueEvent and drainEvents change it only while
     * holding lock.
     */
    private static final ArrayDeque<CachedEvent> pendingEvents = new ArrayDeque<>();
    private static volatile EventCache instance;

    private final ScheduledExecutorService executor;
    private Future<?> flushFuture;
    /**
     * A non-null flushTask marks a flush as pending, so enqueueEvent schedules at most one at a
     * time; drainEvents resets it to null.
     */
    private Runnable flushTask;
    private static final Lock lock = new ReentrantLock();

    private EventCache() {
        executor = Jarvis.newScheduledThreadPool("Statistics-SearchHelper", 1);
        flushTask = null;
    }

    /**
     * Double-checked locking: the volatile field lets later callers skip the synchronized block
     * once the instance exists.
     */
    public static EventCache getInstance() {
        if (instance == null) {
            synchronized (EventCache.class) {
                if (instance == null) {
                    instance = new EventCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when nothing is queued, otherwise a snapshot of all queued events, leaving the
     * shared deque empty.
     */
    final Queue<CachedEvent> drainEvents() {

        if (pendingEvents != null && pendingEvents.size() > 0) {
            lock.lock();
            ArrayDeque<CachedEvent> temp;
            try {
                try {
                    if (flushFuture != null && !flushFuture.isCancelled()) {
                        // Cancelling with false lets an already running flush finish, but a flush
                        // not yet started will not run.
                        flushFuture.cancel(false);
                        flushTask = null;
                    }
                } catch (Exception e) {

                }
                // Copying before clearing gives the caller a batch that later enqueues cannot
                // change.
                temp = pendingEvents.clone();
                pendingEvents.clear();
            } catch (Throwable e) {
                // The lock is released on this path too, and if the copy failed the events stay
                // queued.
                lock.unlock();
                return null;
            }
            lock.unlock();
            return temp;
        }
        return null;
    }

    final void enqueueEvent(final CachedEvent event) {
        lock.lock();
        try {
            pendingEvents.add(event);
            // Report queued events one second after the first one arrives
            if (flushTask == null) {

                flushTask = new Runnable() {

                    @Override
                    public final void run() {
                        Queue<CachedEvent> temp = EventCache.getInstance().drainEvents();


                        if (Statistics.getChannel() != null) {
                            Statistics.getChannel().reportCacheEventListAfterPv(temp,
                                    null, true);
                        }

                    }
                };
                // Events that arrive within the delay join the same batch; for example, events at
                // 0, 300 and 800 ms all go out together at about 1000 ms.
                flushFuture = executor.schedule(flushTask, 1000, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {

        } finally {
            lock.unlock();
        }
    }

    public static final class CachedEvent {

        public EventLevel level;
        public JSONObject json;
        public Map<String, String> extras;

        CachedEvent(EventLevel level, JSONObject json, Map<String, String> extras) {
            this.level = level;
            this.json = json;
            this.extras = extras;
        }
    }
}
