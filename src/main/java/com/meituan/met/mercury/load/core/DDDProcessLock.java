/*
 * Excludes other processes by taking an exclusive lock on a file at a fixed path. create only
 * stores the path. acquire opens the file, blocks until the lock is granted, and keeps the stream,
 * channel and lock in fields. release then closes them in order: lock, channel, stream. Processes
 * exclude each other only when they use the same lock path.
 */
package com.meituan.met.mercury.load.core;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class DDDProcessLock {
    
    @GuardedBy("this")
    private FileChannel channel;
    @GuardedBy("this")
    private FileOutputStream outputStream;
    @GuardedBy("this")
    private FileLock fileLock;
    @GuardedBy("this")
    private File lockFile;
    
    private final String lockPath;
    
    private DDDProcessLock(String lockPath) {
        this.lockPath = lockPath;
    }
    
    @NonNull
    public static DDDProcessLock create(@NonNull String lockPath) {
        return new DDDProcessLock(lockPath);
    }
    
    public void acquire() throws IOException {
        // Missing parent directories are created first, because opening the stream fails if the
        // directory does not exist.
        lockFile = new File(this.lockPath);
        final File parent = lockFile.getParentFile();
        if (!parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        
        // A write stream is opened because FileChannel.lock() requires a writable channel for an
        // exclusive lock.
        outputStream = new FileOutputStream(lockFile);
        channel = outputStream.getChannel();
        
        // retry lock
        int retry = 0;
        // There are at most six attempts. Each one that fails with "Resource deadlock would occur"
        // sleeps 10 ms before the next try. Any other IOException is rethrown at once.
        while (retry < 6) {
            try {
                // lock() blocks until the whole file is locked exclusively. Success ends the loop
                // with retry below 6.
                fileLock = channel.lock();
                break;
            } catch (IOException ioe) {
                final String message = ioe.getMessage();
                if (message != null && message.contains("Resource deadlock would occur")) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                    ++retry;
                } else {
                    throw ioe;
                }
            }
        }
        
        // retry reaches 6 only when all six attempts hit the deadlock error.
        if (retry == 6) {
            throw new IOException("FileLock failed: (end retry)");
        }
    }
    
    /**
     * Keeps the lock file, so a process still waiting on it and one that acquires later lock the
     * same file. Every step ignores errors, and the fields are nulled, so calling release again is
     * harmless.
     */
    public void release() {
        if (fileLock != null) {
            try {
                // Closing the FileLock releases the lock so that a waiting process can proceed.
                fileLock.close();
            } catch (IOException e) {
                //ignore
            }
        }
        
        IOUtils.closeQuietly(channel);
        IOUtils.closeQuietly(outputStream);
        
        fileLock = null;
        channel = null;
        outputStream = null;
    }
}
