/*
 * Builds a driver whose channel, monitor and transmitter all go through SedService. The monitor
 * does no polling: start() registers a status listener with SedService and release() removes it.
 * Each status change is forwarded to the driver, and DISCONNECT also triggers a reconnect. Jobs
 * are built by the default processor chain for the driver's instruction set and sent by an
 * asynchronous transmitter over SedChannel.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 实现逻辑详见 {@link SedService}
 */
public class SedDriver extends AbstractDriver<CommonJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger("SedDriver");

    public SedDriver(String puid, DriverParams driverParams, DriverParameter driverParameter,
                     DriverType driverType, DriverInstructionSet driverInstructionSet) {
        super(puid, driverParams, driverParameter, driverType, driverInstructionSet);
    }

    @Override
    protected Channel getChannel() {
        return new SedChannel();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor getMonitor() {
        return new Monitor() {

            // Kept in a field so that release() removes the same instance that start() added.
            final SedService.OnPrinterStatusListener statusListener = new SedService.OnPrinterStatusListener() {
                @Override
                public void onStatusChanged(DriverStatus status) {
                    notifyDriverStatus(status);
                    // The status is notified before connect() is called, so observers get
                    // DISCONNECT first. connect() then runs on whichever thread SedService uses to
                    // deliver the status.
                    if (DriverStatus.DISCONNECT == status) {
                        connect();
                    }
                }
            };

            @Override
            public void release() {
                SedService.removeListener(statusListener);
            }

            @Override
            public void start() {
                SedService.addListener(statusListener);
            }
        };
    }

    @Override
    protected Transmitter getTransmitter() {
        return new AsyncTransmitter<>(
                mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(
                mDriverRecords,
                ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet)
        );
    }
}
