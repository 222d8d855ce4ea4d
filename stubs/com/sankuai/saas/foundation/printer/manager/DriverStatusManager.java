// Stand-in for the printer SDK's driver status fan-out: keeps the listeners; with no printer no status changes.
package com.sankuai.saas.foundation.printer.manager;

import com.sankuai.saas.foundation.printer.listener.OnPrinterDriverStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DriverStatusManager {

    private static final DriverStatusManager INSTANCE = new DriverStatusManager();

    private final List<OnPrinterDriverStatusListener> listeners = new CopyOnWriteArrayList<>();

    private DriverStatusManager() {
    }

    public static DriverStatusManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(OnPrinterDriverStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnPrinterDriverStatusListener listener) {
        listeners.remove(listener);
    }

    public void notifyStatus(String puid, int status) {
        for (OnPrinterDriverStatusListener listener : listeners) {
            listener.onDriverStatusChange(puid, status);
        }
    }
}
