package com.meituan.android.common.horn2.storage;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock shared by the app's processes through a lock file, and by this process's threads through
 * one reentrant lock per file. Only the outermost lock of a thread takes the file lock.
 */
public final class ProcessLock {

    private static final Map<String, ProcessLock> LOCKS = new HashMap<>();

    /**
     * How many process locks the current thread holds.
     */
    private static final ThreadLocal<int[]> HELD = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    private final String lockPath;
    private final ReentrantLock threadLock = new ReentrantLock();
    private RandomAccessFile file;
    private FileLock fileLock;

    private ProcessLock(String lockPath) {
        this.lockPath = lockPath;
    }

    @NonNull
    public static ProcessLock obtain(@NonNull String lockPath) {
        synchronized (LOCKS) {
            ProcessLock lock = LOCKS.get(lockPath);
            if (lock == null) {
                lock = new ProcessLock(lockPath);
                LOCKS.put(lockPath, lock);
            }
            return lock;
        }
    }

    /**
     * The memory cache is read outside every process lock: a thread that holds one must not read
     * it, or two processes could each wait for the other's version.
     */
    public static void check() {
        if (HELD.get()[0] > 0) {
            throw new IllegalStateException("memory cache read while holding a process lock");
        }
    }

    @NonNull
    public String getLockPath() {
        return lockPath;
    }

    public void lock() throws IOException {
        threadLock.lock();
        if (threadLock.getHoldCount() > 1) {
            HELD.get()[0]++;
            return;
        }
        try {
            File lockFile = new File(lockPath);
            File parent = lockFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file = new RandomAccessFile(lockFile, "rw");
            FileChannel channel = file.getChannel();
            fileLock = channel.lock();
            HELD.get()[0]++;
        } catch (IOException | RuntimeException e) {
            closeFile();
            threadLock.unlock();
            throw e;
        }
    }

    /**
     * Releases one hold of the calling thread; a thread that holds none (its lock() failed) is
     * left as it is.
     */
    public void unlock() {
        if (!threadLock.isHeldByCurrentThread()) {
            return;
        }
        HELD.get()[0]--;
        if (threadLock.getHoldCount() == 1) {
            closeFile();
        }
        threadLock.unlock();
    }

    private void closeFile() {
        try {
            if (fileLock != null) {
                fileLock.release();
            }
        } catch (IOException ignored) {
        }
        fileLock = null;
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException ignored) {
        }
        file = null;
    }
}
