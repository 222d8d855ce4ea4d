package com.sankuai.xm.monitor.report.sample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sampled reports: the first report of a tag goes, a repeat within the time strategy's interval
 * does not, and a report with no strategy always goes.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleReportTest {

    @Test
    public void aRepeatWithinTheIntervalIsNotSent() {
        assertTrue(SampleReport.report("session", "all", new HashMap<>(), false,
                FirstSampleStrategy.create(), TimeSampleStrategy.create(60000L)));
        assertFalse(SampleReport.report("session", "all", new HashMap<>(), false,
                FirstSampleStrategy.create(), TimeSampleStrategy.create(60000L)));
        assertTrue(SampleReport.report("session", "all", new HashMap<>(), false, TimeSampleStrategy.create(0)));
        assertTrue(SampleReport.report("session", "all", new HashMap<>(), false));
    }
}
