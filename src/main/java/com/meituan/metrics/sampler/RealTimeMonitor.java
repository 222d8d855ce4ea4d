package com.meituan.metrics.sampler;

/**
 * Shown the samplers' readings as they are taken, while the real-time monitor is open.
 */
public interface RealTimeMonitor {

    /**
     * @param cpuUsage the process's CPU use, in percent
     */
    void onCpu(double cpuUsage);

    /**
     * @param fps the frames per second of the page on screen
     */
    void onFPS(double fps);

    /**
     * @param usedMem the Java heap in use, in MB
     */
    void onMemory(double usedMem);

    /**
     * The monitor is closed: it shows nothing more.
     */
    void destroy();
}
