package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.PrintJob;

/**
 * Print job queue contract. FIFOJobQueue's take returns null when interrupted.
 */
public interface JobQueue {
    /**
     * get job
     */
    PrintJob take();

    /**
     * add job
     */
    void enqueue(PrintJob job);

    /**
     * release resource
     */
    void release();

    /**
     * convert queue to array
     */
    PrintJob[] toArray();
}
