/*
 * Concrete JarvisConfig with fixed pool values: core 20, max 24, keep-alive 10, queue 200,
 * priority 1, delay 0 and min 10. It keeps every inherited flag and the null reporter.
 */
package com.sankuai.android.jarvis;

public class JarvisDefaultConfig extends JarvisConfig {

    @Override
    protected int getCorePoolSize() {
        return JarvisConstant.DEFAULT_CORE_POOL_SIZE;
    }

    @Override
    protected int getMaxPoolSize() {
        // A literal 24 rather than DEFAULT_MAX_POOL_SIZE (10), so the max stays above the core
        // size of 20.
        return 24;
    }

    @Override
    protected long getKeepAliveTime() {
        return 10;
    }

    @Override
    protected int getQueueCapacity() {
        return JarvisConstant.DEFAULT_QUEUE_SIZE;
    }

    @Override
    protected int getThreadPriority() {
        return JarvisConstant.DEFAULT_PRIORITY;
    }

    @Override
    protected long getInitialDelay() {
        return JarvisConstant.DEFAULT_DELAY;
    }

    @Override
    protected int getMinPoolSize() {
        return JarvisConstant.DEFAULT_MIN_POOL_SIZE;
    }
}
