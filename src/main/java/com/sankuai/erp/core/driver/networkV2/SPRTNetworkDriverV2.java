/*
 * Network driver for SPRT printers. It uses the same parts as NetworkDriverV2, except that an
 * SPRTNetworkChannelV2 fetches hardware details over HTTP. The status check before transmitting is
 * on regardless of the global config.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * SPRT网络打印机驱动
 *
 */
public class SPRTNetworkDriverV2 extends NetworkDriverV2 {

    private static final Logger logger = LoggerFactory.getLogger("SPRTNetworkDriverV2");

    /**
     * 创建打印机驱动
     *
     * @param puid      打印机唯一标识
     * @param params    指令集参数
     * @param parameter 驱动参数
     */
    public SPRTNetworkDriverV2(String puid, DriverParams params, DriverParameter parameter) {
        super(puid, params, parameter);
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        // Unlike NetworkDriverV2, this ignores Environment.CONFIG.
        return true;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected NetworkChannelV2 createChannel() {
        return new SPRTNetworkChannelV2(puid,
                parameter.getConnectionParameter(),
                configWrapper,
                params.smartCastEscInstructionSet());
    }
}
