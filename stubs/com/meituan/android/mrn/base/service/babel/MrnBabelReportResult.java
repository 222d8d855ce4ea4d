// Stand-in for the MRN base services: the outcome of a babel report, success or failure.
package com.meituan.android.mrn.base.service.babel;

public final class MrnBabelReportResult<T> {

    public static final MrnBabelReportResult<Void> SUCCESS = new MrnBabelReportResult<>(true);
    public static final MrnBabelReportResult<Void> FAIL = new MrnBabelReportResult<>(false);

    private final boolean success;

    private MrnBabelReportResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
