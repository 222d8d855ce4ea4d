/*
 * Thread-safe counter: increment and read both lock the instance, so no concurrent update is lost.
 */
package com.sankuai.erp.core.driver;

/**
 * driver records
 */
public class DriverRecords {

    private long count;

    public synchronized void incrementCount() {
        ++count;
    }

    public synchronized long getCount() {
        return count;
    }
}
