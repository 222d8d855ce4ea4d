/*
 * Adds only records whose detail source is "cronetMetrics" to the "cronetSummary" summary; records
 * without a detail, or from any other source, are skipped.
 */
package com.meituan.metrics.traffic.trace;

import android.text.TextUtils;

import com.meituan.metrics.traffic.TrafficRecord;

public class CronetSummaryTrafficTrace extends SummaryTrafficTrace {
  public CronetSummaryTrafficTrace() {
    super("cronetSummary");
  }

  @Override
  public void onTrafficIntercepted(TrafficRecord record, int traceItemKey) {
    if (record.getDetail() != null && TextUtils.equals("cronetMetrics", record.getDetail().source)) {
      super.onTrafficIntercepted(record, traceItemKey);
    }
  }
}
