/*
 * Sends print and cash-drawer jobs over a fresh NetworkChannel connection each time. Both paths
 * open the socket with the connect timeout, set a read timeout chosen by whether the job is a
 * bitmap, and then let jobBuilder build the job. Bytes handed to onBytesReady go out unchanged,
 * while the final bytes in onBuildSuccess go out in buffer-sized packages with pauses between
 * them. The connection is closed in finally on every path. onOpenCashBox reports only DONE or
 * FAULT; onTransmit also records sent byte counts, reports the transfer outcome, stores the error
 * reason on the channel and returns whether sending succeeded.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.ErrorReason;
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
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class NetworkTransmitter extends AbstractTransmitter<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("NetworkTransmitter");

    @Override
    protected void onOpenCashBox(final PrintJobWrapper jobWrapper) {
        // Reads the field once so the type check and the cast use the same object; any other
        // channel type makes this a no-op with no job status sent.
        Channel channel = this.channel;
        if (!(channel instanceof NetworkChannel)) {
            return;
        }

        final NetworkChannel networkChannel = (NetworkChannel) channel;

        try {
            networkChannel.openSocket(connectionParameter.getConnectTimeout());
            // Must follow openSocket, which creates the socket whose timeout is set here.
            networkChannel.setReadTimeout(getReadTimeout(jobWrapper.isBitmap()));

            this.jobBuilder.build(jobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] data) throws Exception {
                    networkChannel.transmit(data);
                }

                @Override
                public void onBuildSuccess(byte[] builtBytes, ReceiptRenderType renderType) throws Exception {
                    // Package size and pause come from the base class and depend on bitmap or text
                    // rendering; the pause also depends on the total length.
                    networkChannel.transmitWithFlowControl(builtBytes,
                            getBufferSize(renderType.isBitmap()),
                            calculateInterval(builtBytes.length, renderType.isBitmap()));
                }
            });

            // Reached only if build returned without throwing.
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.DONE);
        } catch (Exception e) {
            logger.error("onOpenCashBox() exception", e);
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.FAULT);
        } finally {
            networkChannel.close();
        }
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper jobWrapper) {
        Channel channel = this.channel;
        // Returns false with no status notification for non-network channels.
        if (!(channel instanceof NetworkChannel)) {
            return false;
        }

        final NetworkChannel networkChannel = (NetworkChannel) channel;

        try {
            networkChannel.openSocket(connectionParameter.getConnectTimeout());
            networkChannel.setReadTimeout(getReadTimeout(jobWrapper.isBitmap()));

            this.jobBuilder.build(jobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] data) throws Exception {
                    networkChannel.transmit(data);
                    // Both callbacks add to the same per-job total, so it counts every byte sent.
                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), data.length);
                }

                @Override
                public void onBuildSuccess(byte[] builtBytes, ReceiptRenderType renderType) throws Exception {
                    networkChannel.transmitWithFlowControl(builtBytes,
                            getBufferSize(renderType.isBitmap()),
                            calculateInterval(builtBytes.length, renderType.isBitmap()));
                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), builtBytes.length);
                }
            });

            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(jobWrapper.getPuid(), jobWrapper.getJobId(), true);
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.DONE);
        } catch (Exception e) {
            // Kept on the channel so the failure reason outlives this call.
            networkChannel.mErrorReason = ErrorReason.msgOf(e);
            PrinterModuleMDCHelper.recordJobException(jobWrapper, e);
            logger.error("onTransmit() ip -> {}, errorReason -> {}, exception", networkChannel.ip,
                    networkChannel.mErrorReason, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(jobWrapper.getPuid(), jobWrapper.getJobId(), false);
            // Any failure, including a failed connect before any byte is sent, is reported as
            // TIMEOUT.
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.TIMEOUT);
            return false;
        } finally {
            // Runs after both return paths, so the socket is closed whether or not the job
            // succeeded.
            networkChannel.close();
        }
        return true;
    }

    NetworkTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter,
                       JobQueue queue, CommonJobBuilder builder, Channel channel, Notifier notifier,
                       DriverConfigWrapper configWrapper) {
        super(puid, driverRecords, parameter, queue, builder, channel, notifier, configWrapper);
    }
}
