/*
 * Holds the failure-count threshold for count sampling; instances come only from create, which
 * falls back to 10 when given a negative value.
 */
package com.sankuai.xm.monitor.report.sample;

public class CountSampleStrategy implements ISampleReportStrategy{

    private int threshold;

    private CountSampleStrategy(){
        this.threshold = 10;
    }

    @Override
    public SampleType getSampleType() {
        return SampleType.COUNT;
    }

    public int getThreshold() {
        return threshold;
    }

    public static CountSampleStrategy create(int threshold){
        CountSampleStrategy report = new CountSampleStrategy();
        // create(-1) keeps 10, while create(0) stores 0, so any recorded tag is limited, even one
        // whose count is 0.
        report.threshold  = threshold < 0 ? report.threshold : threshold;
        return report;
    }
}
