/*
 * Creates pool threads named "<prefix>-thread-N", with N counting from 1 for each factory. Threads
 * join the security manager's group when one is installed, otherwise the caller's group. Every
 * thread is forced to be non-daemon at normal priority.
 */
package com.sankuai.erp.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final ThreadGroup group;
    private final String namePrefix;

    public CustomThreadFactory(String prefix) {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        namePrefix = prefix + "-thread-";
    }

    @Override
    public Thread newThread(Runnable runnable) {

        // A stack size of 0 makes the Thread constructor ignore the value and use the default.
        Thread t = new Thread(group, runnable,
                namePrefix + threadNumber.getAndIncrement(),
                0);

        if (t.isDaemon()) {
            // Non-daemon threads keep the JVM alive until their pool is shut down, as release() in
            // the drivers does.
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
