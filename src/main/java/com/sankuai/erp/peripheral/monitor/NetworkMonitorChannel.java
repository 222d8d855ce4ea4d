/*
 * Callback that receives network state samples from NetworkStateReporter.
 */
package com.sankuai.erp.peripheral.monitor;

import com.sankuai.erp.peripheral.monitor.bean.NetworkState;

import java.util.List;

public interface NetworkMonitorChannel {
    void onNetworkStates(List<NetworkState> pingStates);
}
