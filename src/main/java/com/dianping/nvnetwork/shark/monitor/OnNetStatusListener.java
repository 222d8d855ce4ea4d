package com.dianping.nvnetwork.shark.monitor;

/**
 * @ClassName OnNetStatusListener
 * @Description shark网络状态评估监听器
 */
public interface OnNetStatusListener {

    /**
     * Called from NetStatusProvider.updateStatus with the new status, on the updating thread.
     */
    void onNetStatusChanged(NetMonitorStatus status);

}
