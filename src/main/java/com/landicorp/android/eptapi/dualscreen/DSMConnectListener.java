/*
 * Reports the outcome of connecting to the secondary-screen service: the manager, a disconnect, or
 * a failure.
 */
package com.landicorp.android.eptapi.dualscreen;

/**
 * 副屏管理服务的连接结果
 */
public interface DSMConnectListener {

    void onConnected(DualScreenManager manager);

    void onDisconnect();

    void onConnectFailed();
}
