package com.sankuai.xm.monitor.report.sample;

/**
 * Lets a report of a category and tag through once the interval (ms) has passed since its last
 * report; the first report always passes.
 */
public class TimeSampleStrategy implements ISampleReportStrategy {

    private long interval;

    private TimeSampleStrategy(long interval) {
        this.interval = interval;
    }

    @Override
    public SampleType getSampleType() {
        return SampleType.TIME;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * A negative interval counts as 0: every report passes.
     */
    public static TimeSampleStrategy create(long interval) {
        return new TimeSampleStrategy(interval < 0 ? 0 : interval);
    }
}
