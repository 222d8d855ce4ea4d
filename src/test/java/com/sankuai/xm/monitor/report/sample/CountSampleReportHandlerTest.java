/*
 * CountSampleReportHandler is driven by hand. record stores a success or a failure for a category
 * and tag, and shouldLimit compares the tag's run of failures with a CountSampleStrategy
 * threshold. The cases check the threshold and its reset, that tags in one category are counted
 * apart, and that a strategy of another sample type is not limited.
 */
package com.sankuai.xm.monitor.report.sample;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Count sampling: a tag is limited once its consecutive failures reach the threshold, and a
 * success lets it report again.
 */
public class CountSampleReportHandlerTest {

    @Test
    public void failuresUpToTheThresholdLimitAndASuccessResets() {
        CountSampleReportHandler handler = new CountSampleReportHandler();
        CountSampleStrategy strategy = CountSampleStrategy.create(2);

        assertFalse(handler.shouldLimit("net", "login", strategy));
        handler.record("net", "login", false);
        assertFalse(handler.shouldLimit("net", "login", strategy));
        handler.record("net", "login", false);
        // With threshold 2, one failure stays below it and the second reaches it, so limiting
        // begins when the count equals the threshold.
        assertTrue(handler.shouldLimit("net", "login", strategy));

        // One success clears a run of two failures, so the run restarts from zero instead of
        // dropping by one.
        handler.record("net", "login", true);
        assertFalse(handler.shouldLimit("net", "login", strategy));
    }

    @Test
    public void aNewTagInAKnownCategoryIsNotLimited() {
        CountSampleReportHandler handler = new CountSampleReportHandler();
        handler.record("net", "login", false);

        assertFalse(handler.shouldLimit("net", "logout", CountSampleStrategy.create(2)));
    }

    @Test
    public void onlyCountStrategiesLimit() {
        CountSampleReportHandler handler = new CountSampleReportHandler();
        handler.record("net", "login", false);
        handler.record("net", "login", false);

        // Two failures would reach a count threshold of 2, but this handler does not limit a
        // strategy whose type is TIME.
        assertFalse(handler.shouldLimit("net", "login", new ISampleReportStrategy() {
            @Override
            public SampleType getSampleType() {
                return SampleType.TIME;
            }
        }));
    }
}
