/*
 * Holds runnables in a thread-safe FIFO queue until runAll drains it on the calling thread,
 * including actions enqueued while draining.
 */
package com.meituan.android.common.horn2;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActionScheduler {

    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();

    @AnyThread
    public void runAll() {
        while (true) {
            Runnable poll = queue.poll();
            if (poll == null) {
                return;
            }

            // An exception thrown here ends runAll and leaves the remaining actions queued.
            poll.run();
        }
    }

    @AnyThread
    public void enqueue(@NonNull Runnable runnable) {
        queue.offer(runnable);
    }

}
