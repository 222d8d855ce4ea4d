/*
 * Base settings for the manager: the flags default to debug off, monitoring and tracing on, strict
 * mode and async reporting off, and no reporter, while subclasses must supply every numeric pool
 * parameter.
 */
package com.sankuai.android.jarvis;

public abstract class JarvisConfig {

    protected boolean isDebugMode() {
        return false;
    }

    protected boolean isMonitorEnabled() {
        return true;
    }

    protected boolean isTraceEnabled() {
        return true;
    }

    protected boolean isStrictMode() {
        return false;
    }

    protected boolean isAsyncReportEnabled() {
        return false;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    protected IJarvisReporter getReporter() {
        return null;
    }

    protected abstract int getCorePoolSize();

    protected abstract int getMaxPoolSize();

    protected abstract long getKeepAliveTime();

    protected abstract long getInitialDelay();

    protected abstract int getMinPoolSize();

    protected abstract int getQueueCapacity();

    protected abstract int getThreadPriority();
}
