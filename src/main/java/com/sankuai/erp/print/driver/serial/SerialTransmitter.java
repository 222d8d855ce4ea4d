/*
 * Sends print jobs and cash-drawer jobs over a CommonSerialChannel as the job builder produces
 * them, and reports each job's outcome to the notifier and the monitoring reporter. Both entry
 * points hand the builder a listener that writes each byte block straight to the channel, so data
 * reaches the port while the job is still being built. A job counts as DONE only after build()
 * returns without throwing. Any exception marks it FAULT.
 */
package com.sankuai.erp.print.driver.serial;

import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.AbstractTransmitter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.exception.JobBuildException;
import com.sankuai.erp.core.monitor.JobAlarmMsg;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;

/**
 * Transmitter for serial printers; the ESC instruction set decides whether cash-drawer jobs are
 * carried out at all.
 */
public class SerialTransmitter extends AbstractTransmitter<CommonJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger(SerialTransmitter.class.getSimpleName());
    private final EscInstructionSet instructionSet;

    public SerialTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter, JobQueue queue, CommonJobBuilder builder, Channel channel, Notifier notifier, EscInstructionSet instructionSet, DriverConfigWrapper driverConfigWrapper) {
        super(puid, driverRecords, parameter, queue, builder, channel, notifier, driverConfigWrapper);
        this.instructionSet = instructionSet;
    }

    /**
     * Skips the job without any status notification when the instruction set is not dithering or
     * the channel is not a CommonSerialChannel, so callers may wait on a job that never reports.
     * Otherwise it streams the built bytes and the final tail to the port, then reports DONE, or
     * FAULT if building or writing throws.
     */
    @Override
    protected void onOpenCashBox(final PrintJobWrapper wrapper) {
        if (!this.instructionSet.isDither()) {
            logger.warn("onOpenCashBox() is not support", new Object[0]);
            return;
        }
        if (!(this.channel instanceof CommonSerialChannel)) {
            return;
        }
        final CommonSerialChannel sc = (CommonSerialChannel) this.channel;
        try {
            this.jobBuilder.build(wrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    sc.transmit(bytes);
                }

                @Override
                public void onBuildSuccess(byte[] tail, ReceiptRenderType renderType) throws Exception {
                    sc.transmit(tail);
                }
            });
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.DONE);
        } catch (Exception e) {
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.FAULT);
            logger.exception("onOpenCashBox() exception", e);
        }
    }

    /**
     * Returns false without notifying when the channel is of another type. Each block written adds
     * its length to the job's transmitted size, so a failed job still records how far it got. The
     * specific catches come before the general one because each failure type is reported
     * differently. Build failures and unknown errors go to the transfer report with a description,
     * while transmitter and I/O failures go to the job feedback report. Every failure path records
     * the exception, notifies FAULT and returns false.
     */
    @Override
    protected boolean onTransmit(final PrintJobWrapper wrapper) {
        if (!(this.channel instanceof CommonSerialChannel)) {
            return false;
        }
        final CommonSerialChannel sc = (CommonSerialChannel) this.channel;
        try {
            this.jobBuilder.build(wrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    sc.transmit(bytes);
                    PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), bytes.length);
                }

                @Override
                public void onBuildSuccess(byte[] tmp, ReceiptRenderType renderType) throws Exception {
                    sc.transmit(tmp);
                    PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), tmp.length);
                }
            });
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(wrapper.getPuid(), wrapper.getJobId(), true);
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.DONE);
            return true;
        } catch (JobBuildException e) {
            logger.exception("onTransmit() JobBuildException", e);
            PrinterModuleMDCHelper.recordJobException(wrapper, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(wrapper.getPuid(), wrapper.getJobId(), false, JobAlarmMsg.formatAlarmMessage("任务构建报错 ", e));
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.FAULT);
            return false;
        } catch (TransmitterException | IOException ex) {
            logger.exception("onTransmit() TransmitterException", ex);
            PrinterModuleMDCHelper.recordJobException(wrapper, ex);
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(wrapper.getPuid(), wrapper.getJobId(), false);
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.FAULT);
            return false;
        } catch (Exception e2) {
            logger.exception("onTransmit() exception", e2);
            PrinterModuleMDCHelper.recordJobException(wrapper, e2);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(wrapper.getPuid(), wrapper.getJobId(), false, JobAlarmMsg.formatAlarmMessage("未知报错 ", e2));
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.FAULT);
            return false;
        }
    }
}
