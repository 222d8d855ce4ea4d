/*
 * Resolves storage under the "MDMap" directory through CIPStorageCenter, both for the directory
 * itself and for named files, and exposes named storage instances as SharedPreferences.
 */
package com.sankuai.meituan.mapsdk.mapcore;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;

import java.io.File;

/**
 * Storage Helper
 */

public class StorageHelper {

    private static final String storageDirName = "MDMap";

    /**
     * 获取缓存文件目录，不存在时创建
     */
    public static String getStorageDir(Context context) {

        // Requests the path with no file name and the STORAGE_ONLY config.
        File file = CIPStorageCenter.requestFilePath(
                context,
                storageDirName,
                "",
                CIPStorageConfig.STORAGE_ONLY);

        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    static SharedPreferences getSharedPreferences(Context context, String cacheName) {
        // Each call asks the storage center for the named instance and returns it through the
        // SharedPreferences interface.
        return CIPStorageCenter.instance(context, cacheName, 2).asSharedPreferences();
    }

    /**
     * @param fileName - 文件名
     * @return File ：对应文件
     */
    public static File getFilePath(Context context, String fileName, boolean persistent){

        // persistent selects BOTH, otherwise STORAGE_ONLY as in getStorageDir; unlike that method,
        // there is no exists or mkdirs step here.
        return CIPStorageCenter.requestFilePath(
                context,
                storageDirName,
                fileName,
                persistent ? CIPStorageConfig.BOTH : CIPStorageConfig.STORAGE_ONLY
        );
    }



}
