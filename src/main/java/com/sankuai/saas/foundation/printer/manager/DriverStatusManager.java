/*
 * Process-wide singleton holding printer-status listeners. ErpPrinterSDKManager's driver callback
 * calls notifyStatus, which passes the already converted status to each listener in registration
 * order, on the thread that delivered the SDK event.
 */
package com.sankuai.saas.foundation.printer.manager;

import com.sankuai.saas.foundation.printer.listener.OnPrinterDriverStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 打印设备状态的分发：打印 SDK 的驱动状态转换后通知每个注册的监听
 */
public final class DriverStatusManager {

    private static final DriverStatusManager INSTANCE = new DriverStatusManager();

    /**
     * Copy-on-write, so a listener that registers or unregisters during a callback does not change
     * the dispatch already under way.
     */
    private final List<OnPrinterDriverStatusListener> listeners = new CopyOnWriteArrayList<>();

    private DriverStatusManager() {
    }

    public static DriverStatusManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(OnPrinterDriverStatusListener listener) {
        // A listener already present is not added twice, so it is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnPrinterDriverStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Package-private, so only classes in printer.manager can dispatch statuses.
     */
    void notifyStatus(String puid, int status) {
        for (OnPrinterDriverStatusListener listener : listeners) {
            listener.onDriverStatusChange(puid, status);
        }
    }
}
