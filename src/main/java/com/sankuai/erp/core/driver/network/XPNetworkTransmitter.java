/*
 * Checks printer status for this brand by sending short ESC-style commands over a NetworkChannel
 * and reading the reply bits. queryFeedback3 polls the detector command after a job until the
 * printer stops reporting busy, then maps the 4-byte reply through parseStatus to decide success.
 * checkPrinterStatus runs the shared detector instruction set in order, one reply byte per
 * command, and stops at the first hard fault.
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
 * 芯烨打印机
 */
class XPNetworkTransmitter extends DetectorNetworkTransmitter {
    private static final Logger logger = LoggerFactory.getLogger("XPNetworkTransmitter");
    private static final String TAG = "SPNetworkTransmitter";
    /**
     * Sent by transmitDetector2; its 4-byte reply is read by queryFeedback3 and parseStatus.
     */
    private static byte[] detectCmd = new byte[]{0x1d, 'a', 0xf};
    private static byte[] resultCmd = new byte[]{0x14, 0x0, 0x0, 0xf};
    /**
     * Sent by waitPrinterReady, which loops while bit 7 of the fourth reply byte is set.
     */
    private static byte[] statusCmd = new byte[]{0x1b, 'A'};

    /**
     * Returns false when more than timeout milliseconds have passed or the read returns -1. A read
     * of 0 bytes leaves buf zeroed, which clears bit 7 and ends the loop with true.
     */
    private boolean waitPrinterReady(NetworkChannel channel, int timeout) throws Exception {
        long ts = TimeUtils.nowMillis();
        // 等待打印机退出禁止打印状态
        byte[] buf;
        do {
            if (TimeUtils.nowMillis() - ts > timeout) {
                logger.warn("芯烨打印机{}: 退出禁止打印状态超时", puid);
                return false;
            }
            buf = new byte[4];
            int size = channel.transmitAndRead(statusCmd, buf);
            if (size == -1) {
                return false;
            }
            logger.info("芯烨打印机{}: 退出禁止打印状态{}", puid, ByteUtil.toSpacedHex(buf));
        } while (ByteUtil.isBitOne(buf[3], 7));
        return true;
    }

    /**
     * Succeeds only when parseStatus yields exactly OK; any offline or error state counts as
     * failure.
     */
    private boolean checkTransmitSuccess(byte[] detectResult) {
        DriverStatus driverStatus = parseStatus(detectResult);
        logger.info("isTransmitSuccess() detector puid: {}, status: {}", puid, driverStatus.getStatus());
        return DriverStatus.OK == driverStatus;
    }

    /**
     * Immediate returns take priority in check order: open box, paper out, cut error, then two
     * paper-out bit pairs in byte 2. OFFLINE, RECOVERABLE_ERROR and FATAL_ERROR are only kept if
     * no later check overrides them. For example, byte 0 bits 4 and 6 set gives OPEN_BOX, not
     * OFFLINE. Byte 0 bit 4 with byte 1 bit 7 set gives FATAL_ERROR.
     */
    private DriverStatus parseStatus(byte[] buf) {
        DriverStatus driverStatus = DriverStatus.OK;
        if (ByteUtil.isBitOne(buf[0], 4)) {
            driverStatus = DriverStatus.OFFLINE;
        }
        if (ByteUtil.isBitOne(buf[0], 6)) {
            return DriverStatus.OPEN_BOX;
        }
        if (ByteUtil.isBitOne(buf[0], 7)) {
            return DriverStatus.MISS_PAPER;
        }
        if (ByteUtil.isBitOne(buf[1], 4)) {
            return DriverStatus.CUT_ERROR;
        }
        if (ByteUtil.isBitOne(buf[1], 6)) {
            driverStatus = DriverStatus.RECOVERABLE_ERROR;
        }
        if (ByteUtil.isBitOne(buf[1], 7)) {
            driverStatus = DriverStatus.FATAL_ERROR;
        }
        // Both bits of each pair must be set; a single bit alone does not mean paper out.
        if (ByteUtil.isBitOne(buf[2], 1) && ByteUtil.isBitOne(buf[2], 2)) {
            return DriverStatus.MISS_PAPER;
        }
        if (ByteUtil.isBitOne(buf[2], 3) && ByteUtil.isBitOne(buf[2], 4)) {
            return DriverStatus.MISS_PAPER;
        }
        return driverStatus;
    }

    /**
     * The buffer is always 4 bytes. If fewer bytes arrive, the rest stay zero and are still
     * parsed. Returns null when the read fails or no bytes arrive; otherwise size is used only for logging.
     */
    private byte[] transmitDetector2(NetworkChannel channel) throws Exception {
        byte[] buf = new byte[4];
        int size = channel.transmitAndRead(detectCmd, buf);
        if (size <= 0) {
            return null;
        }
        logger.info("transmitDetector() -> puid -> {} result -> {}", puid, ByteUtil.toSpacedHexLimited(buf, size));
        return buf;
    }

    /**
     * Sends each DetectorInstructions value in declaration order and reads one byte for each. Any
     * empty or failed read returns DISCONNECT at once. MISS_PAPER and CUT_ERROR return
     * immediately. FATAL_ERROR is remembered while the remaining instructions are still queried.
     * Any instruction outside the four handled cases ends the scan with the status found so far.
     */
    @Override
    public DriverStatus checkPrinterStatus(NetworkChannel mChannel, int timeout) throws Exception {
        DriverStatus status = DriverStatus.OK;
        for (CommonEscInstrutionSet.DetectorInstructions instruction : CommonEscInstrutionSet.DetectorInstructions.values()) {
            byte[] buffer = new byte[1];
            int size = mChannel.transmitAndRead(instruction.command, buffer);
            if (size <= 0) {
                return DriverStatus.DISCONNECT;
            }
            switch (instruction) {
                case PRINTER_STATUS:
                    if (ByteUtil.isBitOne(buffer[0], 4)) {
                        status = DriverStatus.FATAL_ERROR;
                    }
                    break;
                case PRINTER_OFFLINE:
                    if (ByteUtil.isBitOne(buffer[0], 6)) {
                        return DriverStatus.MISS_PAPER;
                    } else if (ByteUtil.isBitOne(buffer[0], 7)) {
                        status = DriverStatus.FATAL_ERROR;
                    }
                    break;
                case PRINTER_FAULT:
                    if (ByteUtil.isBitOne(buffer[0], 4)) {
                        return DriverStatus.CUT_ERROR;
                    }
                    if (ByteUtil.isBitOne(buffer[0], 6)) {
                        status = DriverStatus.FATAL_ERROR;
                    }
                    break;
                case PRINTER_PAPER:
                    if (ByteUtil.isBitOne(buffer[0], 6) || ByteUtil.isBitOne(buffer[0], 7)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    break;
                default:
                    return status;
            }
        }
        return status;
    }

    /**
     * Polls until bit 7 of byte 2 clears, which marks the printer as not busy, and then judges the
     * whole reply with checkTransmitSuccess. A failed read or more than timeout milliseconds of
     * busy replies returns false.
     */
    @Override
    public boolean queryFeedback3(NetworkChannel channel, int timeout) throws Exception {
        long ts = TimeUtils.nowMillis();
        // 判断打印结果：非繁忙
        while (TimeUtils.nowMillis() - ts <= timeout) {
            byte[] status = transmitDetector2(channel);
            if (status == null) {
                return false;
            }
            if (!ByteUtil.isBitOne(status[2], 7)) {
                return checkTransmitSuccess(status);
            }

            logger.debug("芯烨打印机{}: 正在打印", puid);
        }

        logger.warn("芯烨打印机{}: 读取打印结果超时", puid);
        return false;
    }

    XPNetworkTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter,
                         JobQueue queue, CommonJobBuilder jobBuilder, Channel channel, Notifier notifier, DriverConfigWrapper configWrapper) {
        super(puid, driverRecords, parameter, queue, jobBuilder, channel, notifier, configWrapper);
    }
}
