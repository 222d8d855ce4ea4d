/*
 * Reports free space, in whole megabytes rounded down, on the internal data partition and on
 * external storage, both read through StatFs; DBContext compares these values with MIN_FREE_MB to
 * decide where the database file goes.
 */
package com.meituan.android.common.holmes.db;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DBUtil {

    public static long getDataFreeMb() {
        long freeBytes = getAvailableBytes(Environment.getDataDirectory());
        long availableMb = freeBytes / (1024 * 1024);
        return availableMb;
    }

    public static long getExternalFreeMb() {
        long freeBytes = getAvailableBytes(Environment.getExternalStorageDirectory());
        long availableMb = freeBytes / (1024 * 1024);
        return availableMb;
    }

    @SuppressWarnings("deprecation")
    private static long getAvailableBytes(File root) {
        StatFs stat = new StatFs(root.getPath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Before API 18 the getters return int, and casting one factor to long keeps a product
            // such as 4096 × 1 000 000 blocks from overflowing int.
            return stat.getBlockSize() * (long) stat.getAvailableBlocks();
        } else {
            return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
    }

}
