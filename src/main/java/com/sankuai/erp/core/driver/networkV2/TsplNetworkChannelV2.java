/*
 * Network channel for TSPL label printers that never runs the socket status query.
 * detectStatusStrict falls back to detectStatus, so monitor reports only whether the port is
 * reachable or the host answers a ping, whatever the config says. No instruction set is passed to
 * the parent.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class TsplNetworkChannelV2 extends NetworkChannelV2 {

    public TsplNetworkChannelV2(String puid, ConnectionParameter connectionParameter, DriverConfigWrapper configWrapper) {
        super(puid, connectionParameter, configWrapper, null);
    }

    /**
     * 查询打印机状态。
     *
     * @return 打印机当前状态
     */
    @Override
    public DriverStatus detectStatusStrict() {
        DriverStatus driverStatus;
        driverStatus = detectStatus();
        return driverStatus;
    }

    /**
     * 获取日志对象
     *
     * @return 获取日志对象
     */
    @Override
    protected Logger createLogger() {
        return LoggerFactory.getLogger("TsplNetworkChannel");
    }
}
