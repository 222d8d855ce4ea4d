package com.meituan.android.cipstorage;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.TimeUnit;

/**
 * A scanned file: its size and when it was last used, in seconds. The access time is the file's
 * last access where the file system keeps one (from API 26) later than its last write
 * ({@link #isAdjusted()}), else its last write.
 */
final class CIPSFileInfo {

    final long size;
    private final long accessTime;
    private final boolean adjusted;

    CIPSFileInfo(File file) {
        size = file.length();
        long modified = file.lastModified() / 1000;
        long accessed = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                accessed = Files.readAttributes(file.toPath(), BasicFileAttributes.class)
                        .lastAccessTime().to(TimeUnit.SECONDS);
            } catch (Throwable ignored) {
                // no access time on this file system
            }
        }
        adjusted = accessed > modified;
        accessTime = adjusted ? accessed : modified;
    }

    long getAccessTime() {
        return accessTime;
    }

    boolean isAdjusted() {
        return adjusted;
    }
}
