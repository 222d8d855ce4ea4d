/*
 * Reports the state of a BTP_M300 bump printer over the network channel by sending each detector
 * instruction in enum order, reading a one-byte reply and mapping the first flagged bit it finds
 * to a DriverStatus. The result is OK only when every instruction gets a reply and none of the
 * checked bits is set. Unlike the parent class, the decision does not depend on the PRINTER_STATUS
 * reply alone: every instruction is queried in turn until one reports a problem. The class also
 * computes a read timeout that scales with the amount of data in a print job.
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
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class BTP_M300_BumpDetectorNetworkTransmitter extends CommonBumpDetectorNetworkTransmitter {


    private static final Logger logger = LoggerFactory.getLogger("BTP_M300_BumpDetectorNetworkTransmitter");

    /**
     * Replaces the parent's two-stage check with a single pass through queryInstructionStatus. The
     * retry count is passed along unchanged, and any non-OK status is logged before it is
     * returned.
     */
    @Override
    public DriverStatus checkPrinterStatus(NetworkChannel channel, int retry) throws Exception {
        final DriverStatus driverStatus = queryInstructionStatus(channel, retry);
        if(driverStatus != DriverStatus.OK) {
            logger.warn("detectorDriver error -> status: {}", driverStatus.getStatus());
        }
        return driverStatus;

    }

    /**
     * 根据指令查询设备状态
     */
    DriverStatus queryInstructionStatus(final NetworkChannel channel, int retry) throws Exception {
        // Enum order sets the precedence, and the first match returns at once without sending the
        // remaining instructions. For example, a status byte with bit 4 set yields OFFLINE even if
        // the fault reply would have reported CUT_ERROR.
        for (final CommonEscInstrutionSet.DetectorInstructions item : CommonEscInstrutionSet.DetectorInstructions.values()) {

            // Only the first byte of each reply is read and decoded.
            final byte[] receive = new byte[1];
            final int size = channel.transmitAndRead(item.command, receive);
            // A zero or negative read count aborts the whole query as DISCONNECT, so the remaining
            // instructions are not sent.
            if (size <= 0) {
                logger.error("queryDriverStatusByInstructions error -> receive size <= 0");
                return DriverStatus.DISCONNECT;
            }

            logger.debug("queryDriverStatusByInstructions -> receive: {}", ByteUtil.toSpacedHex(receive));
            switch (item) {
                case PRINTER_STATUS:
                    // bit4、bit6、bit7 任一置位即视为离线
                    if (ByteUtil.isBitOne(receive[0], 4) ||
                            ByteUtil.isBitOne(receive[0], 6) ||
                            ByteUtil.isBitOne(receive[0], 7)) {

                        return DriverStatus.OFFLINE;
                    }
                    break;

                // The checks inside a case also run in order. A byte with both bit 3 and bit 6 set
                // gives OPEN_BOX, not MISS_PAPER.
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

                // Bits 3 and 7 both map to RECOVERABLE_ERROR. A byte with bits 4 and 6 set gives
                // CUT_ERROR because bit 4 is tested first.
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
                    // Both bits must be set. A reply with only bit 6 or only bit 7 set passes this
                    // case.
                    if (ByteUtil.isBitOne(receive[0], 6) &&
                            ByteUtil.isBitOne(receive[0], 7)) {

                        return DriverStatus.MISS_PAPER;
                    }
                    break;
                // Replies to any other instruction are read and logged but otherwise ignored.
                default:
                    break;
            }
        }

        // This point is reached only after every instruction has answered with none of the checked
        // bits set.
        return DriverStatus.OK;
    }

    /**
     * Package-private constructor; BTP_M300_BumpNetworkDriver.getTransmitter creates the instances
     * and passes every argument straight to the parent.
     */
    BTP_M300_BumpDetectorNetworkTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter, JobQueue jobQueue, CommonJobBuilder builder, Channel channel, Notifier notifier, DriverConfigWrapper driverConfig) {
        super(puid, driverRecords, parameter, jobQueue, builder, channel, notifier, driverConfig);
    }

    /**
     * Feedback read timeout in ms; DetectorNetworkTransmitter passes (byte count, repeat, bitmap).
     * Negative counts are 0. A bitmap job adds 2 per byte, any other 20. Example: 3 bytes give 6
     * (bitmap) or 60, plus getReadTimeout(isStart), and the sum is doubled when needDoubleDots.
     */
    @Override
    public int calcReadTimeout(int lines, boolean needDoubleDots, boolean isStart) {
        lines = lines < 0 ? 0 : lines;
        int dots = (isStart ? lines : lines * 10) * 2;

        // The base timeout is added before the optional doubling, so doubling applies to the whole
        // sum.
        dots += getReadTimeout(isStart);
        return needDoubleDots ? 2 * dots : dots;
    }
}
