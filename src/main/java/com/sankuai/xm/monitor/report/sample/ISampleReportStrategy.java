package com.sankuai.xm.monitor.report.sample;

/**
 * How a sampled report is limited; each strategy names its sample type.
 */
public interface ISampleReportStrategy {
    SampleType getSampleType();
}
