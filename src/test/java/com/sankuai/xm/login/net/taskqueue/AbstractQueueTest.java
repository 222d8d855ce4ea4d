/*
 * A queue subclass with no pump, an empty loop and a zero timeout exercises only AbstractQueue's
 * bookkeeping. The test covers the ids from post and postDelayed, the head of scheduledTasks,
 * cancel on pendingTasks and on an unknown id, and a run that is refused.
 */
package com.sankuai.xm.login.net.taskqueue;

import android.app.Application;

import com.sankuai.xm.login.net.taskqueue.base.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The connection task queue's bookkeeping: ids in posting order, delayed tasks ordered by when
 * they are due, a cancelled waiting task dropped, an unknown id remembered as cancelled, and no
 * start without a pump.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractQueueTest {

    private static final Task NOTHING = new Task() {
        @Override
        public void execute() {
        }
    };

    /**
     * createPump returns null, so nothing ever executes the posted tasks, and the queues stay
     * exactly as post and cancel leave them.
     */
    private static final class PumplessQueue extends AbstractQueue {
        @Override
        protected AbstractPump createPump() {
            return null;
        }

        @Override
        public void runLoop() {
        }

        @Override
        public long getTimeout() {
            return 0;
        }
    }

    @Test
    public void bookkeepingOfPostedDelayedAndCancelledTasks() {
        PumplessQueue queue = new PumplessQueue();

        // A null task is refused with id -1.
        assertEquals(-1, queue.post(null));
        long first = queue.post(NOTHING);
        long second = queue.post(NOTHING);
        assertEquals(first + 1, second);

        long later = queue.postDelayed(NOTHING, 500, false);
        long sooner = queue.postDelayed(NOTHING, 100, false);
        // The 100 ms task was posted after the 500 ms one yet heads scheduledTasks, so the head is
        // chosen by due time and not by posting order.
        assertEquals(sooner, queue.scheduledTasks.peek().getId());

        // Cancelling a task that is still waiting removes it from pendingTasks, leaving only the
        // second. It is not also remembered as cancelled, as the next assert checks.
        queue.cancel(first);
        assertEquals(1, queue.pendingTasks.size());
        assertFalse(queue.isCancelled(new AbstractQueue.PendingTask(NOTHING, 0, false, first)));

        // Id 99 matches no task, so the cancel is kept, and a later task carrying that id counts
        // as cancelled.
        queue.cancel(99);
        assertTrue(queue.isCancelled(new AbstractQueue.PendingTask(NOTHING, 0, false, 99)));

        // Without a pump, run refuses to start and returns -1.
        assertEquals(-1, queue.run());
    }
}
