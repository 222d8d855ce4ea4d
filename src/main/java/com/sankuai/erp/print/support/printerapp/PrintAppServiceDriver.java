/*
 * Builds a driver for printers reached through the print app by giving the framework its parts.
 * These are a builder with the default processor chain, a PrintAppServiceChannel for the puid,
 * brand, model and type, a PrintAppTransmitter, and a ChannelMonitor driven by the connection
 * parameter's monitor interval. The constructor sets the monitor and transmit intervals, and a
 * NOT_EXIST status makes the driver call connect again.
 */
package com.sankuai.erp.print.support.printerapp;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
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

public class PrintAppServiceDriver extends AbstractDriver<CommonJobBuilder> {
    private static final Logger LOGGER = LoggerFactory.getLogger("PrintAppServiceDriver");

    public PrintAppServiceDriver(final String uuid,
                                 final DriverParams params,
                                 final DriverParameter parameter,
                                 DriverType type,
                                 final DriverInstructionSet instructionSet) {
        // The type argument is ignored, so the driver always registers as PRINTER_APP_DRIVER. The
        // two intervals are set only when a connection parameter exists.
        super(uuid, params, parameter, DriverType.PRINTER_APP_DRIVER, instructionSet);
        if (parameter.getConnectionParameter() != null) {
            final ConnectionParameter connectionParameter = parameter.getConnectionParameter();
            connectionParameter.setMonitorInterval(500);
            connectionParameter.setTransmitJobInterval(1);
        }
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(mDriverRecords,
                ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet));
    }

    @Override
    protected Channel getChannel() {
        return new PrintAppServiceChannel(mPuid, mBrand, mModel, mType);
    }

    @Override
    protected Transmitter getTransmitter() {
        return new PrintAppTransmitter(mPuid, mDriverRecords, mParameter,
                mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    protected Monitor getMonitor() {
        return new ChannelMonitor(mChannel,
                this, mConnectionParameter.getMonitorInterval());
    }

    @Override
    public void notifyDriverStatus(DriverStatus driverStatus) {
        super.notifyDriverStatus(driverStatus);
        // NOT_EXIST is also what PrintAppManager.queryPrinterStatus returns when the service query
        // fails, so connect runs again after losing either the printer or the service.
        if (DriverStatus.NOT_EXIST == driverStatus) {
            connect();
        }
    }

    @Override
    public Diagnosticable getDiagnosticable() {
        // A new diagnosis object on each call, bound to this driver.
        return new PrintAppServiceDiagnosis(this);
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
