// Stand-in for the misc monitor's native file-IO monitor (its hooks live in the absent library metrics_monitor).
package com.meituan.miscmonitor.monitor;

import com.meituan.miscmonitor.callback.IOMonitorCallback;
import com.meituan.miscmonitor.util.InternalSoLoader;

public class IOMonitor {
    private static final IOMonitor INSTANCE = new IOMonitor();

    public static IOMonitor getInstance() {
        return INSTANCE;
    }

    public boolean init(IOMonitorCallback callback) {
        return InternalSoLoader.load(callback);
    }

    public void start(IOConfig config) {
        NativeHelper.startIOMonitor(config.openDurationThreshold, config.openTimesThreshold, config.maxRecordCount, config.sampleRate);
    }
}
