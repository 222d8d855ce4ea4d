/*
 * Serial printer driver that supplies AbstractDriver with a CommonJobBuilder, a CommTransmitter, a
 * CommChannelMonitor and a ConfigurableCommChannel through factory methods, and passes serial
 * settings down to the channel. An EXIT_BITMAP task starts a one-thread scheduler that keeps
 * asking the transmitter to leave bitmap mode, spaced by the monitor interval. The loop stops when
 * that succeeds or when the driver status is OK. The scheduler is also stopped when an OK status
 * is notified and on release, before the base release runs.
 */
package com.sankuai.erp.core.driver.com;

import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverTaskEnum;
import com.sankuai.erp.core.driver.IComPrinter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 功  能：串口打印机驱动
 */
public class CommDriver extends AbstractDriver<CommonJobBuilder> implements IComPrinter {

    /**
     * Stays null until the first EXIT_BITMAP task and is recreated only after the previous one has
     * stopped.
     */
    private ScheduledThreadPoolExecutor scheduler;

    @Override
    public void configure(SerialDeviceParams serialDeviceParams) {
        // A channel that is not an ICommChannel ignores the settings.
        if (!(mChannel instanceof ICommChannel)) {
            return;
        }
        ((ICommChannel) mChannel).setDeviceParams(serialDeviceParams);
    }

    @Override
    public Logger getLogger() {
        return LoggerFactory.getLogger("ComDriver");
    }

    @Override
    protected void jobToDriverStatus(JobStatus status) {

    }

    public CommDriver(String puid, DriverParams params, DriverParameter parameter, DriverType type, DriverInstructionSet driverInstructionSet) {
        super(puid, params, parameter, type, driverInstructionSet);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(mDriverRecords, ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet));
    }

    @Override
    protected Transmitter getTransmitter() {
        return new CommTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, mDriverInstructionSet, this, mDriverConfigWrapper);
    }

    @Override
    protected Monitor getMonitor() {
        return new CommChannelMonitor(mChannel, this, mConnectionParameter.getMonitorInterval());
    }

    @Override
    protected Channel getChannel() {
        // The channel is named by the puid with its driver prefix stripped.
        return ConfigurableCommChannel.create(PuidUtils.stripDriverPrefix(mPuid), mInstructionParameter, mConnectionParameter);
    }

    @Override
    public void notifyDriverExecuteTask(DriverTaskEnum taskEnum) {
        if (DriverTaskEnum.EXIT_BITMAP == taskEnum) {
            // An active scheduler means a retry loop is already running, so a repeated EXIT_BITMAP
            // does not start a second one.
            if (!CommonUtils.isThreadPoolActive(scheduler)) {
                scheduler = new ScheduledThreadPoolExecutor(1, new CustomThreadFactory("DriverTransmitterExecutor"), new ThreadPoolExecutor.DiscardOldestPolicy());
                scheduler.scheduleWithFixedDelay(new SafeRunnable() {
                    @Override
                    public void doRun() {
                        try {
                            // The cast relies on mTransmitter being the CommTransmitter that
                            // getTransmitter() creates.
                            if (((CommTransmitter) mTransmitter).exitBitmapMode()) {
                                scheduler.shutdownNow();
                            }
                        } catch (Exception e) {
                            // A failed attempt is only logged, and the loop tries again after the
                            // next delay.
                            mLogger.error("退出图片模式失败");
                        }
                        // An OK driver status ends the loop even when leaving bitmap mode has not
                        // succeeded.
                        if (DriverStatus.OK == mStatus) {
                            scheduler.shutdownNow();
                        }
                    }
                }, 0L, mConnectionParameter.getMonitorInterval(), TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void notifyDriverStatus(DriverStatus status) {
        mLogger.info("notifyDriverStatus()-> {}", status);
        super.notifyDriverStatus(status);
        // An OK status from the monitor also ends a running bitmap-exit loop.
        if (status == DriverStatus.OK && CommonUtils.isThreadPoolActive(scheduler)) {
            scheduler.shutdownNow();
        }
    }

    @Override
    public void release() {
        if (CommonUtils.isThreadPoolActive(scheduler)) {
            // The loop is stopped before the base release, so it cannot call the transmitter after
            // release.
            scheduler.shutdownNow();
        }
        super.release();
    }


}
