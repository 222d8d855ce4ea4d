/*
 * Same as NetworkDriverV2 except for its monitor, a SwitchReliableMonitor that also scans for a
 * high-availability way to reach the same printer.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.DriverParameter;

public class OtherNetworkDriverV2 extends NetworkDriverV2{

    public OtherNetworkDriverV2(String puid, DriverParams params, DriverParameter parameter) {
        super(puid, params, parameter);
    }

    /**获取在线监听器。*/
    @Override
    protected SyncChannelMonitorV2<NetworkChannelV2> createMonitor(){
        return new SwitchReliableMonitor(channel, this, parameter.getConnectionParameter());
    }
}
