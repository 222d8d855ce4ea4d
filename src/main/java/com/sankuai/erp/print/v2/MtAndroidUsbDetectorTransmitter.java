/*
 * Sends a print job over the detector USB channel and counts it as done only after the printer
 * answers. onTransmit() first asks the channel for live status and stops with that status if it is
 * not OK. It then builds the job, streaming raw bytes and the final flow-controlled data through
 * the channel. Next it derives a read timeout from the job size and calls waitForFeedback() until
 * the printer returns a zero byte. Job results go to the notifier as DONE, TIMEOUT or FAULT, and
 * transfer and feedback outcomes go to the monitor reporter.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 美团打印机USB发送器，发送后等待打印机反馈
 */
public class MtAndroidUsbDetectorTransmitter extends AndroidUsbTransmitter {
    private static final Logger logger = LoggerFactory.getLogger("MtAndroidUsbDetectorTransmitter");

    /**
     * Supplies the code-page command that waitForFeedback() sends as its probe.
     */
    private final EscInstructionSet escInstructionSet;

    MtAndroidUsbDetectorTransmitter(String puid, DriverRecords driverRecords,
                                    DriverParameter driverParameter, JobQueue jobQueue,
                                    CommonJobBuilder builder, Channel channel,
                                    Notifier notifier, DriverConfigWrapper driverConfigWrapper,
                                    EscInstructionSet escInstructionSet) {
        super(puid, driverRecords, driverParameter, jobQueue, builder, channel, notifier, driverConfigWrapper);
        this.escInstructionSet = escInstructionSet;
    }

    /**
     * 实时状态读取
     */
    @Override
    protected boolean onTransmit(final PrintJobWrapper job) {
        // Any other channel type cannot be probed for feedback, so the job fails without any
        // status notification.
        if (!(channel instanceof MtAndroidUsbDetectorChannel)) {
            return false;
        }

        final MtAndroidUsbDetectorChannel detectorChannel = (MtAndroidUsbDetectorChannel) channel;
        // 等待反馈阶段的异常按超时处理，其余按失败处理
        boolean waitingFeedback = false;

        try {
            // A non-OK status is reported both as driver status and, mapped, as job status before
            // any data is sent.
            DriverStatus driverStatus = detectorChannel.detectStatus();
            if (DriverStatus.OK != driverStatus) {
                logger.error("onTransmit() puid: {} detector jobId: {} failed, status: {}", puid, job.getJobId(), driverStatus.getStatus());
                notifier.notifyDriverStatus(driverStatus);
                notifier.notifyJobStatus(job.getJobId(), CommonUtils.toJobStatus(driverStatus));
                return false;
            }

            // Returns the job size used below for the timeout. Exceptions thrown by either
            // callback propagate to the catch and are reported as FAULT, because waitingFeedback
            // is still false at this point.
            int jobSize = jobBuilder.build(job, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    detectorChannel.transmit7(bytes, connectionParameter.getConnectTimeout());
                    PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), bytes.length);
                }

                @Override
                public void onBuildSuccess(byte[] data, ReceiptRenderType receiptRenderType) throws Exception {
                    detectorChannel.transmitWithFlowControl6(data, getBufferSize(receiptRenderType.isBitmap()), connectionParameter.getConnectTimeout(),
                            calculateInterval(data.length, receiptRenderType.isBitmap()));
                    PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), data.length);
                }
            });

            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(job.getPuid(), job.getJobId(), true);
            // 超时时间
            int timeout = calcReadTimeout(jobSize, job.isRepeat(), job.isBitmap());
            // From here on, an exception means the printer did not answer, so the catch reports
            // TIMEOUT rather than FAULT.
            waitingFeedback = true;
            if (!waitForFeedback(detectorChannel, timeout)) {
                PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(job.getPuid(), job.getJobId(), false);
                notifier.notifyJobStatus(job.getJobId(), JobStatus.TIMEOUT);
                return false;
            }

            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(job.getPuid(), job.getJobId(), true);
            notifier.notifyJobStatus(job.getJobId(), JobStatus.DONE);

        } catch (Exception e) {
            logger.error("onTransmit() exception", e);
            PrinterModuleMDCHelper.recordJobException(job, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(job.getPuid(), job.getJobId(), false);
            notifier.notifyJobStatus(job.getJobId(), waitingFeedback ? JobStatus.TIMEOUT : JobStatus.FAULT);
            return false;
        }

        return true;
    }

    /**
     * 读取打印机指令回应
     */
    boolean waitForFeedback(MtAndroidUsbDetectorChannel detectorChannel, int millis) throws Exception {
        // The deadline is checked only before each read, and each read is given the full millis as
        // its timeout. The deadline therefore bounds when a new read may start rather than the
        // total time spent.
        long startTime = TimeUtils.nowMillis();
        do {
            if (TimeUtils.nowMillis() - startTime > millis) {
                logger.warn("{}: queryFeedback() 读取状态超时", puid);
                return false;
            }

            byte[] buffer = new byte[1];
            // Passes the code-page command and a one-byte buffer to readResponse.
            int readSize = detectorChannel.readResponse(escInstructionSet.setCodePage(), buffer, millis);
            logger.debug("{}: sendPrintFeedback(), feedback: {}", puid,
                    ByteUtil.toSpacedHex(escInstructionSet.setCodePage()));

            // No reply or a read error ends the wait at once as a failure, without retrying until
            // the deadline.
            if (readSize <= 0) {
                return false;
            }
            byte readByte = buffer[0];
            // A non-zero byte is ignored and the command is sent again, until a zero byte arrives
            // or the deadline passes.
            if (isFeedbackOk(readByte)) {
                break;
            }
        } while (true);

        return true;
    }

    /**
     * Zero is the only byte accepted as success.
     */
    boolean isFeedbackOk(byte b) {
        return 0 == b;
    }
}
