/*
 * Storage cleaner for the "container" business: it ignores expire, trim and limit callbacks and,
 * on purge, asks MRNResReporter to report the deleted data.
 */
package com.meituan.android.mrn.monitor;

import com.meituan.android.cipstorage.CIPSBusinessCleaner;

public class MRNCIPSBusinessCleaner extends CIPSBusinessCleaner {
  public static final String BUSINESS_NAME = "container";

  @Override
  public void onExpire(String key) {}

  @Override
  public void onTrim(String key) {}

  @Override
  public void onLimit(String key, long size) {}

  @Override
  public void onPurge(String key, long size) {
    MRNResReporter.getInstance().reportDeletedData();
  }
}
