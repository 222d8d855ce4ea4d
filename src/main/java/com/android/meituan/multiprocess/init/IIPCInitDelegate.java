package com.android.meituan.multiprocess.init;

import com.android.meituan.multiprocess.IPCInitializer;

/**
 * The host's part of IPCManager.init: each step is called once, in this order.
 */
public interface IIPCInitDelegate {
    void setLog(IPCInitializer initializer);

    void addServiceManager(IPCInitializer initializer);

    void addService(IPCInitializer initializer);

    void onAddTypeTransfer(TypeTransferInitializer typeTransferInitializer);
}
