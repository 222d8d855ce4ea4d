/*
 * Sends built print jobs and cash-drawer commands over an AndroidUsbChannel. Both paths hand the
 * job to the CommonJobBuilder, whose callbacks write each produced byte block to the channel.
 * Rendered output is written with flow control, sized by getBufferSize and paced by
 * calculateInterval according to whether it is a bitmap, while ready bytes go out in one timed
 * write. The job status is sent only after build returns, so DONE means every write returned
 * without throwing. Print jobs also feed data sizes and outcomes to the monitoring helpers, which
 * the cash-box path does not.
 */
package com.sankuai.erp.print.v2;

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
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * USB打印数据发送类
 *
 */
public class AndroidUsbTransmitter extends AbstractTransmitter<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("AndroidUsbTransmitter");

    public AndroidUsbTransmitter(String puid, DriverRecords mDriverRecords, DriverParameter mParameter, JobQueue mQueue, CommonJobBuilder jobBuilder, Channel channel, Notifier notifier, DriverConfigWrapper driverConfigWrapper) {
        super(puid, mDriverRecords, mParameter, mQueue, jobBuilder, channel, notifier, driverConfigWrapper);
    }

    @Override
    protected void onOpenCashBox(PrintJobWrapper jobWrapper) {
        // With any other channel type the cash-box job is dropped without a status notification.
        if (!(channel instanceof AndroidUsbChannel)) {
            return;
        }
        try {
            final AndroidUsbChannel usbChannel = (AndroidUsbChannel) channel;
            jobBuilder.build(jobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBuildSuccess(byte[] data, ReceiptRenderType renderType) throws Exception {
                    // The chunk size depends on the render type, and the pause between chunks is
                    // computed from the data length and render type.
                    usbChannel.transmitWithFlowControl6(data, getBufferSize(renderType.isBitmap()), connectionParameter.getConnectTimeout(), calculateInterval(data.length, renderType.isBitmap()));
                }

                @Override
                public void onBytesReady(byte[] data) throws Exception {
                    usbChannel.transmit7(data, connectionParameter.getConnectTimeout());
                }
            });

            // Reached only when build and every write returned normally; any exception turns the
            // job into FAULT instead.
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.DONE);
        } catch (Exception e) {
            logger.error("onOpenCashBox() exception", e);
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.FAULT);
        }
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper jobWrapper) {

        // Returning false here sends no status and no monitor report, unlike the failures caught
        // below.
        if (!(channel instanceof AndroidUsbChannel)) {
            return false;
        }

        try {
            final AndroidUsbChannel usbChannel = (AndroidUsbChannel) channel;
            jobBuilder.build(jobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                // Sizes are recorded only after the write returns, so a failed write leaves no
                // size entry for that block.
                @Override
                public void onBytesReady(byte[] data) throws Exception {
                    //channel write
                    usbChannel.transmit7(data, connectionParameter.getConnectTimeout());
                    //mdc add jobid, byte[]length
                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), data.length);
                }

                @Override
                public void onBuildSuccess(byte[] data, ReceiptRenderType renderType) throws Exception {
                    //channel write
                    usbChannel.transmitWithFlowControl6(data, getBufferSize(renderType.isBitmap()), connectionParameter.getConnectTimeout(), calculateInterval(data.length, renderType.isBitmap()));
                    //mdc add jobId ,byte[]length
                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), data.length);
                }
            });
            //mdc send success
            PrinterMonitorReporter
                    .getInstance()
                    .reportPrinterJobTransfer(jobWrapper.getPuid(), jobWrapper.getJobId(), true);
            // Success is reported to monitoring before the job status, and true tells the caller
            // the job was sent.
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.DONE);
            return true;
        } catch (JobBuildException e) {
            logger.error("onTransmit() JobBuildException", e);
            PrinterModuleMDCHelper.recordJobException(jobWrapper, e);
            PrinterMonitorReporter
                    .getInstance()
                    .reportPrinterJobTransferWithDesc(jobWrapper.getPuid(), jobWrapper.getJobId(), false, JobAlarmMsg.formatAlarmMessage("任务构建报错 ", e));
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.FAULT);
            return false;
        } catch (TransmitterException e) {
            //发送数据出错
            logger.error("onTransmit() TransmitterException", e);
            PrinterModuleMDCHelper.recordJobException(jobWrapper, e);
            // Write failures are reported without a description, unlike the build-error and
            // unknown-error branches.
            PrinterMonitorReporter
                    .getInstance()
                    .reportPrinterJobTransfer(jobWrapper.getPuid(), jobWrapper.getJobId(), false);
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.FAULT);
            return false;
        } catch (Exception e) {
            logger.error("onTransmit() exception", e);
            PrinterModuleMDCHelper.recordJobException(jobWrapper, e);
            PrinterMonitorReporter
                    .getInstance()
                    .reportPrinterJobTransferWithDesc(jobWrapper.getPuid(), jobWrapper.getJobId(), false, JobAlarmMsg.formatAlarmMessage("未知报错 ", e));
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.FAULT);
            return false;
        }
    }
}
