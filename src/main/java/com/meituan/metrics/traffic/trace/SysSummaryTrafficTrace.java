package com.meituan.metrics.traffic.trace;

/**
 * The day's summary of all the traffic the traces hear, whatever its business.
 */
public class SysSummaryTrafficTrace extends SummaryTrafficTrace {
    public SysSummaryTrafficTrace() {
        super("sysSummary");
    }
}
