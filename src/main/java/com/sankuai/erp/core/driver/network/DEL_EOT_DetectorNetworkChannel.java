/*
 * Checks a printer's state over its detector port. When the first status reply is not OK, it sends
 * follow-up questions to find the specific cause. checkDriverStatus opens a short-lived socket,
 * sends the PRINTER_STATUS command and passes the reply to the overriding parseDriverStatus, which
 * only tells OK from OFFLINE. Any other result, or an empty read, hands the same open streams to
 * queryErrorDriverStatus4. That method walks the remaining enum commands in declaration order and
 * returns the first cause whose bit is set, falling back to DISCONNECT. The socket and streams are
 * closed in one finally block after both steps.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.SocketFactory;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 查询状态异常后查询具体原因
 *
 */
public class DEL_EOT_DetectorNetworkChannel extends DetectorNetworkChannel {
    private static final Logger logger = LoggerFactory.getLogger(DEL_EOT_DetectorNetworkChannel.class
            .getSimpleName());

    /**
     * 查询状态
     *
     * @param stream 输入流
     * @param output 输出流
     * @return 检测器模式下的打印机状态
     */
    private DriverStatus queryErrorDriverStatus4(final InputStream stream, final OutputStream output) throws IOException {
        // Only bytes[0] of each reply is examined. The other three slots give room for a longer
        // answer and stay zero when the read returns fewer bytes.
        final int RETURNED_STATES_MAX_LEN_4 = 4;

        // Without both streams no follow-up question can be asked, so the printer is reported as
        // DISCONNECT.
        if (null == stream || null == output) {
            logger.warn("{} queryErrorDriverStatus() -> socket error ", puid);
            return DriverStatus.DISCONNECT;
        }

        // Iteration follows the enum's declaration order, so the checks run as OFFLINE, then
        // FAULT, then PAPER, and the first set bit wins. For example, a PRINTER_OFFLINE reply with
        // bits 3 and 6 both set gives OPEN_BOX, not MISS_PAPER.
        for (DEL_EOT_Instructions instruction : DEL_EOT_Instructions.values()) {

            // 忽略状态查询指令
            if (DEL_EOT_Instructions.PRINTER_STATUS == instruction) {
                // PRINTER_STATUS was already sent by checkDriverStatus, and its reply is what led
                // to this method being called.
                continue;
            }

            // write instruction.
            output.write(instruction.command);
            output.flush();

            // read data.
            byte[] bytes = new byte[RETURNED_STATES_MAX_LEN_4];
            // Blocks for at most the socket read timeout that checkDriverStatus set before the
            // first request. A timeout surfaces as a SocketTimeoutException, which is caught
            // there.
            int realReadLen = stream.read(bytes, 0, RETURNED_STATES_MAX_LEN_4);
            // A closed or silent connection ends the whole search as DISCONNECT rather than moving
            // on to the next command.
            if (realReadLen <= 0) {
                logger.error("{} queryErrorDriverStatus() -> error -> instruction {} -> bytes {}", puid, ByteUtil.toSpacedHex(instruction.command), ByteUtil.toSpacedHex(bytes));
                return DriverStatus.DISCONNECT;
            }

            logger.debug("{} queryErrorDriverStatus() -> instruction {} -> bytes {}", puid, ByteUtil.toSpacedHex(instruction.command), ByteUtil.toSpacedHex(bytes));

            // 打印机状态类-统一输出状态-解析
            switch (instruction) {
                case PRINTER_OFFLINE:
                    // 检查: 打印机开盖
                    if (ByteUtil.isBitOne(bytes[0], 3)) {
                        return DriverStatus.OPEN_BOX;
                    }

                    // 检查: 打印机缺纸
                    if (ByteUtil.isBitOne(bytes[0], 6)) {
                        return DriverStatus.MISS_PAPER;
                    }

                    // 检查: bit7 打印错误 (可继续工作)
                    if (ByteUtil.isBitOne(bytes[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    // No cause was found in this reply, so the loop moves on to the next command.
                    break;

                case PRINTER_FAULT:
                    // 检查: 打印机故障
                    if (ByteUtil.isBitOne(bytes[0], 3)) {
                        // Bit 3 and bit 7 of the fault reply both map to RECOVERABLE_ERROR. Bit 3
                        // is checked first, ahead of the cutter and fatal bits.
                        return DriverStatus.RECOVERABLE_ERROR;
                    }

                    // 切刀错误 (可恢复)
                    if (ByteUtil.isBitOne(bytes[0], 4)) {
                        return DriverStatus.CUT_ERROR;
                    }

                    // 不可恢复错误
                    if (ByteUtil.isBitOne(bytes[0], 6)) {
                        return DriverStatus.FATAL_ERROR;
                    }

                    // 可恢复错误
                    if (ByteUtil.isBitOne(bytes[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    break;

                case PRINTER_PAPER:
                    // 检查: 打印机纸张状态
                    if (ByteUtil.isBitOne(bytes[0], 6) && ByteUtil.isBitOne(bytes[0], 7)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    break;
            }
        }

        // Reached when every detail reply came back with none of the checked bits set, so the
        // abnormal first status stays unexplained and is reported as DISCONNECT.
        return DriverStatus.DISCONNECT;
    }

    /**
     * 查询打印机的状态
     *
     * @return 打印机状态
     */
    @Override
    public DriverStatus checkDriverStatus() {

        // check whether param is valid.
        if (!isParamValid()) {
            return DriverStatus.DISCONNECT;
        }

        // Declared outside the try so the finally block can close whatever was opened, even when
        // connect fails part way.
        Socket socket = null;
        InputStream stream = null;
        OutputStream output = null;
        try {
            socket = SocketFactory.createSocket();
            // Connects to the detector port rather than the print port, bounded by the configured
            // connect timeout.
            socket.connect(new InetSocketAddress(ip, connectionParameter.getDetectorPort()), connectionParameter.getConnectTimeout());
            stream = socket.getInputStream();
            output = socket.getOutputStream();

            socket.setSoTimeout(connectionParameter.getMonitorReadTimeout());
            // 使用variant指令
            output.write(getStatusCommand());
            output.flush();
            byte[] bytes = new byte[4];
            // A reply shorter than four bytes leaves the rest of the array zero. Only bytes[0]
            // matters to parseDriverStatus here.
            int len = stream.read(bytes, 0, 4);
            if (len <= 0) {
                logger.info("{} queryDriverStatus() -> error -> bytes {}", puid, ByteUtil.toSpacedHex(bytes));
                // The streams stay open so the follow-up commands reuse this connection. They are
                // closed by the finally block after that method returns.
                return queryErrorDriverStatus4(stream, output);
            }
            DriverStatus status = parseDriverStatus(bytes);
            if (status != DriverStatus.OK) {
                logger.info("queryDriverStatus() puid: {} status: {}", puid, status.getStatus());
                return queryErrorDriverStatus4(stream, output);
            }
            return status;
        } catch (Exception e) {
            // Stored on the channel so callers can read why the last check failed. Execution then
            // falls through to the DISCONNECT return below.
            mErrorReason = ErrorReason.msgOf(e);
            logger.error("queryDriverStatus() ip -> {}, errorReason -> {}, exception : ", ip, mErrorReason, e);
        } finally {
            CloseableUtil.closeQuietly(stream);
            CloseableUtil.closeQuietly(output);
            CloseableUtil.closeQuietly(socket);
        }
        return DriverStatus.DISCONNECT;
    }

    @Override
    protected DriverStatus parseDriverStatus(byte[] receiveBytes) {
        // Replaces the base class's multi-byte parse: only bytes[0] is read, and the result is
        // either OK or OFFLINE. The specific cause is left to queryErrorDriverStatus4.
        DriverStatus status = DriverStatus.OK;

        // bit4、bit6、bit7 任一置位时视为脱机
        if (ByteUtil.isBitOne(receiveBytes[0], 4) || ByteUtil.isBitOne(receiveBytes[0], 6) || ByteUtil.isBitOne(receiveBytes[0], 7)) {
            status = DriverStatus.OFFLINE;
        }
        logger.debug("parseDriverStatus -> receive: {}", ByteUtil.toSpacedHex(receiveBytes));

        return status;
    }

    /**
     * 构造方法
     *
     * @param puid 打印机唯一标识
     */
    DEL_EOT_DetectorNetworkChannel(String puid, ConnectionParameter cp) {
        super(puid, cp);
    }

    @Override
    protected Logger createLogger() {
        return logger;
    }

    @Override
    protected byte[] getStatusCommand() {
        // Overrides the base class's two-byte command, so the first query written by
        // checkDriverStatus is the PRINTER_STATUS command.
        return DEL_EOT_Instructions.PRINTER_STATUS.command;
    }

    /**
     * Detector模式指令<br/>
     * <pre>
     * PRINTER_STATUS 用于直接查询状态，其余指令仅在状态异常后调用，查询具体原因。
     * </pre>
     */
    public enum DEL_EOT_Instructions {
        /**
         * Each constant keeps a code next to its command. The query logic in this class reads only
         * command and relies on the declaration order of the constants.
         */
        PRINTER_STATUS(0x01, new byte[]{}),

        PRINTER_OFFLINE(0x02, new byte[]{}),

        PRINTER_FAULT(0x03, new byte[]{}),

        PRINTER_PAPER(0x04, new byte[]{});


        public final int code;
        public final byte[] command;

        DEL_EOT_Instructions(int code, byte[] command) {
            this.code = code;
            this.command = command;
        }
    }
}
