/*
 * Serializes work across processes by holding an exclusive lock on a shared file. create returns
 * null for a null context; otherwise the constructor gets the file path from CIPStorageCenter,
 * creates the file if it is absent, opens it read-write and tries FileChannel.lock() up to three
 * times, logging each step to Logan and Logger. isLocked tells whether a lock was obtained.
 * release gives the lock back and then closes the channel and file, which stay open until it is
 * called whether or not locking succeeded.
 */
package com.meituan.metrics.util;

import android.content.Context;

import com.dianping.networklog.Logan;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.metricx.utils.Logger;
import com.sankuai.common.utils.ProcessUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class ProcessLock {

    private static final int LOCK_RETRY_DELAY_MS = 10;
    private static final int MAX_LOCK_ATTEMPTS = 3;
    private static final String LOCK_CHANNEL = "bg_traffic_channel";

    /**
     * All three stay null when the constructor returns early; release closes whichever were
     * opened.
     */
    private FileChannel lockChannel;
    private RandomAccessFile lockFile = null;
    private FileLock fileLock;

    // 通过文件锁实现进程间互斥
    private ProcessLock(Context context, String directory) throws IOException {
        // A null path ends construction with every field null, so isLocked reports false and
        // release does nothing.
        File lockFiled = CIPStorageCenter.requestFilePath(context, LOCK_CHANNEL, directory);
        if (lockFiled == null) {
            String text = "lockFiled为空";
            Logan.w(text, 3, new String[]{"traffic_bg_tag"});
            return;
        }

        if (!lockFiled.exists()) {
            // Parent directories are made first because createNewFile throws IOException when the
            // parent is missing; neither boolean result is checked.
            lockFiled.getParentFile().mkdirs();

            lockFiled.createNewFile();

            String text = describeFile(lockFiled, new StringBuilder("锁文件没有存在，创建: "));
            Logan.w(text, 3, new String[]{"traffic_bg_tag"});
            Logger.getLogger().log("traffic_bg_tag", text, ProcessUtils.getCurrentProcessName());
        } else {
            String text = describeFile(lockFiled, new StringBuilder("锁文件已经存在: "));
            Logan.w(text, 3, new String[]{"traffic_bg_tag"});
            Logger.getLogger().log("traffic_bg_tag", text, ProcessUtils.getCurrentProcessName());
        }
        // Read-write mode is required because an exclusive lock() on a channel opened read-only
        // throws NonWritableChannelException.
        lockFile = new RandomAccessFile(lockFiled, "rw");
        lockChannel = lockFile.getChannel();
        if (lockChannel == null) {
            return;
        }

        FileLock localFileLock = null;
        // After three failed attempts fileLock stays null.
        for (int index = 0; index < MAX_LOCK_ATTEMPTS; index++) {
            try {
                localFileLock = lockChannel.lock();
                if (localFileLock != null) {
                    String text = describeLock(localFileLock, new StringBuilder("已经获取到锁，次数 :" + (index + 1)).append("\n"));
                    Logan.w(text, 3, new String[]{"traffic_bg_tag"});
                    Logger.getLogger().log("traffic_bg_tag", text);
                    break;
                }

                // lock() blocks until the lock is granted or throws, so in practice a retry
                // follows only an exception, and that path goes straight to the next attempt
                // without this pause.
                Thread.sleep(LOCK_RETRY_DELAY_MS);
                continue;
            } catch (Exception e) {
                Logan.w("获取进程锁报异常: " + e.getLocalizedMessage() + "\n", 3, new String[]{"traffic_bg_tag"});
                // A message containing "deadlock" stops retrying at once; any other failure,
                // including one with no message, moves on to the next attempt.
                if (e.getMessage() == null || !e.getMessage().contains("deadlock")) {
                    continue;
                }
                break;
            }
        }
        // Assigned only after the loop, so fileLock holds either the acquired lock or null.
        fileLock = localFileLock;
    }

    /**
     * Catches every Throwable from close and logs it, so release always goes on to close the next
     * resource.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                Logan.w("closeQuietly", 3, new String[]{"traffic_bg_tag"});
            } catch (Throwable e) {
                Logan.w("关闭进程锁closeable异常: " + e.getLocalizedMessage() + "\n", 3, new String[]{"traffic_bg_tag"});
            }
        }
    }

    /**
     * Returns an empty string for a null lock, so logLockState logs empty text when no lock was
     * obtained; the "localFileLock:" line carries isShared().
     */
    private String describeLock(FileLock fileLock, StringBuilder stringBuilder) {
        if (fileLock != null) {
            stringBuilder.append("getFileLockProcess:").append(ProcessUtils.getCurrentProcessName()).append("\n")
                    .append("localFileLock isValid:").append(fileLock.isValid()).append("\n")
                    .append("localFileLock:").append(fileLock.isShared()).append("\n");
            return stringBuilder.toString();
        }

        return "";
    }

    private String describeFile(File lockFiled, StringBuilder stringBuilder) {
        if (lockFiled != null) {
            stringBuilder.append("processName: ").append(ProcessUtils.getCurrentProcessName()).append("\n")
                    .append("lockFilePath: ").append(lockFiled.getAbsolutePath()).append("\n")
                    .append("lockFileHashCode: ").append(lockFiled.hashCode()).append("\n");
            return stringBuilder.toString();
        }

        return "";
    }

    /**
     * The lock is released before its channel closes because FileLock.release throws
     * ClosedChannelException on a closed channel; the isValid check skips a lock that was already
     * released. fileLock itself is not cleared here.
     */
    public void release() {
        if (fileLock != null) {
            try {
                if (fileLock.isValid()) {
                    fileLock.release();
                    Logan.w("释放cacheLock", 3, new String[]{"traffic_bg_tag"});
                }
            } catch (IOException e) {
                Logan.w("关闭进程锁cacheLock异常: " + e.getLocalizedMessage() + "\n", 3, new String[]{"traffic_bg_tag"});
            }
        }

        if (lockChannel != null) {
            closeQuietly(lockChannel);
        }
        if (lockFile != null) {
            closeQuietly(lockFile);
        }
    }

    public void logLockState() {
        String lockDesc = describeLock(fileLock, new StringBuilder("cacheLock").append("\n"));
        Logan.w(lockDesc, 3, new String[]{"traffic_bg_tag"});
        Logger.getLogger().log("traffic_bg_tag", lockDesc);
    }

    /**
     * IOException from creating or opening the lock file reaches the caller.
     */
    public static ProcessLock create(Context ctx, String fileName) throws IOException {
        if (ctx == null) return null;

        return new ProcessLock(ctx, fileName);
    }

    /**
     * Reports whether a lock was acquired, not whether it is still held: release leaves fileLock
     * set, so this stays true afterward.
     */
    public boolean isLocked() {
        return fileLock != null;
    }

}
