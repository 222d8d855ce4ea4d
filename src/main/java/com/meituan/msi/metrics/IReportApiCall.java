/*
 * Lets an implementer add its own fields to a metrics builder.
 */
package com.meituan.msi.metrics;

public interface IReportApiCall {

    void fillMetrics(MsiMetrics.Builder builder);
}
