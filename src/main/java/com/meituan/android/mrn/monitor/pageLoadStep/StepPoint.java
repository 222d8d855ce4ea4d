package com.meituan.android.mrn.monitor.pageLoadStep;

/**
 * Which end of a page-load step a timestamp marks.
 */
public enum StepPoint {
    POINT_START,
    POINT_END
}
