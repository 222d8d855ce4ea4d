/*
 * Concrete wrapper that adds nothing to the base class, so it only forwards each callback to its
 * delegate.
 */
package com.android.scancenter.scan.statistics;

import androidx.annotation.NonNull;

import com.android.scancenter.scan.callback.BleScanCallback;

public class DefaultStatisticsCallBack extends AbsStatisticsCallBack {
  public DefaultStatisticsCallBack(@NonNull BleScanCallback callBack, @NonNull String tag) {
    super(callBack, tag);
  }
}
