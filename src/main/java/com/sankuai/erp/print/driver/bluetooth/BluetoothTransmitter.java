/*
 * Sends one print job over a BluetoothChannel. The job builder streams command bytes to transmit()
 * and passes the rendered body to writeInChunks(), whose slice size and pause come from
 * getBufferSize and calculateInterval for bitmap or text content. Each sent byte count is added to
 * the job's MDC record. On success the transfer is reported, the job is marked DONE and the call
 * may sleep for the job's fishing time. Any exception marks the job TIMEOUT and reports a failed
 * transfer.
 */
package com.sankuai.erp.print.driver.bluetooth;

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
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class BluetoothTransmitter extends AbstractTransmitter<CommonJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger("BluetoothTransmitter");

    public BluetoothTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter,
                                JobQueue queue, CommonJobBuilder builder, Channel channel,
                                Notifier notifier, DriverConfigWrapper driverConfigWrapper) {
        super(puid, driverRecords, parameter, queue, builder, channel, notifier, driverConfigWrapper);
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper job) {
        // This transmitter can only write to a BluetoothChannel, so any other channel type
        // declines the job with false.
        if (!(this.channel instanceof BluetoothChannel)) {
            return false;
        }

        final BluetoothChannel bluetoothChannel = (BluetoothChannel) this.channel;

        try {
            jobBuilder.build(job, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    bluetoothChannel.transmit(bytes);
                    PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), bytes.length);
                }

                @Override
                public void onBuildSuccess(byte[] content, ReceiptRenderType type) throws Exception {
                    // The slice size depends on whether the body is a bitmap; the pause depends on
                    // that flag and on the body length.
                    bluetoothChannel.writeInChunks(content, getBufferSize(type.isBitmap()), calculateInterval(content.length, type.isBitmap()));
                    PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), content.length);
                }
            });
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(job.getPuid(), job.getJobId(), true);
            notifier.notifyJobStatus(job.getJobId(), JobStatus.DONE);
            // Sleeps only for a positive fishing time, after DONE has been sent, so this call
            // returns only after the pause.
            long fishingTime = job.printJob.getFishingTime();
            if (fishingTime > 0) {
                CommonUtils.quietSleep(fishingTime);
            }
            return true;
        } catch (Exception e) {
            // Every build or write failure ends as TIMEOUT, whatever its cause.
            BluetoothTransmitter.logger.error("onTransmit() exception", e);
            PrinterModuleMDCHelper.recordJobException(job, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(job.getPuid(), job.getJobId(), false);
            notifier.notifyJobStatus(job.getJobId(), JobStatus.TIMEOUT);
            return false;
        }

    }

    @Override
    protected void onOpenCashBox(final PrintJobWrapper job) {
        // Returns without any status notice when the channel is not Bluetooth.
        if (!(this.channel instanceof BluetoothChannel)) {
            return;
        }

        final BluetoothChannel bluetoothChannel = (BluetoothChannel) this.channel;

        try {
            jobBuilder.build(job, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    bluetoothChannel.transmit(bytes);
                }

                @Override
                public void onBuildSuccess(byte[] content, ReceiptRenderType type) throws Exception {
                    bluetoothChannel.writeInChunks(content, getBufferSize(type.isBitmap()), calculateInterval(content.length, type.isBitmap()));
                }
            });
            notifier.notifyJobStatus(job.getJobId(), JobStatus.DONE);
        } catch (Exception e) {
            BluetoothTransmitter.logger.error("onOpenCashBox() exception", e);
            notifier.notifyJobStatus(job.getJobId(), JobStatus.FAULT);
        }
    }
}
