/*
 * Sends print and cash-box jobs over an MTPrtNetworkChannel and turns the outcome into a job
 * status. For a print job it first pads out any bitmap left unfinished by the previous job, drains
 * stale input, checks printer status, streams the built data with flow control, then waits for
 * printer feedback. A per-job NetworkTransmittingStatus collects states that the channel reports
 * through the listener registered in the constructor; a retry state such as MISS_PAPER turns an
 * otherwise finished job into TIMEOUT. The previous job's record is read before the next job
 * replaces it.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.bean.InnerDriverStatus;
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
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MTPrtNetworkTransmitter extends DetectorNetworkTransmitter {

    private static final Logger logger = LoggerFactory.getLogger("MTPrtNetworkTransmitter");

    /**
     * Same object as the channel handed to the superclass, kept with its concrete type for the
     * MTPrt-specific calls.
     */
    final MTPrtNetworkChannel channel;

    /**
     * Replaced at the start of every onTransmit; it is null until the first print job, and
     * listener updates arriving then are dropped.
     */
    NetworkTransmittingStatus transmittingStatus;

    MTPrtNetworkTransmitter(String puid, DriverRecords driverRecords, DriverParameter driverParameter, JobQueue queue, CommonJobBuilder builder, Channel channel, Notifier notifier, DriverConfigWrapper driverConfigWrapper) {
        super(puid, driverRecords, driverParameter, queue, builder, channel, notifier, driverConfigWrapper);
        this.channel = (MTPrtNetworkChannel) channel;
        this.channel.setPrintingStatusListener(new OnPrintingStatusListener() {
            @Override
            public void onPrintingStatusChanged(String puid, InnerDriverStatus driverStatus) {
                // The field is read once so the job's record cannot be swapped between the null
                // check and the update.
                NetworkTransmittingStatus transmittingStatus = MTPrtNetworkTransmitter.this.transmittingStatus;
                if (transmittingStatus == null) {
                    return;
                }
                transmittingStatus.updateStatus(driverStatus);
            }
        });
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * 退出图片模式
     *
     * @throws Exception 打印时异常
     */
    private void exitBitmapMode() throws Exception {
        logger.info("exitBitmapMode()-> puid:{} networkTransmittingStatus {}", puid, transmittingStatus);
        // Runs against the previous job's record, before onTransmit replaces it.
        NetworkTransmittingStatus networkTransmittingStatus = transmittingStatus;
        if (networkTransmittingStatus == null) {
            return;
        }
        if (!networkTransmittingStatus.needExitBitmapMode) {
            return;
        }

        // Example: a previous job that sent bitmap chunks of 3000 and 5000 bytes and then got no
        // feedback leaves needExitBitmapMode set and 5000 recorded, so 5000 zero bytes are sent
        // here. A job whose feedback arrived has cleared needExitBitmapMode, so nothing is sent.
        if (transmittingStatus.lastFailedMaxBitmapSize == 0) {
            return;
        }
        byte[] exitCommands = new byte[transmittingStatus.lastFailedMaxBitmapSize];
        Arrays.fill(exitCommands, (byte) 0x00);
        channel.transmit(exitCommands);
    }

    private void updateBitmapSize(int bitmapSize) {
        NetworkTransmittingStatus networkTransmittingStatus = transmittingStatus;
        if (networkTransmittingStatus == null) {
            return;
        }
        // The flag is raised even when the size is zero or negative; only a positive size can
        // raise the recorded maximum. Example: chunks of 1200 then 800 bytes leave 1200.
        networkTransmittingStatus.needExitBitmapMode = true;

        if (bitmapSize <= 0) {
            return;
        }
        if (bitmapSize > transmittingStatus.lastFailedMaxBitmapSize) {
            transmittingStatus.lastFailedMaxBitmapSize = bitmapSize;
        }
    }

    /**
     * 打印逻辑
     */
    @Override
    protected void onOpenCashBox(final PrintJobWrapper printJobWrapper) {
        if (channel == null) {
            return;
        }
        try {
            CommonUtils.isSocketUsable(channel.socket);
            channel.setReadTimeout(getReadTimeout(printJobWrapper.isBitmap()));
            // Cash-box jobs skip the status check and the feedback wait: the job is DONE as soon
            // as building and sending finish, and any exception makes it FAULT.
            jobBuilder.build(printJobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] passThroughBytes) throws Exception {
                    channel.transmit(passThroughBytes);
                }

                @Override
                public void onBuildSuccess(byte[] data, ReceiptRenderType renderType) throws Exception {
                    // The whole built data goes through flow control with the buffer size for its
                    // render type and no extra delay.
                    channel.transmitWithFlowControl(data, getBufferSize(renderType.isBitmap()), 0);
                }
            });
            notifier.notifyJobStatus(printJobWrapper.getJobId(), JobStatus.DONE);
        } catch (Exception e) {
            logger.exception("onOpenCashBox() exception", e);
            notifier.notifyJobStatus(printJobWrapper.getJobId(), JobStatus.FAULT);
        }
    }

    /**
     * 打印逻辑
     */
    @Override
    protected boolean onTransmit(final PrintJobWrapper printJobWrapper) {
        if (channel == null) {
            return false;
        }
        boolean transmitSucceed = false;
        // Bitmap jobs can use a different read timeout from text jobs; this one covers the status
        // check before any data is sent.
        int readTimeout = getReadTimeout(printJobWrapper.isBitmap());
        boolean isRetrieveTotalFeedbackStarted = false;
        try {
            // An unfinished bitmap from the previous job is closed with zero padding first.
            exitBitmapMode();
            transmittingStatus = new NetworkTransmittingStatus();

            // Draining comes first so leftover bytes from an earlier reply are not read as this
            // job's status; it leaves a 200 ms timeout, hence the reset on the next line.
            channel.drainInput();
            channel.setReadTimeout(readTimeout);
            DriverStatus driverStatus = checkPrinterStatus(channel, readTimeout);
            // A non-OK status stops the job before any data is sent: the driver status and the
            // matching job status are reported and false is returned.
            if (DriverStatus.OK != driverStatus) {
                //noinspection HardCodedStringLiteral
                logger.error("onTransmit() puid: {} detector jobId: {} failed, status: {}", puid, printJobWrapper.getJobId(), driverStatus.getStatus());
                notifier.notifyDriverStatus(driverStatus);
                notifier.notifyJobStatus(printJobWrapper.getJobId(), CommonUtils.toJobStatus(driverStatus));
                return transmitSucceed;
            }
            // Clears flags the listener may have set during the status check, so only states
            // reported while this job's data is sent and its feedback awaited count.
            transmittingStatus.needRetry = false;
            transmittingStatus.motorWorked = false;

            // build returns the byte count used to size the feedback timeout; pass-through bytes
            // go out raw, built data through flow control.
            int transmitDataSize = jobBuilder.build(printJobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] passThroughBytes) throws Exception {
                    channel.transmit(passThroughBytes);
                    PrinterModuleMDCHelper.addTransmitDataSize(printJobWrapper.getJobId(), passThroughBytes.length);
                }

                @Override
                public void onBuildSuccess(byte[] data, ReceiptRenderType renderType) throws Exception {
                    if (data == null) {
                        return;
                    }
                    // Bitmap chunks are recorded so that the next job can pad out this one if it
                    // does not finish.
                    if (renderType.isBitmap()) {
                        updateBitmapSize(data.length);
                    }
                    channel.transmitWithFlowControl(data, getBufferSize(renderType.isBitmap()), 0);
                    PrinterModuleMDCHelper.addTransmitDataSize(printJobWrapper.getJobId(), data.length);
                }


                @Override
                public void onBuildProgress(byte[] data, ReceiptRenderType renderType, int milliSeconds) throws Exception {
                    // A non-positive delay falls back to the plain success path; otherwise the
                    // chunk is sent as one block with the given delay.
                    if (milliSeconds <= 0) {
                        onBuildSuccess(data, renderType);
                        return;
                    }
                    if (renderType.isBitmap()) {
                        updateBitmapSize(data.length);
                    }
                    channel.transmitWithFlowControl(data, data.length, milliSeconds);
                    PrinterModuleMDCHelper.addTransmitDataSize(printJobWrapper.getJobId(), data.length);
                }
            });
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(printJobWrapper.getPuid(), printJobWrapper.getJobId(), true);
            // The feedback wait scales with the amount of data sent and with the repeat and bitmap
            // flags.
            int feedbackTimeout = calcReadTimeout(transmitDataSize, printJobWrapper.isRepeat(), printJobWrapper.isBitmap());
            channel.setReadTimeout(feedbackTimeout);
            // from here on a failure means the job may already be printing
            isRetrieveTotalFeedbackStarted = true;
            // Without feedback, needExitBitmapMode stays set, so the next job pads out any bitmap
            // first.
            if (!queryFeedback3(channel, feedbackTimeout)) {
                PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(printJobWrapper.getPuid(), printJobWrapper.getJobId(), false);
                notifier.notifyJobStatus(printJobWrapper.getJobId(), JobStatus.TIMEOUT);
                logger.trace("onTransmit（）puid: {} jobid: {} -> queryFeedback -> 打印中打印机状态: {}", puid, printJobWrapper.getJobId(), transmittingStatus);
                return transmitSucceed;
            }
            transmittingStatus.needExitBitmapMode = false;
            // A MISS_PAPER, OPEN_BOX or CUT_ERROR state reported during the job turns the feedback
            // into TIMEOUT; only DONE makes the method return true.
            boolean needRetry = transmittingStatus.needRetry;
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(printJobWrapper.getPuid(), printJobWrapper.getJobId(), !needRetry);
            JobStatus jobStatus = needRetry ? JobStatus.TIMEOUT : JobStatus.DONE;
            notifier.notifyJobStatus(printJobWrapper.getJobId(), jobStatus);
            transmitSucceed = JobStatus.DONE == jobStatus;
            logger.trace("onTransmit（）puid: {} jobid: {} -> 打印中打印机状态: {}", puid, printJobWrapper.getJobId(), transmittingStatus);
        } catch (Exception e) {
            // The error reason is stored on the channel; the job becomes TIMEOUT once the feedback
            // wait had started and FAULT before that.
            channel.mErrorReason = ErrorReason.msgOf(e);
            PrinterModuleMDCHelper.recordJobException(printJobWrapper, e);
            //noinspection HardCodedStringLiteral
            logger.error("onTransmit() ip -> {}, errorReason -> {}, exception -> {}", channel.ip, channel.mErrorReason, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(printJobWrapper.getPuid(), printJobWrapper.getJobId(), false);
            notifier.notifyJobStatus(printJobWrapper.getJobId(), isRetrieveTotalFeedbackStarted ? JobStatus.TIMEOUT : JobStatus.FAULT);
            logger.trace("onTransmit（）-> puid: {} jobid: {} 打印中打印机状态: {}", puid, printJobWrapper.getJobId(), transmittingStatus);
            return transmitSucceed;
        }
        return transmitSucceed;
    }

    /**
     * 打印状态保存
     */
    public static class NetworkTransmittingStatus {
        /**
         * States that mark a job for retry; updateStatus checks each reported state against this
         * set.
         */
        private static final Set<InnerDriverStatus> RETRY_STATUSES = new HashSet<>();

        static {
            RETRY_STATUSES.add(InnerDriverStatus.fromStatus(DriverStatus.MISS_PAPER));
            RETRY_STATUSES.add(InnerDriverStatus.fromStatus(DriverStatus.OPEN_BOX));
            RETRY_STATUSES.add(InnerDriverStatus.fromStatus(DriverStatus.CUT_ERROR));
        }

        /**
         * 需要重试的状态
         */
        public volatile boolean needRetry = false;

        /**
         * 马达开启
         */
        public volatile boolean motorWorked = false;

        /**
         * 字节数大小
         */
        public volatile int lastFailedMaxBitmapSize = 0;

        /**
         * 需要退出图片
         */
        public volatile boolean needExitBitmapMode = false;

        /**
         * Only ever sets flags to true and ignores null; flags are reset by creating a new record
         * or by the explicit assignments in onTransmit.
         */
        public void updateStatus(InnerDriverStatus driverStatus) {
            if (driverStatus != null && RETRY_STATUSES.contains(driverStatus)) {
                this.needRetry = true;
            }

            if (InnerDriverStatus.MOTO_WORKING == driverStatus) {
                this.motorWorked = true;
            }
        }

        @Override
        public String toString() {
            return "NetworkTransmittingStatus{" +
                    "needRetry=" + needRetry +
                    ", motorWorked=" + motorWorked +
                    ", lastFailedMaxBitmapSize=" + lastFailedMaxBitmapSize +
                    ", needExitBitmapMode=" + needExitBitmapMode +
                    '}';
        }
    }

    /**
     * Implemented in the transmitter's constructor and called from
     * MTPrtNetworkChannel.notifyPrintingStatus with each reported state.
     */
    public interface OnPrintingStatusListener {
        void onPrintingStatusChanged(String puid, InnerDriverStatus driverStatus);
    }
}
