/*
 * Adds only records whose detail source is "IMSocket" to the "daxiangSummary" summary; records
 * without a detail, or from any other source, are skipped.
 */
package com.meituan.metrics.traffic.trace;

import android.text.TextUtils;

import com.meituan.metrics.traffic.TrafficRecord;

public class DaxiangSummaryTrafficTrace extends SummaryTrafficTrace {

  public DaxiangSummaryTrafficTrace() {
    super("daxiangSummary");
  }

  @Override
  public void onTrafficIntercepted(TrafficRecord record, int traceItemKey) {
    if(record.getDetail() != null && TextUtils.equals("IMSocket", record.getDetail().source)){
      super.onTrafficIntercepted(record, traceItemKey);
    }
  }
}
