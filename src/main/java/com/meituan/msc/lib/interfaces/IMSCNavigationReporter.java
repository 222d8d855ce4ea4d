package com.meituan.msc.lib.interfaces;

public interface IMSCNavigationReporter {
    /**
     * Fixed lookup string; changing it breaks anything that matches this exact value.
     */
    String NAVIGATION_START_TIME_REPORTER = "msc_navigation_start_time_reporter";

    /**
     *
     * @param startTimeParam report start time and relative param
     */
    void reportStartTime(StartTimeParam startTimeParam);
}
