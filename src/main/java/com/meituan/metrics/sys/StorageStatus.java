/*
 * Reads storage figures for the app and for the data partition. getAppStorageStats asks the
 * storage stats service about the app's uid on the volume that holds its files directory. The
 * other two methods measure the file system of the data directory.
 */
package com.meituan.metrics.sys;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;

import androidx.annotation.RequiresApi;

import com.meituan.android.common.metricx.utils.Logger;

import java.io.IOException;

class StorageStatus {
    /**
     * Needs API 26; returns null when the query throws IOException.
     */
    @RequiresApi(api = 26)
    static StorageStats getAppStorageStats(Context context) {
        // Start time, used only for the cost in milliseconds written to the debug log.
        long beginTs = SystemClock.elapsedRealtime();
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            // The volume UUID comes from getFilesDir, so the stats cover the volume where the
            // app's private files live.
            StorageStats storageStats = storageStatsManager.queryStatsForUid(storageManager.getUuidForPath(context.getFilesDir()), context.getApplicationInfo().uid);

            long appSize = storageStats.getAppBytes();
            long dataSize = storageStats.getDataBytes();
            long cacheSize = storageStats.getCacheBytes();

            Logger.getLogger().debug("App size: " + appSize + " bytes, Data size: " + dataSize + " bytes, Cache size: " + cacheSize + " bytes, cost " + (SystemClock.elapsedRealtime() - beginTs));

            return storageStats;
        } catch (IOException ignore) {
        }
        return null;
    }

    static long getAvailableDataBytes() {
        // A new StatFs is built on each call, so the figure reflects the current state of the
        // partition.
        StatFs dataStat = new StatFs(Environment.getDataDirectory().getPath());
        return dataStat.getAvailableBytes();
    }

    static long getTotalDataBytes() {
        StatFs dataStat = new StatFs(Environment.getDataDirectory().getPath());
        return dataStat.getTotalBytes();
    }
}
