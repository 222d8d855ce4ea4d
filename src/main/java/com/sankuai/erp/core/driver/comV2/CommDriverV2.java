/*
 * Builds a serial printer driver by providing the parts that AbstractDriverV2 composes. The
 * channel comes from ConfigurableCommChannelV2, so the serial implementation can switch at run
 * time. A SyncChannelMonitorV2 watches that channel. CommTransmitterV2 shares the same channel,
 * job builder, records and controller. configure forwards serial parameters to the channel, which
 * caches them and applies them to the port when it is open.
 */
package com.sankuai.erp.core.driver.comV2;

import com.sankuai.erp.core.AbstractDriverV2;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.IComPrinter;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.networkV2.SyncChannelMonitorV2;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 串口打印机
 */
public class CommDriverV2 extends AbstractDriverV2<CommonJobBuilder,
        CommChannelV2,
        CommTransmitterV2,
        SyncChannelMonitorV2<CommChannelV2>>
        implements IComPrinter {


    /**
     * 串口打印机构造函数
     *
     * @param puid      puid
     * @param params    参数
     * @param parameter 参数
     */
    public CommDriverV2(String puid, DriverParams params, DriverParameter parameter) {
        super(puid, params, parameter);
    }

    /**
     * A failed job triggers no disconnect; the serial channel is kept as it is.
     */
    @Override
    protected void disconnectOnJobFailure(JobStatus jobStatus) {
    }

    @Override
    protected CommonJobBuilder createJobBuilder() {
        // Jobs are built with a simple processor for the driver's instruction set.
        return new CommonJobBuilder(records,
                ProcessorHandler.buildSimpleProcessor(params.getInstructionSet()));
    }

    @Override
    protected CommChannelV2 createChannel() {
        return ConfigurableCommChannelV2.createChannel(puid, parameter.getFlowControlParameter(),
                configWrapper, parameter.getConnectionParameter(), params.getInstructionSet());
    }

    @Override
    protected SyncChannelMonitorV2<CommChannelV2> createMonitor() {
        return new SyncChannelMonitorV2<CommChannelV2>(channel, this, parameter.getConnectionParameter());
    }

    @Override
    protected CommTransmitterV2 createTransmitter() {
        return new CommTransmitterV2(puid, records, parameter, jobBuilder, channel,
                params.getInstructionSet(), this, configWrapper, controller);
    }

    @Override
    public void configure(SerialDeviceParams params) {
        channel.updateSerialParams(params);
    }

    @Override
    public Logger getLogger() {
        return LoggerFactory.getLogger("CommDriverV2");
    }
}
