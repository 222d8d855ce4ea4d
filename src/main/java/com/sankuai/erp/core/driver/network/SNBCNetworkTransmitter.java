/*
 * Drives the SNBC printer status handshake on the network channel. Before a job,
 * checkPrinterStatus reads a four-byte status with detectorCommand and treats an exact match with
 * idleStatus as ready. Any other reply starts a wait until parseStatus reports OK, and then a wait
 * until byte 3 bit 7 of the statusCommand reply clears. After a job, queryFeedback3 polls until
 * byte 2 bit 7 clears and then judges the same status. Timeouts end with DISCONNECT or false.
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
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Arrays;

class SNBCNetworkTransmitter extends DetectorNetworkTransmitter {

    private static final Logger logger = LoggerFactory.getLogger(SNBCNetworkTransmitter.class.getSimpleName());

    private static final String TAG = "SNBCNetworkTransmitter";
    /**
     * 打印机状态
     */
    private static byte[] detectorCommand = {0x1D, 0x61, 0x0F};

    /**
     * 常态打印机状态
     */
    private static byte[] idleStatus = {0x14, (byte) 0x00, (byte) 0x00, (byte) 0x0F};

    /**
     * 查询打印的实时状态
     */
    private static byte[] statusCommand = {0x1B, 0x41};

    public SNBCNetworkTransmitter(String puid, DriverRecords pairs, DriverParameter parameter,
                                  JobQueue queue, CommonJobBuilder builder, Channel aChannel, Notifier notifier,
                                  DriverConfigWrapper config) {
        super(puid, pairs, parameter, queue, builder, aChannel, notifier, config);
    }


    /**
     * 解析并返回驱动状态
     *
     * @param printerStatus byte[] status
     * @return DriverStatus
     */
    @SuppressWarnings("all")
    private DriverStatus parseStatus(final byte[] printerStatus) {

        // Same precedence as SNBCDetectorNetworkChannel.parseDriverStatus. Byte 0 bit 6 and byte 1
        // bit 4 return at once, the other bits overwrite in order, and MISS_PAPER needs byte 2
        // bits 3 and 4 both set.
        DriverStatus finalDriverStatus = DriverStatus.OK;

        if (printerStatus == null) {
            return DriverStatus.DISCONNECT;
        }
        if (ByteUtil.isBitOne(printerStatus[0], 4)) {
            finalDriverStatus = DriverStatus.OFFLINE;
        }

        if (ByteUtil.isBitOne(printerStatus[0], 6)) {
            finalDriverStatus = DriverStatus.OPEN_BOX;
            return finalDriverStatus;
        }

        if (ByteUtil.isBitOne(printerStatus[0], 7)) {
            finalDriverStatus = DriverStatus.RECOVERABLE_ERROR;
        }

        if (ByteUtil.isBitOne(printerStatus[1], 4)) {
            finalDriverStatus = DriverStatus.CUT_ERROR;
            return finalDriverStatus;
        }

        if (ByteUtil.isBitOne(printerStatus[1], 6)) {
            finalDriverStatus = DriverStatus.RECOVERABLE_ERROR;
        }

        if (ByteUtil.isBitOne(printerStatus[1], 7)) {
            finalDriverStatus = DriverStatus.RECOVERABLE_ERROR;
        }

        if (ByteUtil.isBitOne(printerStatus[2], 3) && ByteUtil.isBitOne(printerStatus[2], 4)) {
            return DriverStatus.MISS_PAPER;
        }

        return finalDriverStatus;
    }

    /**
     * 打印是否成功
     *
     * @param printerStatus byte[] 打印机状态
     * @return boolean
     */
    @SuppressWarnings("all")
    private boolean isTransmitSuccess2(final byte[] printerStatus) {
        // A null status parses as DISCONNECT, so a closed connection counts as failure.
        DriverStatus status = parseStatus(printerStatus);
        logger.info("isTransmitSuccess() detector puid: {}, status: {}", puid, status.getStatus());
        return DriverStatus.OK == status;
    }

    /**
     * 等待打印机退出禁止打印状态
     *
     * @param rpNetworkChannel 打印机通道
     * @param connectTimeout   超时时间
     * @throws Exception 读取状态异常
     */
    private boolean waitForStatusClear(NetworkChannel rpNetworkChannel, int connectTimeout) throws Exception {
        // The timeout is checked before each query, with no pause between polls. A read count of
        // -1 fails at once. A short read leaves the remaining bytes zero, so byte 3 bit 7 reads as
        // clear and the wait ends with true.
        long start = TimeUtils.nowMillis();
        while (true) {
            if (TimeUtils.nowMillis() - start > connectTimeout) {
                logger.error("\u65b0\u5317\u6d0b\u6253\u5370\u673a{}: \u9000\u51fa\u7981\u6b62\u6253\u5370\u72b6\u6001\u8d85\u65f6", puid);
                return false;
            }
            byte[] feedback = new byte[4];
            int readCount = rpNetworkChannel.transmitAndRead(statusCommand, feedback);
            if (readCount == -1) {
                return false;
            }
            logger.debug("\u65b0\u5317\u6d0b\u6253\u5370\u673a{}: \u9000\u51fa\u7981\u6b62\u6253\u5370\u72b6\u6001 {} ", puid, ByteUtil.toSpacedHex(feedback));
            if (!ByteUtil.isBitOne(feedback[3], 7)) {
                return true;
            }
        }
    }

    /**
     * 发送状态查询指令并读取4字节状态
     */
    private byte[] readStatusBytes(NetworkChannel rpNetworkChannel) throws Exception {
        // Returns null when the connection is closed. Bytes a short reply does not fill stay zero
        // and are parsed as zeros.
        byte[] printerStatus = new byte[4];
        // Only a negative count is treated as closed. A count of 0 still returns the all-zero
        // buffer.
        int readCount = rpNetworkChannel.transmitAndRead(detectorCommand, printerStatus);
        if (readCount < 0) {
            return null;
        }
        logger.info("transmitDetector() -> puid: {} result: {} ", puid, ByteUtil.toSpacedHexLimited(printerStatus, readCount));
        return printerStatus;
    }

    /**
     * 重写基类check方法
     * 先检测设备状态了再做判断
     *
     * @param rpNetworkChannel 打印机通道
     * @param connectTimeout   超时时间
     * @return DriverStatus
     * @throws Exception 读取状态异常
     */
    @Override
    public DriverStatus checkPrinterStatus(NetworkChannel rpNetworkChannel,
                                           int connectTimeout) throws Exception {
        // A null reply never equals idleStatus and never parses as OK, so it waits the full
        // timeout and then returns DISCONNECT.
        final byte[] initStatus = readStatusBytes(rpNetworkChannel);
        if (!Arrays.equals(initStatus, idleStatus)) {
            long start = TimeUtils.nowMillis();
            // The status is re-read each round, with a sleep of transmitJobInterval between reads.
            while (!isTransmitSuccess2(readStatusBytes(rpNetworkChannel))) {
                logger.debug("\u65b0\u5317\u6d0b\u6253\u5370\u673a{}: \u8bbe\u5907\u5904\u4e8e\u9519\u8bef\u72b6\u6001 \u7b49\u5f85\u6253\u5370\u673a\u6062\u590d", puid);
                if (TimeUtils.nowMillis() - start > connectTimeout) {
                    logger.error("\u65b0\u5317\u6d0b\u6253\u5370\u673a{}: \u8bbe\u5907\u5904\u4e8e\u9519\u8bef\u72b6\u6001 \u7b49\u5f85\u6253\u5370\u673a\u6062\u590d \u8d85\u65f6", puid);
                    return DriverStatus.DISCONNECT;
                }
                CommonUtils.quietSleep(connectionParameter.getTransmitJobInterval());
            }
            // waitForStatusClear starts its own timeout window, so the whole check can take up to
            // about twice connectTimeout.
            if (!waitForStatusClear(rpNetworkChannel, connectTimeout)) {
                return DriverStatus.DISCONNECT;
            }
        }
        return DriverStatus.OK;
    }

    @Override
    public boolean queryFeedback3(NetworkChannel channel, int connectTimeout) throws Exception {
        long start = TimeUtils.nowMillis();
        // Polls without sleeping, and a null reply ends the poll with false at once.
        while ((TimeUtils.nowMillis() - start) <= connectTimeout) {
            byte[] printerStatus = readStatusBytes(channel);
            if (printerStatus == null) {
                return false;
            }
            // While byte 2 bit 7 is set the poll continues. Once it clears, the same reply is
            // judged by parseStatus.
            if (!ByteUtil.isBitOne(printerStatus[2], 7)) {
                return isTransmitSuccess2(printerStatus);
            }
            logger.debug("\u65b0\u5317\u6d0b\u6253\u5370\u673a{}: \u6b63\u5728\u6253\u5370", puid);
        }
        logger.error("\u65b0\u5317\u6d0b\u6253\u5370\u673a{}: \u8bfb\u53d6\u6253\u5370\u7ed3\u679c\u8d85\u65f6", puid);
        return false;
    }

}
