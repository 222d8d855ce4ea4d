/*
 * Builds and wires the driver for this printer family: a channel, a transmitter, a read monitor
 * and a job builder with print-type-specific plugins. createDriver is the public entry point. It
 * chooses a bump or ESC instruction set from the print type, copies the caller's settings into it,
 * forces a few of them, and fixes the job interval before calling the private constructor. The
 * factory methods then create each component from the same puid, parameters and instruction set,
 * and configure sends serial settings to both the channel and the transmitter.
 */
package com.sankuai.erp.core.driver.comV2.wq;

import com.sankuai.erp.core.AbstractDriverV2;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.IComPrinter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.plugin.TzxEscCodeAndBitmapSplitPlugin;
import com.sankuai.erp.core.utils.HornUtil;
import com.sankuai.peripheral.config.TzxConfigFile;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class CommTzxDriverV2 extends AbstractDriverV2<CommonJobBuilder, CommTzxChannelV2, CommTzxTransmitterV2, Monitor> implements IComPrinter {

    private TzxDumpRemoveBitmapPlugin dumpRemoveBitmapPlugin;

    /**
     * Copies every listed setting field by field, so a setting left out here falls back to the
     * target's own default.
     */
    private static void copyInstructionSet(InstructionSet source, InstructionSet target) {
        target.setTimeout(source.getTimeout());
        target.setMaxSize(source.getMaxSize());
        target.setRetryCount(source.getRetryCount());
        target.setCopies(source.getCopies());
        target.setAutoCut(source.isAutoCut());
        target.setAutoFeed(source.isAutoFeed());
        target.setDpi(source.getDpi());
        target.setPrintDensity(source.getPrintDensity());
        target.setTrimBlank(source.isTrimBlank());
        target.setDither(source.isDither());
        target.setDebug(source.isDebug());
        target.setReversePrint(source.isReversePrint());
        target.setSpeed(source.getSpeed());
        target.setContrast(source.getContrast());
        target.setInvertColor(source.isInvertColor());
        target.setCompressed(source.isCompressed());
        target.setThreshold(source.threshold());
    }

    public static CommTzxDriverV2 createDriver(String puid, DriverParams driverParams, DriverParameter parameter) {
        // The config file is initialised before any instruction set is built.
        TzxConfigFile.instance.init();
        InstructionSet instructionSet;
        if (driverParams.getPrintType() == PrintType.ESC_BUMP) {
            instructionSet = new TzxBumpInstructionSet();
        } else {
            instructionSet = new TzxEscInstructionSet();
        }
        copyInstructionSet(driverParams.getInstructionSet(), instructionSet);
        // Reverse printing and blank trimming are always turned off, whatever the caller
        // requested.
        instructionSet.setReversePrint(false);
        instructionSet.setTrimBlank(false);
        driverParams.setInstructionSet(instructionSet);
        // Each driver built here uses a 1000 ms interval between job transmissions.
        parameter.getConnectionParameter().setTransmitJobInterval(1000);
        return new CommTzxDriverV2(puid, driverParams, parameter);
    }

    @Override
    public void configure(SerialDeviceParams cfg) {
        // The channel applies the settings to an open port or stores them for the next open; the
        // transmitter gets the same settings for its baud rate.
        channel.updateSerialParams(cfg);
        transmitter.setBaudRate(cfg);
    }

    @Override
    protected CommonJobBuilder createJobBuilder() {
        // Keeps the dump plugin in a field as well as registering it as a print plugin. The split
        // plugin holds the channel, so the channel must exist before the job builder is created.
        dumpRemoveBitmapPlugin = new TzxDumpRemoveBitmapPlugin(params.getPrintType());
        ConvertPluginSet convertPluginSet = new ConvertPluginSet<>();
        convertPluginSet.addPostCalculatePlugin(new TzxEscCodeAndBitmapSplitPlugin(channel)).addPrintPlugin(dumpRemoveBitmapPlugin);

        return new CommonJobBuilder(records,
                ProcessorHandler.buildProcessorForInstructionSet(params.getInstructionSet(), convertPluginSet
                        , new TzxEscInstructionControlConverter(params.getPrintType())));
    }

    private CommTzxDriverV2(String puid, DriverParams driverParams, DriverParameter parameter) {
        super(puid, driverParams, parameter);
    }

    public static boolean supportsMtdp(DriverBrand driverBrand, ExtraParam extraParam) {
        // extraParam is not consulted; the result depends only on the brand and the remote switch.
        return driverBrand == DriverBrand.MTDP && HornUtil.isTzxDriverEnabled();
    }

    @Override
    protected void disconnectOnJobFailure(final JobStatus jobStatus) {
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        return false;
    }

    @Override
    public Logger getLogger() {
        return LoggerFactory.getLogger("CommTzxDriverV2");
    }

    @Override
    protected Monitor createMonitor() {
        // The monitor polls this driver's channel at the configured interval, which lets the
        // channel's read-abort check in monitor run.
        return new ReadChannelMonitor(channel, this, parameter.getConnectionParameter().getMonitorInterval());
    }

    @Override
    protected CommTzxChannelV2 createChannel() {
        return new CommTzxChannelV2(puid, parameter.getFlowControlParameter(),
                configWrapper, parameter.getConnectionParameter(), params.getPrintType(), params.getInstructionSet());
    }

    @Override
    protected CommTzxTransmitterV2 createTransmitter() {
        return new CommTzxTransmitterV2(puid, records, parameter, jobBuilder, channel, params.getInstructionSet(), this, configWrapper, controller, params.getPrintType());
    }
}
