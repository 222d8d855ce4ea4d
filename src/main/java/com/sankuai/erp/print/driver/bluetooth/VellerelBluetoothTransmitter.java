/*
 * BluetoothTransmitter variant that sends a line-spacing command before each rendered body: zero
 * spacing for bitmaps and the default spacing for text. The command goes through onBytesReady, so
 * it is written with transmit() and counted in the job's transferred size. Success and failure
 * handling match the parent, except that no fishing-time sleep follows DONE. Cash-box jobs use the
 * parent's onOpenCashBox unchanged.
 */
package com.sankuai.erp.print.driver.bluetooth;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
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
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class VellerelBluetoothTransmitter extends BluetoothTransmitter {
    private static final Logger logger = LoggerFactory.getLogger("VellerelBluetoothTransmitter");

    public VellerelBluetoothTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter,
                                     JobQueue queue, CommonJobBuilder builder, Channel channel,
                                     Notifier notifier, DriverConfigWrapper driverConfigWrapper) {
        super(puid, driverRecords, parameter, queue, builder, channel, notifier, driverConfigWrapper);
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper job) {
        if (!(this.channel instanceof BluetoothChannel)) {
            return false;
        }

        final BluetoothChannel bluetoothChannel = (BluetoothChannel) this.channel;

        // A new instruction set is created for each job and used only to build the spacing
        // commands.
        final CommonEscInstrutionSet escSet = new CommonEscInstrutionSet();

        try {
            jobBuilder.build(job, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    bluetoothChannel.transmit(bytes);
                    PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), bytes.length);
                }

                @Override
                public void onBuildSuccess(byte[] content, ReceiptRenderType receiptRenderType) throws Exception {
                    // Spacing is set before the body is written, so it applies to the chunks that
                    // follow.
                    onBytesReady(receiptRenderType.isBitmap() ? escSet.setLineSpacing(0) : escSet.setDefaultLineSpacing());
                    // The slice size and pause use the same bitmap flag that chose the spacing.
                    bluetoothChannel.writeInChunks(content, getBufferSize(receiptRenderType.isBitmap()), calculateInterval(content.length, receiptRenderType.isBitmap()));
                    PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), content.length);
                }
            });
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(job.getPuid(), job.getJobId(), true);
            notifier.notifyJobStatus(job.getJobId(), JobStatus.DONE);
            // Returns right after DONE; no fishing-time pause is applied in this variant.
            return true;
        } catch (Exception e) {
            VellerelBluetoothTransmitter.logger.error("onTransmit() exception", e);
            PrinterModuleMDCHelper.recordJobException(job, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(job.getPuid(), job.getJobId(), false);
            notifier.notifyJobStatus(job.getJobId(), JobStatus.TIMEOUT);
            return false;
        }
    }

}
