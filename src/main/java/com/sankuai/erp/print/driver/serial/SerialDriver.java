/*
 * Serial-port printer driver that supplies AbstractDriver with its parts. These are a new
 * CommonSerialChannel for its puid, a ChannelMonitor over the base's channel with 3 * 1000 as its
 * third argument, and a SerialTransmitter wired to the base's queue, builder, channel and ESC
 * instruction set. getDiagnosticable returns a SerialDiagnosis of this driver.
 */
package com.sankuai.erp.print.driver.serial;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.ChannelMonitor;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class SerialDriver extends AbstractDriver<CommonJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger("SerialDriver");

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(mDriverRecords,
                ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet));
    }

    public SerialDriver(String puid, DriverParams driverParams,
                        DriverParameter parameter, DriverType driverType,
                        final DriverInstructionSet instructionSet) {
        super(puid, driverParams, parameter, driverType, instructionSet);
    }

    @Override
    public Channel getChannel() {
        // Each call builds a new channel, which reads the serial settings for mPuid from
        // SerialService when it is constructed. SerialService.loadSerialDevice must therefore have
        // run first, or the channel falls back to its defaults.
        return new CommonSerialChannel(mPuid);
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
    public Monitor getMonitor() {
        return new ChannelMonitor(mChannel, this, 3 * 1000);
    }

    @Override
    protected Transmitter getTransmitter() {
        // Receives the same mChannel field that getMonitor passes to the monitor, plus the base's
        // queue, builder and driver config wrapper.
        return new SerialTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this,
                mDriverInstructionSet.getEscInstructionSet(), mDriverConfigWrapper);
    }
}
