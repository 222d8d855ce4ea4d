// Stand-in for the misc monitor's socket hook callback (the native hook SDK's config for the socket/epoll monitor).
package com.meituan.miscmonitor.callback;

import java.util.HashMap;
import java.util.Map;

public abstract class SockMonitorCallback {

    public abstract boolean enable();

    public int getSample() {
        return 0;
    }

    public int getReportNum() {
        return 0;
    }

    public int getTopCount() {
        return getReportNum();
    }

    public Map<String, Integer> getSockConfig() {
        Map<String, Integer> config = new HashMap<>();
        config.put("sample", getSample());
        config.put("reportNum", getReportNum());
        return config;
    }

    public boolean load(String soName) {
        try {
            System.loadLibrary(soName);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
