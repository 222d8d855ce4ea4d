/*
 * Network transmitter for profession printers that checks printer status around each print job.
 * onTransmit opens the channel and asks it for a status; unless that status is OK, it waits
 * detectorDelay, reports the status and the job status it maps to, and gives up. Otherwise it
 * builds and sends the job with a fixed package interval, waits settleDelay, checks status again
 * with one retry, and reports TIMEOUT if the printer is still not OK. Only then does it send a
 * font-style reset and report DONE. An exception gives TIMEOUT once sending has finished and FAULT
 * before that, and the connection is closed in finally.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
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
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class ProfessionNetworkTransmitter extends NetworkTransmitter {

    private static final Logger logger = LoggerFactory.getLogger("ProfessionNetworkTransmitter");

    /**
     * Both delays are milliseconds for CommonUtils.quietSleep: detectorDelay pauses after a failed
     * pre-send check, and settleDelay pauses before the post-send check.
     */
    public static final int detectorDelay = 3000;
    public static final int settleDelay = 1000;
    private final EscInstructionSet escInstructionSet;

    public ProfessionNetworkTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter,
                                        JobQueue queue, CommonJobBuilder builder, Channel channel,
                                        Notifier notifier, EscInstructionSet escInstructionSet,
                                        DriverConfigWrapper configWrapper) {
        super(puid, driverRecords, parameter, queue, builder, channel, notifier, configWrapper);
        this.escInstructionSet = escInstructionSet;
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper jobWrapper) {
        Channel channel = this.channel;
        if (!(channel instanceof NetworkChannel)) {
            return false;
        }

        final NetworkChannel networkChannel = (NetworkChannel) channel;
        int readTimeout = getReadTimeout(jobWrapper.isBitmap());
        // Turns true only after build returns, so an exception while bytes are still being sent
        // counts as FAULT, not TIMEOUT.
        boolean sendStarted = false;

        try {
            networkChannel.openSocket(connectionParameter.getConnectTimeout());
            networkChannel.setReadTimeout(readTimeout);

            // The pre-send check stops the job before any byte is sent when the status is not OK.
            DriverStatus driverStatus = networkChannel.checkDriverStatus();
            if (DriverStatus.OK != driverStatus) {
                logger.error("onTransmit() puid: {} detector jobId: {} failed, status: {}",
                        puid, jobWrapper.getJobId(), driverStatus.getStatus());
                // The pause comes before the notifications, so the failure is reported
                // detectorDelay later.
                CommonUtils.quietSleep(detectorDelay);
                notifier.notifyDriverStatus(driverStatus);
                // The job status is derived from the driver status by CommonUtils.toJobStatus.
                notifier.notifyJobStatus(jobWrapper.getJobId(), CommonUtils.toJobStatus(driverStatus));
                return false;
            }

            jobBuilder.build(jobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] data) throws Exception {
                    networkChannel.transmit(data);
                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), data.length);
                }

                @Override
                public void onBuildSuccess(byte[] builtBytes, ReceiptRenderType renderType) throws Exception {
                    // Unlike NetworkTransmitter, the pause between packages is the configured
                    // package interval for bitmap or text, not one calculated from the data
                    // length.
                    networkChannel.transmitWithFlowControl(builtBytes,
                            getBufferSize(renderType.isBitmap()),
                            renderType.isBitmap() ? bitmapParameter.getTransmitPackageInterval()
                                    : flowControlParameter.getTransmitPackageInterval());

                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), builtBytes.length);
                }
            });

            sendStarted = true;

            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(jobWrapper.getPuid(), jobWrapper.getJobId(), true);

            //下发完成后等待一秒再获取打印状态
            CommonUtils.quietSleep(settleDelay);
            driverStatus = networkChannel.checkDriverStatus();
            // One retry: two non-OK results in a row are needed to fail the job, and
            // isEqualNullSafe makes a null status count as not OK.
            if (!CommonUtils.isEqualNullSafe(driverStatus, DriverStatus.OK)) {
                driverStatus = networkChannel.checkDriverStatus();
            }

            if (!CommonUtils.isEqualNullSafe(driverStatus, DriverStatus.OK)) {
                // The bytes did go out, so this is TIMEOUT; the transfer report already sent as
                // success stays, and only the feedback report is false.
                notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.TIMEOUT);
                PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(jobWrapper.getPuid(), jobWrapper.getJobId(), false);
                return false;
            }
            // A failed reset is only logged, and the job still ends as DONE.
            try {
                //下发清除打印设定指令，避免串票。
                networkChannel.transmit(escInstructionSet.setFontStyle(false, false, false));
            } catch (Exception e) {
                logger.error("onTransmit() font clear exception", e);
            }

            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(jobWrapper.getPuid(), jobWrapper.getJobId(), true);
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.DONE);
        } catch (Exception e) {
            networkChannel.mErrorReason = ErrorReason.msgOf(e);
            PrinterModuleMDCHelper.recordJobException(jobWrapper, e);
            logger.error("onTransmit() ip -> {}, errorReason -> {}, exception", networkChannel.ip, networkChannel.mErrorReason, e);

            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(jobWrapper.getPuid(), jobWrapper.getJobId(), false);
            // Example: a failed connect or pre-send check gives FAULT, while an exception in the
            // status checks after sending gives TIMEOUT.
            notifier.notifyJobStatus(jobWrapper.getJobId(), sendStarted ? JobStatus.TIMEOUT : JobStatus.FAULT);
            return false;
        } finally {
            networkChannel.close();
        }
        return true;
    }
}
