package com.android.meituan.multiprocess.init;

/**
 * Handed to IIPCInitDelegate.onAddTypeTransfer during IPCManager.init.
 */
public interface TypeTransferInitializer {
}
