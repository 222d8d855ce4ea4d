/*
 * Keeps, per access point, the latest signal level and the monotonic time that level last changed,
 * so callers can ask how long a reading has held steady. setScanList rebuilds the whole map under
 * entriesLock and stamps wall-clock times before and after the rebuild. getAge reads the map under
 * the same lock. A lookup miss within 100 ms of an update, while the last scan was non-empty, is
 * reported as a diagnostic event.
 */
package com.meituan.android.common.locate.wifi;

import android.os.SystemClock;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.meituan.android.common.locate.platform.sniffer.SnifferReporter;
import com.meituan.android.common.locate.util.GsonHolder;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.MacUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class WifiFingerprintCache {

  /**
   * Keyed by BSSID packed into a long. It is swapped wholesale on each non-empty scan, so only
   * access points from the latest scan remain.
   */
  @NonNull
  private LongSparseArray<FingerprintEntry> entries = new LongSparseArray<>();
  @NonNull
  private final Object entriesLock = new Object();

  /**
   * Wall-clock stamps taken around the latest rebuild; they are used only to tell whether a failed
   * lookup came within 100 ms of an update.
   */
  private AtomicLong updateBeforeTime = new AtomicLong();
  private AtomicLong updateAfterTime = new AtomicLong();
  /**
   * Number of samples in the latest non-empty scan; zero suppresses the failed-lookup report.
   */
  private AtomicInteger wifiCount = new AtomicInteger();

  private static final Object instanceLock = new Object();
  private static volatile WifiFingerprintCache instance = null;

  private WifiFingerprintCache() {
  }


  /**
   * On the first scan (empty old map), every entry starts clean and stamped now. Later scans
   * restamp and mark dirty any access point that is new or whose level moved, while an unchanged
   * one keeps its entry and timestamp. E.g. A at -60 stamped T0: another -60 keeps T0 and its age
   * grows; -55 restamps it, so its age becomes 0.
   */
  @NonNull
  private static LongSparseArray<FingerprintEntry> buildEntries(
          @NonNull final List<WifiSample> samples, @NonNull final LongSparseArray<FingerprintEntry> oldEntries) {
    final LongSparseArray<FingerprintEntry> resultLongSparseArray = new LongSparseArray<>();
    final long now = SystemClock.elapsedRealtime();
    final LongSparseArray<FingerprintEntry> oldSet = oldEntries;
    final boolean hasOldEntries = oldSet.size() != 0;
    if (hasOldEntries) {
      for (final WifiSample entry : samples) {
        final long key = entry.getBssid();
        FingerprintEntry resultEntry = oldSet.get(key);
        if (resultEntry == null) {
          resultEntry = new FingerprintEntry();
          resultEntry.level = entry.getRssi();
          resultEntry.timestamp = now;
          resultEntry.dirty = true;
        } else if (resultEntry.level != entry.getRssi()) {
          resultEntry.level = entry.getRssi();
          resultEntry.timestamp = now;
          resultEntry.dirty = true;
        }
        resultLongSparseArray.put(key, resultEntry);
      }
    } else {
      for (WifiSample entry : samples) {
        FingerprintEntry fPE = new FingerprintEntry();
        fPE.level = entry.getRssi();
        fPE.timestamp = now;
        fPE.dirty = false;
        resultLongSparseArray.put(entry.getBssid(), fPE);
      }
    }
    return resultLongSparseArray;
  }

  public static WifiFingerprintCache getInstance() {
    if (instance == null) {
      synchronized (instanceLock) {
        if (instance == null) {
          instance = new WifiFingerprintCache();
        }
      }
    }
    return instance;
  }

  /**
   * Returns milliseconds since the BSSID's level last changed, or 0 when the map is empty (reason
   * "1") or lacks the key (reason "2"). E.g. after = 1000, current = 1050: 50 < 100, so with a
   * non-zero wifiCount the miss is reported.
   */
  private long computeAge(LongSparseArray<FingerprintEntry> now, long bssid) {
    if (now == null || now.size() == 0) {
      long after = updateAfterTime.get();
      long before = updateBeforeTime.get();
      long current = System.currentTimeMillis();
      if (((current - after) < 100 || (current - before) < 100) && wifiCount.get() > 0) {
        SnifferReporter.report(new SnifferReporter.ReportData("module_wifi_age_error", "1", "",
                "updateDataAfterTime:" + after + " updateDataBeforeTime:" + before + " currentTime:" + current));
      }
      return 0;
    }
    FingerprintEntry entry = now.get(bssid);
    if (entry == null) {
      long after = updateAfterTime.get();
      long before = updateBeforeTime.get();
      long current = System.currentTimeMillis();
      if (((current - after) < 100 || (current - before) < 100) && wifiCount.get() > 0) {
        SnifferReporter.report(new SnifferReporter.ReportData("module_wifi_age_error", "2", "",
                "updateDataAfterTime:" + after + " updateDataBeforeTime:" + before + " currentTime:" + current + " mac:" + bssid + " json:" + GsonHolder.getGson().toJson(now)));
      }
      return 0;
    } else {
      // Uses the same monotonic clock as buildEntries, so wall-clock changes don't skew the age.
      return SystemClock.elapsedRealtime() - entry.timestamp;
    }
  }

  public final long getAge(String bssid) {
    final long bssidValue = MacUtils.macToLong(bssid);
    synchronized (entriesLock) {
      LongSparseArray<FingerprintEntry> now = entries;
      return computeAge(now, bssidValue);
    }
  }

  /**
   * An empty list returns early and leaves the previous map in place.
   */
  void setScanList(@NonNull List<WifiSample> scanResults) {
    if (!scanResults.isEmpty()) {
      synchronized (entriesLock) {
        updateBeforeTime.set(System.currentTimeMillis());
        wifiCount.set(scanResults.size());
        entries = buildEntries(scanResults, entries);
        LogUtils.log(" FingerprintRefresh::setWifiLists:" + (entries == null ? 0 : entries.size()));
        updateAfterTime.set(System.currentTimeMillis());
      }
    } else {
      LogUtils.log(" FingerprintRefresh::setWifiLists:0");
    }
  }

  private static class FingerprintEntry {
    int level;
    long timestamp;
    boolean dirty;
  }
}
