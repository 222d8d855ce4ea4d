package com.sankuai.xm.monitor.report.sample;

/**
 * Lets only the first report of a category and tag through.
 */
public class FirstSampleStrategy implements ISampleReportStrategy {

    private FirstSampleStrategy() {
    }

    @Override
    public SampleType getSampleType() {
        return SampleType.FIRST;
    }

    public static FirstSampleStrategy create() {
        return new FirstSampleStrategy();
    }
}
