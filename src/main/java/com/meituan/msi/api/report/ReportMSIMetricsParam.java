package com.meituan.msi.api.report;

import com.google.gson.JsonElement;
import com.meituan.msi.annotations.MsiSupport;

/**
 * The metrics a page reports: an array of metric objects, or that array as a string.
 */
@MsiSupport
public class ReportMSIMetricsParam {
    public JsonElement metrics;
}
