/*
 * Adds only records whose detail source is "shark" to the "sharkSummary" summary; records without
 * a detail, or from any other source, are skipped.
 */
package com.meituan.metrics.traffic.trace;

import android.text.TextUtils;

import com.meituan.metrics.traffic.TrafficRecord;

public class SharkSummaryTrafficTrace extends SummaryTrafficTrace {

  public SharkSummaryTrafficTrace() {
    super("sharkSummary");
  }

  @Override
  public void onTrafficIntercepted(TrafficRecord record, int traceItemKey) {
    if(record.getDetail() != null && TextUtils.equals("shark", record.getDetail().source)){
      super.onTrafficIntercepted(record, traceItemKey);
    }
  }
}
