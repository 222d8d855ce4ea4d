package com.sankuai.android.jarvis;

import android.os.Process;

/**
 * Thread priorities a Jarvis pool can run its threads at, as Linux thread priorities.
 */
public enum JarvisThreadPriority {
    PRIORITY_HIGH(Process.THREAD_PRIORITY_DEFAULT),
    PRIORITY_NORMAL(Process.THREAD_PRIORITY_BACKGROUND),
    PRIORITY_LOW(Process.THREAD_PRIORITY_LOWEST);

    private final int threadPriority;

    JarvisThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public int getThreadPriority() {
        return threadPriority;
    }
}
