/*
 * Assembles a plain network printer driver from a CommonJobBuilder built on the instruction set, a
 * NetworkChannelV2 for the puid, a SyncChannelMonitorV2 that polls that channel, and a
 * PreventThrowTransmitter that sends jobs through it. The driver passes itself as the monitor's
 * notifier and to the transmitter. Subclasses swap a single part by overriding one of these
 * factory methods.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.AbstractDriverV2;
import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.PreventThrowTransmitter;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 基于tcp连接的打印控制系统<br>
 * 经由IP地址和端口号来进行tcp通信方式；通用打印机。
 */
public class NetworkDriverV2
        extends AbstractDriverV2<CommonJobBuilder, NetworkChannelV2, PreventThrowTransmitter, SyncChannelMonitorV2<NetworkChannelV2>> {

    private static final Logger logger = LoggerFactory.getLogger("NetworkDriverV2");

    /**
     * 创建打印机驱动
     *
     * @param puid      打印机唯一标识
     * @param params    指令集参数
     * @param parameter 驱动参数
     */
    public NetworkDriverV2(String puid, DriverParams params, DriverParameter parameter) {
        super(puid, params, parameter);
    }

    @Override
    protected CommonJobBuilder createJobBuilder(){
        return new CommonJobBuilder(records,ProcessorHandler.buildSimpleProcessor(params.getInstructionSet()));
    }

    @Override
    protected NetworkChannelV2 createChannel() {
        // The channel receives params.smartCastEscInstructionSet(), while the job builder and the
        // transmitter get params.getInstructionSet().
        return new NetworkChannelV2(puid,
                parameter.getConnectionParameter(),
                configWrapper,
                params.smartCastEscInstructionSet());
    }

    @Override
    protected SyncChannelMonitorV2<NetworkChannelV2> createMonitor(){
        return new SyncChannelMonitorV2<>(channel, this,parameter.getConnectionParameter());
    }

    @Override
    protected PreventThrowTransmitter<CommonJobBuilder, NetworkChannelV2> createTransmitter() {
        return new PreventThrowTransmitter<>(
                puid,
                records,
                parameter,
                jobBuilder,
                channel,
                params.getInstructionSet(),
                this, configWrapper,controller);
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        // Status is checked before transmitting unless the global config allows printing while the
        // driver reports an error status.
        return !Environment.CONFIG.isEnablePrintWithDriverErrorStatus();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
