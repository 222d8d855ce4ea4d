/*
 * Callback through which status processors hand new status data to the monitor.
 */
package com.dianping.nvnetwork.shark.monitor;

public interface OnInternalNetStatusListener {

    void onInternalStatusChanged(BaseNetStatusData internalData);

}
