// Stand-in for the MRN base services: the extra payload type of a babel report parameter (it carries
// nothing beyond the parameter itself).
package com.meituan.android.mrn.base.service.babel;

public class MrnBabelReportParamExtra {
}
