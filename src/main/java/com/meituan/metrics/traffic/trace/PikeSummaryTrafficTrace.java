/*
 * Adds only records whose detail source is "pike" to the "pikeSummary" summary; records without a
 * detail, or from any other source, are skipped.
 */
package com.meituan.metrics.traffic.trace;

import android.text.TextUtils;

import com.meituan.metrics.traffic.TrafficRecord;

public class PikeSummaryTrafficTrace extends SummaryTrafficTrace {

  public PikeSummaryTrafficTrace() {
    super("pikeSummary");
  }

  @Override
  public void onTrafficIntercepted(TrafficRecord record, int traceItemKey) {
    if(record.getDetail() != null && TextUtils.equals("pike", record.getDetail().source)){
      super.onTrafficIntercepted(record, traceItemKey);
    }
  }
}
