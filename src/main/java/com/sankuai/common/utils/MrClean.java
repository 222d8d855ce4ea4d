/*
 * Measures and deletes cached files in two directories: one obtained from CIPStorageCenter, and
 * the app's cache folder under external storage. The constructor resolves both directories. clean
 * deletes top-level files older than the expiry, or every top-level file when the matching Utils
 * flag is true. The size methods sum the lengths of top-level entries only, and directories are
 * never deleted.
 */
package com.sankuai.common.utils;

import android.content.Context;
import android.os.Environment;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;

import java.io.File;
import java.text.DecimalFormat;

public class MrClean {

  /**
   * The product, 604,800,000, fits in int range before it is widened to long.
   */
  private final static long defaultExpireMillis = 1000 * 3600 * 24 * 7; // one week
  private long expireMillis;
  private File cipCacheDir;
  private File externalCacheDir;

  public MrClean(final Context context) {
    this(context, defaultExpireMillis);
  }

  public MrClean(final Context context, long expireMillis) {
    this.expireMillis = expireMillis;
    cipCacheDir = CIPStorageCenter.requestFilePath(context, "mtplatform_common_utils", null, CIPStorageConfig.c);
    final String mtplatformCommonData = String.format("/Android/data/%s/cache/", context.getPackageName());
    final File extalStorage = Environment.getExternalStorageDirectory();
    // externalCacheDir stays null when no external storage directory is returned, and the external
    // clean and size paths then do nothing.
    if (extalStorage != null) {
      externalCacheDir = new File(extalStorage.getAbsolutePath() + mtplatformCommonData);
    }
  }

  public long totalCacheSize() {
    long totalSize = cipCacheSize() + externalCacheSize();
    return totalSize;
  }

  private void cleanCipCache() {
    final File[] files = cipCacheDir.listFiles();
    final boolean forceSanter = Utils.shouldCleanAllCipCache();
    if (files == null) return;
    for (final File file : files) {
      if (file.isDirectory()) {
        continue;
      }

      if (forceSanter || isExpired(file)) {
        file.delete();
      }
    }
  }

  private void cleanExternalCache() {
    if (externalCacheDir == null) return;
    final File[] files = externalCacheDir.listFiles();
    final boolean forceSanter = Utils.shouldCleanAllExternalCache();
    if (files == null) return;
    for (final File file : files) {
      if (file.isDirectory()) {
        continue;
      }
      if (forceSanter || isExpired(file)) {
        file.delete();
      }
    }
  }

  private long externalCacheSize() {
    if (externalCacheDir == null) return 0;
    long size = 0;
    final File[] files = externalCacheDir.listFiles();
    if (files == null) return size;
    for (final File file : files) {
      size += file.length();
    }
    return size;
  }

  private boolean isExpired(File file) {
    // A file counts as expired once lastModified plus expireMillis is at or before now; unreadable
    // files never count as expired.
    return file != null
        && file.canRead()
        && (file.lastModified() + expireMillis <= System.currentTimeMillis());
  }

  private long cipCacheSize() {
    long size = 0;
    final File[] families = cipCacheDir.listFiles();
    if (families == null) {
      return size;
    }

    for (final File file : families) {
      size += file.length();
    }
    return size;
  }

  public Void clean() throws Exception {
    cleanCipCache();
    cleanExternalCache();
    return null;
  }

  public String formatCacheSize() {
    double cacheSize = totalCacheSize();
    final String[] units = {"B", "KB", "MB"};
    int ord = 0;
    // Divides by 1024 at most twice, capping the unit at MB. For example, 1536000 bytes goes to
    // 1500, then 1.46484, which prints as "1.46MB".
    while (cacheSize > 1024 && ord < 2) {
      cacheSize /= 1024;
      ord++;
    }
    return new DecimalFormat("###.##").format(cacheSize) + units[ord];
  }
}
