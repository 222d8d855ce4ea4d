/*
 * Measures disk use: free and total bytes of the data partition via StatFs, and the app's own
 * footprint. On Android O and later the footprint comes from StorageStatsManager. As a fallback,
 * it is summed by walking the internal data, cache and external app directories recursively.
 * getAppStorageStats keeps its last result in the static cachedStats and returns it on later calls
 * unless the caller turns the cache off.
 */
package com.meituan.android.cipstoragemetrics;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import androidx.annotation.RequiresApi;

import com.meituan.android.cipstorage.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileMetricsUtil {
    /**
     * One direct child reported by getDirSize: its name (with a trailing "/" for directories) and
     * its total recursive size in bytes.
     */
    static class PathInfo {
        String name;
        long size;
    }

    public static class AppStorageStats {
        public long cacheBytes;
        public long dataBytes;
        public long appBytes;
    }

    /**
     * The block size is widened to long before multiplying, so the product cannot overflow int on
     * large partitions.
     */
    static long getAvailableDataBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    static long getTotalDataBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return blockCount * blockSize;
    }

    /**
     * Before Android N there is no getDataDir, so the parent of the cache directory is used
     * instead. The result is null only when that cache directory is null.
     */
    public static File getAppDataDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getDataDir();
        } else {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                return cacheDir.getParentFile();
            }
        }
        return null;
    }

    /**
     * Returns the parent of the external cache directory, or null when getExternalCacheDir returns
     * null.
     */
    static File getExternalAppDir(Context context) {
        File externalAppDir = context.getExternalCacheDir();
        if (externalAppDir != null) {
            return externalAppDir.getParentFile();
        }
        return null;
    }

    static File getSharedPrefsDir(Context context) {
        File appDir = getAppDataDir(context);
        if (appDir == null) {
            return null;
        }
        // The path is built whether or not the directory exists.
        return new File(appDir.getAbsolutePath() + File.separator + "shared_prefs");
    }

    static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Sums sizes recursively. A null or missing path gives 0, a file gives its length, an empty or
     * unlistable directory gives 0, and a directory with children gives its own length plus each
     * child's total. Only the top-level call fills pathInfos, because the recursion passes null.
     * Example: a dir (4096) holding a.txt (100) and sub/ (4096) containing b (50) returns 8342 and
     * records a.txt=100, sub/=4146.
     */
    static long getDirSize(File parentFile, List<PathInfo> pathInfos) {
        long fileSize = 0;
        if (parentFile == null || !parentFile.exists()) {
            return fileSize;
        }

        if (parentFile.isFile()) {
            return parentFile.length();
        }

        File[] childrenFiles = parentFile.listFiles();
        if (childrenFiles == null || childrenFiles.length < 1) {
            return fileSize;
        }

        fileSize = parentFile.length();
        for (File file : childrenFiles) {
            long childFileSize = getDirSize(file, null);
            if (pathInfos != null) {
                PathInfo pathInfo = new PathInfo();
                if (file.isFile()) {
                    pathInfo.name = file.getName();
                } else {
                    pathInfo.name = file.getName() + "/";
                }
                pathInfo.size = childFileSize;
                pathInfos.add(pathInfo);
            }
            fileSize += childFileSize;
        }
        return fileSize;
    }


    /**
     * Queries stats for this app's uid on the volume that holds its files directory. An
     * IOException yields null, and the caller then falls back to walking directories.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    static StorageStats queryStorageStats(Context context) {
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // query 进程存储的占用情况
        try {
            return storageStatsManager.queryStatsForUid(storageManager.getUuidForPath(context.getFilesDir()), context.getApplicationInfo().uid);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * When filled by the directory-walk fallback, appBytes stays 0.
     */
    static AppStorageStats cachedStats;

    public static AppStorageStats getAppStorageStats(Context context) {
        return getAppStorageStats(context, true);
    }

    /**
     * With openCache false, a fresh measurement is taken. On O and later, a successful query
     * replaces the cache with the system figures. The directory walk runs when there are no
     * figures yet or below O. On the pre-N path the cache dir lies inside the data dir returned by
     * getAppDataDir, so cacheBytes is also counted within dataBytes.
     */
    public static AppStorageStats getAppStorageStats(Context context, boolean openCache) {
        if (cachedStats != null && openCache) {
            return cachedStats;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStats storageStats = queryStorageStats(context);
            if (storageStats != null) {
                cachedStats = new AppStorageStats();
                cachedStats.dataBytes = storageStats.getDataBytes();
                cachedStats.cacheBytes = storageStats.getCacheBytes();
                cachedStats.appBytes = storageStats.getAppBytes();
            }
        }

        if (cachedStats == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            File appDataDir = getAppDataDir(context);
            long appDataBytes = FileMetricsUtil.getDirSize(appDataDir, null);
            long cacheBytes = FileMetricsUtil.getDirSize(context.getCacheDir(), null);

            File externalAppDir = FileMetricsUtil.getExternalAppDir(context);
            long externalDataBytes = FileMetricsUtil.getDirSize(externalAppDir, null);
            cachedStats = new AppStorageStats();
            cachedStats.dataBytes = appDataBytes + externalDataBytes;
            cachedStats.cacheBytes = cacheBytes;
        }
        Logger.getInstance().logMessage("getAppStorageStats ", cachedStats.dataBytes, cachedStats.cacheBytes);
        return cachedStats;
    }
}
