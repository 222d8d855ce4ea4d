/*
 * Network V2 driver that swaps in a BumpNetworkTransmitterV2, so its jobs get the longer
 * size-based timeouts; everything else comes from NetworkDriverV2.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.PreventThrowTransmitter;

public class BumpNetworkDriverV2 extends NetworkDriverV2 {

    /**
     * The driver itself is passed as the notifier, with its records, builder, channel, config and
     * controller.
     */
    @Override
    protected PreventThrowTransmitter<CommonJobBuilder, NetworkChannelV2> createTransmitter() {
        return new BumpNetworkTransmitterV2<>(puid, records, parameter, jobBuilder, channel,
                params.getInstructionSet(), this, configWrapper, controller);
    }

    public BumpNetworkDriverV2(String puid, DriverParams driverParams, DriverParameter parameter) {
        super(puid, driverParams, parameter);
    }

}
