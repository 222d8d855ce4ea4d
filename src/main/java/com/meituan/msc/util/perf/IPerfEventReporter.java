/*
 * Single-method contract that receives a PerfEvent to be reported.
 */
package com.meituan.msc.util.perf;

public interface IPerfEventReporter {
    void report(PerfEvent perfEvent);
}
