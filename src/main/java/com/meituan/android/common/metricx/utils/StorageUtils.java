/*
 * Builds a one-line text summary of device storage: total and available bytes for the data
 * directory, followed by the same pair for each storage volume that StorageManager reports.
 * getStorageVolumes reads volume labels and paths by reflection, and getStorageSizes turns each
 * path into a size pair through StatFs. Both catch their failures, so the summary ends up with -1
 * sizes or fewer volumes instead of throwing.
 */
package com.meituan.android.common.metricx.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Pair;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class StorageUtils {
    public static String describeStorage(Context context) {
        StringBuilder builder = new StringBuilder();
        Pair<Long, Long> sizes =
                getStorageSizes(Environment.getDataDirectory().getAbsolutePath());
        builder.append("内部存储 ")
                .append("{TotalBytes: ").append(sizes.first)
                .append(", AvailableBytes: ").append(sizes.second)
                .append("}");
        final Map<String, String> storageVolumes = getStorageVolumes(context);
        for (Map.Entry<String, String> entry : storageVolumes.entrySet()) {
            final String desc = entry.getKey();
            // Labels that are null or contain "share" or "内部" are left out. The remaining entries
            // are appended back to back with no separator, in HashMap iteration order.
            if (desc != null && !desc.contains("share") && !desc.contains("内部")) {
                sizes = getStorageSizes(entry.getValue());
                builder.append(desc)
                        .append("{TotalBytes: ").append(sizes.first)
                        .append(", AvailableBytes: ").append(sizes.second)
                        .append("}");
            }
        }
        return builder.toString();
    }

    public static Pair<Long, Long> getStorageSizes(String path) {
        // Both values stay -1 when StatFs cannot be built or queried, for example for a path that
        // does not exist, so a failure is told apart from a real size of 0.
        Long totalBytes = -1L, availableBytes = -1L;
        try {
            StatFs s = new StatFs(path);
            totalBytes = s.getTotalBytes();
            availableBytes = s.getAvailableBytes();
        } catch (Throwable e) {
            // The logging call has its own catch, so a failure inside the logger cannot escape
            // this method.
            try {
                Logger.getLogger().logThrowable("getStorageOfPath:", e);
            } catch (Throwable e2) {
            }
        }
        return new Pair<>(totalBytes, availableBytes);
    }

    public static Map<String, String> getStorageVolumes(Context context) {
        Map<String, String> map = new HashMap<>();
        if (context == null) {
            return map;
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return map;
        }
        try {
            Method getVolumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            Class<?> clazz = Class.forName("android.os.storage.StorageVolume");
            Method getDescriptionMethod = clazz.getMethod("getUserLabel");
            Method getPathMethod = clazz.getMethod("getPath");
            Object volumeList = getVolumeListMethod.invoke(storageManager);
            final int length = Array.getLength(volumeList);
            String desc;
            String path;
            for (int i = 0; i < length; i++) {
                final Object volume = Array.get(volumeList, i);
                desc = (String) getDescriptionMethod.invoke(volume);
                path = (String) getPathMethod.invoke(volume);
                // Entries are keyed by label, so two volumes with the same label keep only the
                // later path. A null label becomes the null key, which describeStorage skips.
                map.put(desc, path);
            }
        } catch (Throwable e) {
            Logger.getLogger().logThrowable("getStorageVolumes", e);
        }
        return map;
    }
}
