package com.meituan.msc.util.perf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * An async span is stored once, so the summary counts it once.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfTracerTest {

    @Test
    public void asyncSpanIsSummarizedOnce() {
        PerfTracer tracer = new PerfTracer();
        tracer.asyncSpan("load", 100, 5);

        PerfTracer.SpendTimeSummaryInfo info = tracer.summarize("load");
        assertEquals(1, info.count);
        assertEquals(5, info.totalNanos);
    }
}
