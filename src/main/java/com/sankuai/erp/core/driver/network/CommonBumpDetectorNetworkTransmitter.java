/*
 * Checks status and waits for print feedback for bump-type printers over a network channel.
 * checkPrinterStatus first reads the PRINTER_STATUS byte; if bits 4, 6 and 7 are all clear it
 * returns OK, otherwise checkDetectorError queries the other detector instructions to find the
 * cause. queryFeedback3 polls with the inherited noData command until isFeedbackReady accepts a
 * reply. Polling is bounded by the connection's feedback timeout, except while replies satisfy
 * isBumpReady. The puid, noData and connectionParameter fields come from
 * DetectorNetworkTransmitter.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 基于命令侧翻/非侧翻的传送器
 */
public class CommonBumpDetectorNetworkTransmitter extends DetectorNetworkTransmitter {

    private static final Logger logger = LoggerFactory.getLogger("CommonBumpDetectorNetworkTransmitter");

    @Override
    public DriverStatus checkPrinterStatus(final NetworkChannel channel, int retry) throws Exception {
        final byte[] receive = new byte[1];
        if (channel.transmitAndRead(CommonEscInstrutionSet.DetectorInstructions.PRINTER_STATUS.command, receive) <= 0) {
            logger.warn("detectorDriver error -> receive size <= 0");
            return DriverStatus.DISCONNECT;
        }
        if (!(ByteUtil.isBitOne(receive[0], 4) ||
                ByteUtil.isBitOne(receive[0], 6) ||
                ByteUtil.isBitOne(receive[0], 7))) {
            return DriverStatus.OK;
        }

        logger.debug("detectorDriver error -> receive: {}", ByteUtil.toSpacedHex(receive));

        // checkDetectorError is reached only after the status byte has flagged a problem.
        return checkDetectorError(channel, retry);
    }

    @Override
    public boolean queryFeedback3(NetworkChannel channel, int retry) throws Exception {
        final long now = TimeUtils.nowMillis();
        boolean needBlock = false;
        // isBumpReady 成立时继续查询，不受超时限制
        while (needBlock || TimeUtils.nowMillis() - now <= connectionParameter.getQueryFeedBackTimeout()) {
            final byte[] receive = new byte[1];
            // Sends the noData command and reads a single status byte back.
            final int size = channel.transmitAndRead(noData, receive);

            logger.info("{}: sendPrintFeedback(), feedback: {}", puid, ByteUtil.toSpacedHex(noData));

            // A missing reply returns false immediately, without polling again.
            if (size <= 0) {
                return false;
            }

            // isFeedbackReady is checked first, so a byte that also satisfies isBumpReady still
            // counts as feedback and returns true.
            if (isFeedbackReady(receive[0])) {
                return true;
            }

            needBlock = isBumpReady(receive[0]);
        }

        logger.warn("{}: queryFeedback() 读取状态超时", puid);
        return false;
    }

    /**
     * True only when bits 2 and 5 are set and bits 1 and 8 are clear.
     */
    private boolean isBumpReady(byte status) {
        return !ByteUtil.isBitOne(status, 1) &&
                ByteUtil.isBitOne(status, 2) &&
                ByteUtil.isBitOne(status, 5) &&
                !ByteUtil.isBitOne(status, 8);
    }

    DriverStatus checkDetectorError(final NetworkChannel channel, int retry) throws Exception {
        for (final CommonEscInstrutionSet.DetectorInstructions item : CommonEscInstrutionSet.DetectorInstructions.values()) {
            // PRINTER_STATUS is skipped because checkPrinterStatus has already read and evaluated
            // it.
            if (CommonEscInstrutionSet.DetectorInstructions.PRINTER_STATUS == item) {
                continue;
            }

            final byte[] receive = new byte[1];
            final int size = channel.transmitAndRead(item.command, receive);
            if (size <= 0) {
                logger.warn("detectorDriverError error -> receive size <= 0");
                return DriverStatus.DISCONNECT;
            }
            logger.debug("detectorDriverError error -> receive: {}", ByteUtil.toSpacedHex(receive));
            // The first bit matched in enum order returns; for example, a fault byte with bits 4
            // and 6 set gives CUT_ERROR.
            switch (item) {
                case PRINTER_OFFLINE:
                    if (ByteUtil.isBitOne(receive[0], 3)) {
                        return DriverStatus.OPEN_BOX;
                    }
                    if (ByteUtil.isBitOne(receive[0], 6)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    if (ByteUtil.isBitOne(receive[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    break;

                case PRINTER_FAULT:
                    if (ByteUtil.isBitOne(receive[0], 3)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    if (ByteUtil.isBitOne(receive[0], 4)) {
                        return DriverStatus.CUT_ERROR;
                    }
                    if (ByteUtil.isBitOne(receive[0], 6)) {
                        return DriverStatus.FATAL_ERROR;
                    }

                    if (ByteUtil.isBitOne(receive[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }

                    break;
                case PRINTER_PAPER:
                    if (ByteUtil.isBitOne(receive[0], 6) &&
                            ByteUtil.isBitOne(receive[0], 7)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    break;
                default:
                    // Any instruction without its own case ends the check as DISCONNECT without
                    // querying the rest.
                    return DriverStatus.DISCONNECT;
            }
        }
        // If no remaining reply sets a checked bit, the result is still DISCONNECT, never OK.
        return DriverStatus.DISCONNECT;
    }

    /**
     * Public constructor, used by CommonBumpNetworkDriver and by the BTP_M300 subclass through
     * super.
     */
    public CommonBumpDetectorNetworkTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter, JobQueue jobQueue, CommonJobBuilder builder, Channel channel, Notifier notifier, DriverConfigWrapper driverConfig) {
        super(puid, driverRecords, parameter, jobQueue, builder, channel, notifier, driverConfig);
    }


}
