/*
 * Defines a driver that builds print jobs with the shared CommonJobBuilder and the default
 * processor chain for its instruction set. It supplies no channel, logger, monitor or transmitter
 * of its own: each of those factory methods returns null to the AbstractDriver base.
 */
package com.sankuai.erp.print.driver.com;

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
import com.sankuai.print.log.Logger;

public class AndroidComDriver extends AbstractDriver<CommonJobBuilder> {

    @Override
    protected CommonJobBuilder getBuilder() {
        // A new builder is made on each call, pairing the driver records held by the base class
        // with a processor chain built from the same instruction set given to the constructor.
        return new CommonJobBuilder(mDriverRecords,
                ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet));
    }

    public AndroidComDriver(String puid, DriverParams driverParams,
                            DriverParameter parameter, DriverType driverType,
                            final DriverInstructionSet instructionSet) {
        super(puid, driverParams, parameter, driverType, instructionSet);
    }

    @Override
    protected Channel getChannel() {
        return null;
    }

    @Override
    public Logger getLogger() {
        return null;
    }

    @Override
    protected Monitor getMonitor() {
        return null;
    }

    @Override
    protected Transmitter getTransmitter() {
        return null;
    }
}
