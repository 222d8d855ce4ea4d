/*
 * Contract for turning a tag and a scan callback into a forwarding wrapper.
 */
package com.android.scancenter.scan.statistics;

import com.android.scancenter.scan.callback.BleScanCallback;

public interface IStatisticsCallBackFactory {
  public AbsStatisticsCallBack createCallBack(String tag, BleScanCallback callback);
}
