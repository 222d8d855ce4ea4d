/*
 * Reports free space on the data volume and the external storage volume in whole megabytes,
 * rounded down.
 */
package com.meituan.android.common.holmes.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

    public static long getDataAvailableMb() {
        // Divides by 1048576 bytes per MB; for example, 1,572,864 bytes gives 1.
        return getAvailableBytes(Environment.getDataDirectory()) / 1048576L;
    }

    public static long getExternalAvailableMb() {
        return getAvailableBytes(Environment.getExternalStorageDirectory()) / 1048576L;
    }

    private static long getAvailableBytes(File root) {
        StatFs stat = new StatFs(root.getPath());
        // blocks 可以使用，再乘以每个 block 的大小
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Older platforms only offer int getters. Casting to long before multiplying keeps the
            // product from overflowing int.
            return (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }
}
