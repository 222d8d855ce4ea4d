package com.sankuai.meituan.location.collector.io.util;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class FileLockUtils {

    /**
     * A lock held on a file, with the file kept open while it is held.
     */
    public static class FileLockRecord {
        final RandomAccessFile file;
        final FileLock lock;

        FileLockRecord(RandomAccessFile file, FileLock lock) {
            this.file = file;
            this.lock = lock;
        }
    }

    /**
     * Takes the file's exclusive lock without waiting; null when another process holds it or it fails.
     */
    public static FileLockRecord tryLock(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            FileLock lock = raf.getChannel().tryLock();
            if (lock != null) {
                return new FileLockRecord(raf, lock);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        if (raf != null) {
            try {
                raf.close();
            } catch (Exception ignore) {
            }
        }
        return null;
    }
}
