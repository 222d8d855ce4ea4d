package com.meituan.android.cipstorage;

import android.system.Os;
import android.system.StructStat;

import java.io.File;

/**
 * A scanned file: its size and when it was last used, in seconds. The access time is the file's
 * last access where the file system keeps one later than its last write ({@link #isAdjusted()}),
 * else its last write.
 */
final class CIPSFileInfo {

    final long size;
    private final long accessTime;
    private final boolean adjusted;

    CIPSFileInfo(File file) {
        size = file.length();
        long modified = file.lastModified() / 1000;
        long accessed = 0;
        try {
            StructStat stat = Os.stat(file.getPath());
            accessed = stat.st_atime;
        } catch (Throwable ignored) {
            // no access time on this file system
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
