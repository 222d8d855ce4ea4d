package com.sankuai.xm.monitor.report.sample;

import com.sankuai.xm.base.service.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sampled statistics: a report of a category and tag goes to the monitor service (as the event
 * named by tag) when at least one of its strategies lets it through; with no strategy it always
 * goes. Every call records its outcome for the count strategy.
 */
public class SampleReport {

    private static final CountSampleReportHandler COUNT_HANDLER = new CountSampleReportHandler();
    private static final ConcurrentHashMap<String, Long> LAST_REPORTS = new ConcurrentHashMap<>();

    /**
     * Returns whether the report was sent.
     */
    public static synchronized boolean report(String category, String tag, Map<String, Object> map, boolean isSuccess,
                                 ISampleReportStrategy... strategies) {
        String key = category + "/" + tag;
        long now = System.currentTimeMillis();
        Long last = LAST_REPORTS.get(key);
        boolean pass = strategies == null || strategies.length == 0;
        if (!pass) {
            for (ISampleReportStrategy strategy : strategies) {
                if (strategy instanceof FirstSampleStrategy) {
                    pass = last == null;
                } else if (strategy instanceof TimeSampleStrategy) {
                    pass = last == null || now - last >= ((TimeSampleStrategy) strategy).getInterval();
                } else {
                    pass = !COUNT_HANDLER.shouldLimit(category, tag, strategy);
                }
                if (pass) {
                    break;
                }
            }
        }
        COUNT_HANDLER.record(category, tag, isSuccess);
        if (!pass) {
            return false;
        }
        LAST_REPORTS.put(key, now);
        ServiceManager.getMonitorService().reportEvent(tag, map);
        return true;
    }
}
