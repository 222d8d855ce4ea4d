/*
 * Contract for anything that receives ReportData, one object per report call.
 */
package com.meituan.snare;

@Deprecated
public interface Reporter {

    void report(ReportData data);

}
