/*
 * Deletes app files and locates storage paths. Each clear method removes its target through
 * deleteRecursively, which works depth-first. The getters return File paths from CIPStorageCenter
 * under the fixed "mtplatform" name, and they differ only in internal versus external location and
 * in the CIPStorageConfig flag they pass.
 */
package com.meituan.android.common.metricx.utils;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;

import java.io.File;

public class StoreUtils {
    private static final String CACHE_NAME = "mtplatform";

    /**
     * Children are removed before their directory because File.delete fails on a non-empty
     * directory. A null listFiles result skips the children, and the directory's own delete then
     * fails quietly. No delete result is checked.
     */
    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Removes the named file or directory tree under getCacheDir(). A missing target is a no-op.
     */
    public static void clearCacheDir(Context context, String path) {
        File file = new File(context.getCacheDir(), path);
        deleteRecursively(file);
    }

    public static void clearFilesDir(Context context, String path) {
        File file = new File(context.getFilesDir(), path);
        deleteRecursively(file);
    }

    public static void clearMigratedFile(Context context, String path) {
        File file = new File(context.getFilesDir(), path);
        // The file is deleted only after migrateSPFile reports success, so a failed migration
        // leaves it in place.
        if (!file.exists()) return;
        boolean success = CIPStorageSPAdapter.migrateSPFile(context, CACHE_NAME, CIPStorageConfig.STORAGE_ONLY, path);
        if (!success) return;
        clearFilesDir(context, path);
    }

    /**
     * For both the internal and the external path, the parent directory of the returned file is
     * deleted, not just the file itself.
     */
    public static void clearStorageDirs(CIPStorageCenter storageCenter, Context context, String path) {
        File internalFilePath = CIPStorageCenter.requestFilePath(context, path, null);
        if (internalFilePath != null) {
            deleteRecursively(internalFilePath.getParentFile());
        }

        File sdcardFilePath = CIPStorageCenter.requestExternalFilePath(context, path, null, CIPStorageConfig.BOTH);
        if (sdcardFilePath != null) {
            deleteRecursively(sdcardFilePath.getParentFile());
        }
    }

    /**
     * The directory of that name in the metrics' internal storage.
     */
    public static File getStoreDir(Context context, String name) {
        return CIPStorageCenter.requestFilePath(context, CACHE_NAME, name, CIPStorageConfig.NEITHER);
    }

    public static File getFile(Context context, String name) {
        return CIPStorageCenter.requestFilePath(context, CACHE_NAME, name, CIPStorageConfig.NEITHER);
    }

    public static File getExternalFile(Context context, String name) {
        return CIPStorageCenter.requestExternalFilePath(context, CACHE_NAME, name, CIPStorageConfig.NEITHER);
    }

    /**
     * Differs from getExternalFile only in passing STORAGE_ONLY instead of NEITHER. getFileSecure
     * pairs with getFile in the same way.
     */
    public static File getExternalFileSecure(Context context, String name) {
        return CIPStorageCenter.requestExternalFilePath(context, CACHE_NAME, name, CIPStorageConfig.STORAGE_ONLY);
    }

    public static File getFileSecure(Context context, String name) {
        return CIPStorageCenter.requestFilePath(context, CACHE_NAME, name, CIPStorageConfig.STORAGE_ONLY);
    }
}
