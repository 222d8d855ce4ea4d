package com.dianping.imagemanager.utils.monitor;

/**
 * The image metric settings that the picmonitor config changes: the sample rate in percent.
 */
public class BaseMonitorConfig {
    private static final BaseMonitorConfig INSTANCE = new BaseMonitorConfig();

    private volatile int sampleRate = 1;

    public static BaseMonitorConfig getInstance() {
        return INSTANCE;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
