/*
 * A driver entry point for printing through the Landi SDK that supplies its AbstractDriver parts.
 * These are a CommonJobBuilder with the Vellerel job processor, a VellerelTransmitter, a
 * ChannelMonitor over a new VellerelChannel, and that channel itself. It also rewrites job status
 * by driver health before passing it to the base class. While the driver is not OK, every job
 * result becomes TIMEOUT, and while it is OK a TIMEOUT becomes DONE.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.ChannelMonitor;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.erp.print.utils.VellerelPrinterUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * Landi打印方案（VellerelDriver是逻辑操作封装入口，提供与打印相关的操作接口）
 */
public class VellerelDriver extends AbstractDriver<CommonJobBuilder> {

    private static final Logger LOGGER = LoggerFactory.getLogger("VellerelDriver");

    public VellerelDriver(String puid, DriverParams driverParams,
            DriverParameter parameter, DriverType driverType,
            DriverInstructionSet driverInstructionSet) {
        super(puid, driverParams, parameter, driverType, driverInstructionSet);
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        JobProcessor processor = VellerelPrinterUtil.createCommonJobProcessor(mDriverInstructionSet);
        return new CommonJobBuilder(mDriverRecords, processor);
    }

    @Override
    protected Transmitter getTransmitter() {
        // The transmitter gets the builder and channel fields, so they must already be set when
        // this is called.
        return new VellerelTransmitter(mPuid, mDriverRecords, mParameter,
                mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    protected Monitor getMonitor() {
        // The monitor polls mChannel, whose monitor() reads VellerelService, at the configured
        // interval and reports back to this driver.
        return new ChannelMonitor(mChannel, this, mConnectionParameter.getMonitorInterval());
    }

    @Override
    protected Channel getChannel() {
        // Each driver gets its own channel, but printing goes through the static VellerelService.
        return new VellerelChannel();
    }

    /**
     * For example, DONE while the driver is DISCONNECT becomes TIMEOUT, TIMEOUT while OK becomes
     * DONE, and FAULT while OK stays FAULT.
     */
    @Override
    public void notifyJobStatus(String jobUid, JobStatus status) {
        LOGGER.debug("status: {}", status.getStatus());
        // Only reading the status and choosing the result is synchronized. The base
        // notifyJobStatus runs outside the lock.
        synchronized (this) {
            if (DriverStatus.OK != getStatus()) {
                // 如果驱动不正常，则认为是打印超时
                status = JobStatus.TIMEOUT;
            } else if (JobStatus.TIMEOUT == status) {
                status = JobStatus.DONE;
            }
        }
        super.notifyJobStatus(jobUid, status);
    }
}
