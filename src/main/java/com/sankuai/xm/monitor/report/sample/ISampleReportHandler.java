package com.sankuai.xm.monitor.report.sample;

/**
 * Keeps the outcomes reported for each category and tag, and tells whether a further report is
 * limited under a strategy.
 */
public interface ISampleReportHandler {
    boolean shouldLimit(String category, String tag, ISampleReportStrategy strategy);

    void record(String category, String tag, boolean isSuccess);
}
