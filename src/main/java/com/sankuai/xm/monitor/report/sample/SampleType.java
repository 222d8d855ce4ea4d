package com.sankuai.xm.monitor.report.sample;

/**
 * The kind of sampling a report strategy applies.
 */
public enum SampleType {
    TIME,
    FIRST,
    COUNT
}
