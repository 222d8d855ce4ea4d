/*
 * Declares a recorder that takes event and error log strings and reports them.
 */
package com.dianping.monitor;

public interface SailfishMonitorTask {

    void recordEvent(String log);

    void recordError(String log);

    void report();
}
