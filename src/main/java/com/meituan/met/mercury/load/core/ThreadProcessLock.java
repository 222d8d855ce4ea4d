package com.meituan.met.mercury.load.core;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The resource store's lock: one thread of this process at a time, and one process at a time
 * through a file lock beside the store.
 */
class ThreadProcessLock {

    private static final ReentrantLock threadLock = new ReentrantLock();

    private final DDDProcessLock processLock;

    private ThreadProcessLock(DDDProcessLock processLock) {
        this.processLock = processLock;
    }

    static ThreadProcessLock lock() throws IOException {
        threadLock.lock();
        DDDProcessLock processLock = DDDProcessLock.create(new File(DDLoaderContext.getLoaderDir(), "DDLoader.lock").getAbsolutePath());
        try {
            processLock.acquire();
        } catch (IOException | RuntimeException e) {
            threadLock.unlock();
            throw e;
        }
        return new ThreadProcessLock(processLock);
    }

    void unlock() {
        try {
            processLock.release();
        } finally {
            threadLock.unlock();
        }
    }
}
