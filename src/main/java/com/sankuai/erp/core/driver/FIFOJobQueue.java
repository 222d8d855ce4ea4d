/*
 * Unbounded first-in first-out print job queue backed by a LinkedBlockingQueue, where take waits
 * for the next job.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.LinkedBlockingQueue;

public class FIFOJobQueue implements JobQueue {

    private static final Logger LOGGER = LoggerFactory.getLogger("FIFOJobQueue");

    private final LinkedBlockingQueue<PrintJob> queue = new LinkedBlockingQueue<PrintJob>();

    @Override
    public PrintJob take() {
        try {

            // If the waiting thread is interrupted, the error is logged and null is returned, so
            // callers must handle null.
            return queue.take();
        } catch (InterruptedException e) {
            LOGGER.error("take() interrupt exception");
        }

        return null;
    }

    @Override
    public void enqueue(PrintJob job) {
        // Null jobs are ignored, and offer does not block.
        if (job != null) {
            queue.offer(job);
        }
    }

    @Override
    public void release() {
        queue.clear();
    }

    @Override
    public PrintJob[] toArray() {
        return queue.toArray(new PrintJob[queue.size()]);
    }
}
