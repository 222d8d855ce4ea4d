package com.meituan.android.mrn.component.pageview;

/**
 * How loading the page of an MRN page view ended.
 */
public enum MRNPageViewStatus {
    STATUS_LOAD_SUCCESS,
    STATUS_LOAD_FAIL
}
