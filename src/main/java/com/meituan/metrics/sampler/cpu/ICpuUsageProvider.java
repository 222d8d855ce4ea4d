/*
 * Supplies a CPU usage percentage; callers treat negative results as invalid.
 */
package com.meituan.metrics.sampler.cpu;

public interface ICpuUsageProvider {

    double getCpuUsage() throws Throwable;
}
