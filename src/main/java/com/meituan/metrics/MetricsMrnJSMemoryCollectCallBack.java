package com.meituan.metrics;

/**
 * Asked for the MRN JS engine's memory use when memory is sampled.
 */
public interface MetricsMrnJSMemoryCollectCallBack {

    /**
     * @return the JS heap in use, in bytes
     */
    long collectJSMemory();
}
