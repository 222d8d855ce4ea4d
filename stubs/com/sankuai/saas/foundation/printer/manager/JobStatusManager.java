// Stand-in for the printer SDK's job status fan-out: keeps the listeners; with no printer no job changes.
package com.sankuai.saas.foundation.printer.manager;

import com.sankuai.saas.foundation.printer.listener.OnPrinterJobStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JobStatusManager {

    private static final JobStatusManager INSTANCE = new JobStatusManager();

    private final List<OnPrinterJobStatusListener> listeners = new CopyOnWriteArrayList<>();

    private JobStatusManager() {
    }

    public static JobStatusManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(OnPrinterJobStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnPrinterJobStatusListener listener) {
        listeners.remove(listener);
    }

    public void notifyStatus(String jobId, int status) {
        for (OnPrinterJobStatusListener listener : listeners) {
            listener.onJobStatusChange(jobId, status);
        }
    }
}
