/*
 * Resolves files inside the "mtplatform_msi" storage space through CIPStorageCenter, for internal,
 * external and cache locations. Most getters hand the resolved path to FileUtil.prepareFile.
 * getOrCreateInternalFile instead uses ensureFileExists, which creates the missing parent
 * directories and an empty file.
 */
package com.meituan.msi.util.cipStorage;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.msi.util.file.FileUtil;

import java.io.File;
import java.io.IOException;

public class CIPStorageFileUtil {
    private static final String STORAGE_SPACE_NAME = "mtplatform_msi";

    /**
     * An existing file is returned untouched. If createNewFile throws, the stack trace is printed
     * and the same File is still returned, so callers may get a path that does not exist.
     */
    public static File ensureFileExists(File file) {
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static File getInternalFile(Context context, String subPath) {
        File file = CIPStorageCenter.requestFilePath(context, STORAGE_SPACE_NAME, subPath, CIPStorageConfig.NEITHER);
        return FileUtil.prepareFile(file);
    }


    /**
     * Resolves the same path as getInternalFile, but materializes it with ensureFileExists rather
     * than prepareFile.
     */
    public static File getOrCreateInternalFile(Context context, String subPath) {
        File file = CIPStorageCenter.requestFilePath(context, STORAGE_SPACE_NAME, subPath, CIPStorageConfig.NEITHER);
        return ensureFileExists(file);
    }

    public static File getExternalFile(Context context, String subPath) {
        return FileUtil.prepareFile(CIPStorageCenter.requestExternalFilePath(context, STORAGE_SPACE_NAME, subPath, CIPStorageConfig.STORAGE_ONLY));
    }

    /**
     * Uses a different requestExternalFilePath overload, with subPath passed before the space
     * name.
     */
    public static File getExternalSubFile(Context context, String subPath) {
        return FileUtil.prepareFile(CIPStorageCenter.requestExternalFilePath(context, subPath, STORAGE_SPACE_NAME));
    }

    public static File getCacheFile(Context context, String subPath) {
        return FileUtil.prepareFile(CIPStorageCenter.requestFilePath(context, STORAGE_SPACE_NAME, subPath, CIPStorageConfig.BOTH));
    }
}
