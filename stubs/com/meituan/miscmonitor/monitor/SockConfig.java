// Stand-in for the misc monitor's socket hook config (turned into the native monitor's config array).
package com.meituan.miscmonitor.monitor;

import java.util.Map;

public class SockConfig {
    private final int sample;
    private final int reportNum;

    public SockConfig(Map<String, Integer> config) {
        sample = config.containsKey("sample") ? config.get("sample") : 0;
        reportNum = config.containsKey("reportNum") ? config.get("reportNum") : 0;
    }

    public int[] toNativeConfig() {
        return new int[]{sample, reportNum};
    }
}
