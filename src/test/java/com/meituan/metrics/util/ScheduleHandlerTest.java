/*
 * Checks that cancelling a repeating task on `ScheduleHandler` stops it even after it has run at
 * least twice on a single-thread executor.
 */
package com.meituan.metrics.util;

import org.junit.Test;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A repeating task stops once cancelled, also after it has already run.
 */
public class ScheduleHandlerTest {

    @Test
    public void cancelStopsRepeatingTaskThatAlreadyRan() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            ScheduleHandler handler = new ScheduleHandler(executor);
            final AtomicInteger runs = new AtomicInteger();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    runs.incrementAndGet();
                }
            };
            // Zero and 10 are passed as the task's timing; the test then waits up to 5 seconds for
            // two runs.
            handler.scheduleRepeating(task, 0, 10, "test");
            long deadline = System.currentTimeMillis() + 5000;
            while (runs.get() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(5);
            }
            assertTrue(runs.get() >= 2);

            handler.cancel(task);
            // The first sleep lets a run already in progress finish; the count taken after it must
            // not grow over the next 100 ms.
            Thread.sleep(30);
            int afterCancel = runs.get();
            Thread.sleep(100);
            assertEquals(afterCancel, runs.get());
        } finally {
            // shutdownNow in finally stops the executor's thread even when an assertion fails.
            executor.shutdownNow();
        }
    }
}
