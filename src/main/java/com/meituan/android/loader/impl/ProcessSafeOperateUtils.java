/*
 * Entry points that wrap a delete, read or write in its lock-guarded operation and run it with
 * lock retry; for delete, file is the target and path names the lock file.
 */
package com.meituan.android.loader.impl;

import java.io.File;
import java.io.IOException;

public class ProcessSafeOperateUtils {
    public ProcessSafeOperateUtils() {
    }

    /**
     * Unboxes the result; the delete operation maps both lock outcomes to false.
     */
    public static boolean deleteSafely(File file, String path) throws IOException {
        ProcessSafeOperateAbstract delete = new ProcessSafeDeleteFile(file, path);
        return (Boolean)delete.runWithLockRetry();
    }

    public static String readSafely(File file, String path) throws IOException {
        ProcessSafeOperateAbstract read = new ProcessSafeReadFile(file, path);
        return (String)read.runWithLockRetry();
    }

    public static boolean writeSafely(File file, String data, String path) throws IOException {
        ProcessSafeOperateAbstract write = new ProcessSafeWriteFile(file, data, path);
        return (Boolean)write.runWithLockRetry();
    }
}
