/*
 * Process-wide singleton holding print-job listeners. ErpPrinterSDKManager's job callback calls
 * notifyStatus, which passes the already converted status to each listener in registration order,
 * on the thread that delivered the SDK event.
 */
package com.sankuai.saas.foundation.printer.manager;

import com.sankuai.saas.foundation.printer.listener.OnPrinterJobStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 打印任务状态的分发：打印 SDK 的任务状态转换后通知每个注册的监听
 */
public final class JobStatusManager {

    private static final JobStatusManager INSTANCE = new JobStatusManager();

    /**
     * Copy-on-write, so unregistering from inside a callback does not disturb the dispatch already
     * under way.
     */
    private final List<OnPrinterJobStatusListener> listeners = new CopyOnWriteArrayList<>();

    private JobStatusManager() {
    }

    public static JobStatusManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(OnPrinterJobStatusListener listener) {
        // A listener already present is not added twice, so it is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnPrinterJobStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Package-private, so only classes in printer.manager can dispatch job statuses.
     */
    void notifyStatus(String jobId, int status) {
        for (OnPrinterJobStatusListener listener : listeners) {
            listener.onJobStatusChange(jobId, status);
        }
    }
}
