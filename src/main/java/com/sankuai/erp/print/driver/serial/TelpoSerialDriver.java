/*
 * Puts together the Telpo serial printer driver from its parts. It uses a job builder with the
 * default processor chain, a TelpoSerialChannel for the puid, a synchronous monitor over that
 * channel, and a TelpoSerialTransmitter. The driver itself serves as that transmitter's notifier.
 * The transmitter and monitor use the fields the base class keeps for the channel, builder and
 * queue.
 */
package com.sankuai.erp.print.driver.serial;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.driver.network.SyncChannelMonitor;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class TelpoSerialDriver extends AbstractDriver<CommonJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger(TelpoSerialDriver.class.getSimpleName());

    public TelpoSerialDriver(String puid, DriverParams driverParams, DriverParameter parameter, DriverType driverType, DriverInstructionSet driverInstructionSet) {
        super(puid, driverParams, parameter, driverType, driverInstructionSet);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(this.mDriverRecords, ProcessorHandler.buildDefaultProcessorChain(this.mDriverInstructionSet));
    }

    @Override
    protected Channel getChannel() {
        return new TelpoSerialChannel(this.mPuid);
    }

    @Override
    public Diagnosticable getDiagnosticable() {
        return new SerialDiagnosis(this);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor getMonitor() {
        // Wraps the channel in a monitor created with the driver as its owner and a value of 3000.
        return new SyncChannelMonitor(this.mChannel, this, 3000);
    }

    @Override
    protected Transmitter getTransmitter() {
        // Passes this driver as the Notifier, so job status updates return to the driver.
        return new TelpoSerialTransmitter(this.mPuid, this.mDriverRecords, this.mParameter, this.mQueue, this.mBuilder, this.mChannel, this, this.mDriverConfigWrapper);
    }
}
