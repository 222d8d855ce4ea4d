/*
 * Runs one operation while holding an exclusive file lock, so processes using the same lock path
 * take turns. Subclasses give the lock path, the work in doOperate, and the values to return when
 * the work throws or the lock cannot be taken. Both run methods open the lock file, lock its
 * channel, run the work, then release and close in finally; runWithLockRetry adds retries on
 * deadlock errors when the config enables it.
 */
package com.meituan.android.loader.impl;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

abstract class ProcessSafeOperateAbstract<T> {
    public ProcessSafeOperateAbstract() {
    }

    /**
     * Checked exceptions from close are dropped, but runtime exceptions still propagate.
     */
    private void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
            }

        }
    }


    /**
     * The RandomAccessFile is created outside the try, so a lock path that cannot be opened throws
     * straight to the caller; a lock failure after that is reported and turned into
     * getLockErrorResult.
     */
    public T runWithLockRetry() throws IOException {
        if(!DynLoaderInit.getConfig().isLockRetry()){
            return runWithLock();
        }
        T lockReuslt;
        boolean operateFailed = false;
        IOException releaseError = null;
        String lockPath = this.getLockPath();
        File lockFile = new File(lockPath);
        // Mode rw creates the lock file if it does not exist yet.
        RandomAccessFile lockRandomFile = new RandomAccessFile(lockFile, "rw");
        FileChannel fileChannel = null;
        FileLock lock = null;

        try {
            fileChannel = lockRandomFile.getChannel();

            // Only a deadlock error is retried, up to 4 attempts in total
            for(int retryTimes = 0; retryTimes < 4; ++retryTimes) {
                lock = null;
                try {
                    // lock() blocks until the whole file can be locked exclusively.
                    lock = fileChannel.lock();
                    break;
                } catch (IOException e) {
                    DynLoaderUtils.log(">>>>ProcessSafeOperateAbstract perform lock error, times " + retryTimes);
                    // Only the fourth failure is reported, so a deadlock that clears after a retry
                    // is just logged.
                    if (retryTimes == 3) {
                        ThrowableReporter.report3(e);
                    }

                    String message = e.getMessage();
                    // Example: a deadlock message on tries 0, 1 and 2 sleeps 20 ms each time, and
                    // on try 3 the error goes to the outer catch. Any other message, or none, is
                    // thrown at once.
                    if (message == null || !message.contains("Resource deadlock would occur") || retryTimes >= 3) {
                        throw e;
                    }

                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            try {
                // operateFailed separates a throwing doOperate from lock errors, so the caller
                // gets getLockFailureResult rather than getLockErrorResult.
                lockReuslt = this.doOperate();
            } catch (Throwable t) {
                DynLoaderUtils.log(">>>>ProcessSafeOperateAbstract perform operate error. Detail:" + t.getMessage());
                ThrowableReporter.report3(t);
                lockReuslt = null;
                operateFailed = true;
            }
        } catch (Throwable t) {
            DynLoaderUtils.log(">>>>ProcessSafeOperateAbstract perform lock error..");
            ThrowableReporter.report3(t);
            lockReuslt = this.getLockErrorResult();
        } finally {
            // lock stays null when locking failed, so release is skipped; the channel and file are
            // closed in every case.
            if (null != lock) {
                try {
                    lock.release();
                } catch (IOException e) {
                    releaseError = e;
                    DynLoaderUtils.log(">>>>ProcessSafeOperateAbstract perform release error..");
                    ThrowableReporter.report3(e);
                }
            }

            if (null != fileChannel) {
                this.closeQuietly(fileChannel);
            }

            this.closeQuietly(lockRandomFile);
            // A release failure takes precedence over any result or pending error
            if (releaseError != null) {
                throw releaseError;
            }
        }

        if (operateFailed) {
            DynLoaderUtils.log(">>>>ProcessSafeOperateAbstract return lockFailure, finally");
            return this.getLockFailureResult();
        }

        return lockReuslt;
    }

    /**
     * Same flow as runWithLockRetry with a single lock attempt; any exception from opening the
     * channel or from lock() becomes getLockErrorResult.
     */
    public T runWithLock() throws IOException {
        T lockReuslt;
        boolean operateFailed = false;
        IOException releaseError = null;
        String lockPath = this.getLockPath();
        File lockFile = new File(lockPath);
        RandomAccessFile lockRandomFile = new RandomAccessFile(lockFile, "rw");
        FileChannel fileChannel = null;
        FileLock lock = null;

        try {
            fileChannel = lockRandomFile.getChannel();
            lock = fileChannel.lock();

            try {
                lockReuslt = this.doOperate();
            } catch (Throwable t) {
                DynLoaderUtils.log(">>>>ProcessSafeOperateAbstract perform operate error. Detail:" + t.getMessage());
                ThrowableReporter.report3(t);
                lockReuslt = null;
                operateFailed = true;
            }
        } catch (Throwable t) {
            DynLoaderUtils.log(">>>>ProcessSafeOperateAbstract perform lock error..");
            ThrowableReporter.report3(t);
            lockReuslt = this.getLockErrorResult();
        } finally {
            if (null != lock) {
                try {
                    lock.release();
                } catch (IOException e) {
                    releaseError = e;
                    DynLoaderUtils.log(">>>>ProcessSafeOperateAbstract perform release error..");
                    ThrowableReporter.report3(e);
                }
            }

            if (null != fileChannel) {
                this.closeQuietly(fileChannel);
            }

            this.closeQuietly(lockRandomFile);
            // A release failure takes precedence over any result or pending error
            if (releaseError != null) {
                throw releaseError;
            }
        }

        if (operateFailed) {
            return this.getLockFailureResult();
        }

        return lockReuslt;
    }

    protected abstract String getLockPath();

    /**
     * Returned when doOperate throws.
     */
    protected abstract T getLockFailureResult();

    /**
     * Returned when opening the channel or taking the lock throws.
     */
    protected abstract T getLockErrorResult();

    protected abstract T doOperate();
}
