/*
 * Creates pool threads named "<poolName>-thread-N", where N counts up from 1 for each factory.
 * Threads go into the security manager's thread group when one is set, otherwise into the creating
 * thread's group, and each is made non-daemon with normal priority.
 */
package com.sankuai.erp.peripheral.monitor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *自定义Thread工厂
 */

class CustomThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;

    public CustomThreadFactory(String poolName) {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        namePrefix = poolName + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 lets the JVM choose its default. getAndIncrement gives each thread its
        // own number even under concurrent calls, e.g. "NetworkStateReporter-thread-1" and then
        // "-thread-2".
        Thread t = new Thread(group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0);
        // A new thread takes its daemon status and priority from the thread that creates it, so
        // both are reset here.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }

        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
