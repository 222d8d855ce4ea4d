/*
 * Factory that wraps a callback in a DefaultStatisticsCallBack, handing tag and callback to the
 * constructor in swapped order.
 */
package com.android.scancenter.scan.statistics;

import com.android.scancenter.scan.callback.BleScanCallback;

public class DefaultStatisticsCallBackFactory implements IStatisticsCallBackFactory {
  @Override
  public AbsStatisticsCallBack createCallBack(String tag, BleScanCallback callback) {
    return new DefaultStatisticsCallBack(callback, tag);
  }
}
