/*
 * Storage cleaner for the logan business name; of its four cleanup callbacks, only purge acts, by
 * deleting Logan's log files.
 */
package com.dianping.networklog;

import com.dianping.networklog.util.LoganFileUtils;
import com.meituan.android.cipstorage.CIPSBusinessCleaner;
import com.meituan.android.cipstorage.ICIPSStrategyController;

public class LoganCIPSBusinessCleaner extends CIPSBusinessCleaner {

  public static final String BUSINESS_NAME = "logan";

  @Override
  public void onExpireWithConfig(String name, ICIPSStrategyController.BusinessConfiguration businessConfiguration) {

  }

  @Override
  public void onTrimWithConfig(String name, ICIPSStrategyController.BusinessConfiguration businessConfiguration) {

  }

  @Override
  public void onLimitWithConfig(String name, ICIPSStrategyController.BusinessConfiguration businessConfiguration, long currentSize, long maxSize) {

  }

  @Override
  public void onPurgeWithConfig(String name, ICIPSStrategyController.BusinessConfiguration businessConfiguration, long size) {
    // Uses Logan's stored context and getPath, so a path set through setPath is the one cleared;
    // Logan.getContext() stays null until init or setContext has run.
    LoganFileUtils.clearLogFiles(Logan.getContext(), Logan.getPath());
  }
}
