/*
 * Base for printer monitoring channels: subclasses supply raw reads, writes and byte counts, and
 * this class turns one-byte status replies into a DriverStatus. monitor applies the connect
 * timeout as the read timeout, runs strict or lenient detection, maps any exception to DISCONNECT
 * and always calls close. queryDriverStatus picks the ESC or TSPL decoding path from the
 * instruction set. ESC detection may chain into queryDriverErrorStatus, which sends up to two more
 * status commands. The public errorReason field is what queryErrorReason returns.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.driver.networkV2.ChannelV2;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.CommonTsplInstructionSet;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * @desc 打印机监控基类
 */
public abstract class AbstractChannelV2 implements ChannelV2 {

    /**
     * 连接参数
     */
    protected final ConnectionParameter connectionParameter;
    /**
     * 打印机额外信息
     */
    protected final DriverConfigWrapper driverConfig;
    /**
     * Upper bound on drain passes, so a device that keeps sending cannot hold discardPendingData
     * in a loop forever.
     */
    private static final int MAX_DISCARD_ROUNDS = 2;
    /**
     * Read timeout for each drain pass, in the same unit readData takes.
     */
    private static final int DISCARD_TIMEOUT = 100;
    /**
     * 打印机PUID
     */
    protected final String puid;
    protected final Logger logger;
    /**
     * 指令集TSPL/ESC
     */
    protected final InstructionSet instructionSet;
    protected DriverHardWareInfo hardWareInfo;
    public ErrorReason errorReason;

    public AbstractChannelV2(String puid, ConnectionParameter connectionParameter,
                             DriverConfigWrapper driverConfig, InstructionSet instructionSet) {
        // createLogger runs from this super constructor, so an override sees subclass fields not
        // yet assigned; a null result falls back to the default logger.
        this.logger = createLogger() == null ? LoggerFactory.getLogger("AbstractChannelV2") : createLogger();
        this.puid = puid;
        this.connectionParameter = connectionParameter;
        this.driverConfig = driverConfig;
        this.instructionSet = instructionSet;
    }

    protected Logger createLogger() {
        return LoggerFactory.getLogger("AbstractChannelV2");
    }

    @Override
    public ErrorReason queryErrorReason() {
        return errorReason;
    }

    /**
     * Reads up to count bytes into response starting at offset and returns the number read; the
     * status decoders treat a value of zero or less as no reply.
     */
    protected abstract int readData(byte[] response, int offset, int count, int timeout) throws Exception;

    /**
     * Sends a status command and fills buffer with the reply; the detectors read only buffer[0]
     * and treat a return of zero or less as no reply.
     */
    protected abstract int readStatus(byte[] command, byte[] buffer, int connectTimeout, int readTimeout) throws Exception;

    public abstract void writeData(byte[] data, int length, int connectionTimeout) throws Exception;

    public abstract void writeChunk(byte[] package_, int connectionTimeout) throws Exception;

    protected abstract int bytesAvailable() throws Exception;

    /**
     * 读出并丢弃缓冲区中未读取的数据
     *
     * @throws Exception
     */
    public void discardPendingData() throws Exception {
        // Each pass reads exactly the bytes reported available, then asks again, because more data
        // may arrive while reading.
        int bytesAvailable = bytesAvailable();
        int round = 0;

        // With MAX_DISCARD_ROUNDS at 2, at most two reads occur, so bytes that arrive after the
        // second pass stay in the buffer.
        while (bytesAvailable > 0 && round < MAX_DISCARD_ROUNDS) {
            byte[] buffer = new byte[bytesAvailable];
            try {
                readData(buffer, 0, bytesAvailable, DISCARD_TIMEOUT);
            } catch (Exception e) {
                // A failed read is logged and the drain continues, so a read error never escapes
                // this method.
                logger.exception("readDataThrowAway() -> ", e);
            }

            bytesAvailable = bytesAvailable();
            round++;
        }
    }

    public DriverStatus queryDriverStatus(int socketTimeout) throws Exception {
        // Only an EscInstructionSet takes the ESC path; any other instruction set, including null,
        // is decoded as TSPL.
        if (this.instructionSet instanceof EscInstructionSet) {
            return this.escDetectDriver(socketTimeout);
        } else {
            return this.tsplDetectDriver(socketTimeout);
        }
    }

    public abstract DriverStatus detectStatus();

    public abstract DriverStatus detectStatusStrict();

    /**
     * 监控状态，出现异常时置为离线
     */
    @Override
    public DriverStatus monitor() {
        try {
            setReadTimeout(connectionParameter.getConnectTimeout());
            // Strict detection runs only when a config exists and prevent-throw is disabled; a
            // null config falls back to lenient detectStatus.
            if (driverConfig != null && !driverConfig.isEnablePreventThrow()) {
                return detectStatusStrict();
            } else {
                return detectStatus();
            }
        } catch (Exception e) {
            // Any failure while detecting is reported as DISCONNECT rather than thrown.
            return DriverStatus.DISCONNECT;
        } finally {
            // close runs on every path, including after a successful return; it is empty here and
            // subclasses may override it.
            close();
        }
    }

    @Override
    public void close() {

    }

    // /////////// DRIVER STATUS DETECTOR ////////////////
    protected DriverStatus escDetectDriver(int queryTimeout) throws Exception {
        DriverStatus currentStatus = DriverStatus.OK;
        byte[] printerState = new byte[1];
        // A reply of zero or fewer bytes means the printer gave no status, reported as DISCONNECT
        // before any bit is inspected.
        if (readStatus(CommonEscInstrutionSet.DetectorInstructions.PRINTER_OFFLINE.command, printerState,
                this.connectionParameter.getConnectTimeout(), queryTimeout) <= 0) {
            // 无状态响应，打印机根本未连接
            if (Environment.CONFIG.isOffLine()) {
                logger.warn("escDetectDriver() puid {}, 10 04 02 没有查询到打印机状态！", puid);
            }
            return DriverStatus.DISCONNECT;
        }

        // Bit 3 sets OPEN_BOX but does not return, so a later paper or error bit overrides it; for
        // example, bits 3 and 6 both set give MISS_PAPER.
        if (ByteUtil.isBitOne(printerState[0], 3)) {
            logger.info("escDetectDriver() puid {}, 10 04 02 查询到的状态为{}", puid, printerState[0]);
            currentStatus = DriverStatus.OPEN_BOX;
        }

        // Bit 6 returns MISS_PAPER before bit 7 is checked, so when both are set the fault query
        // is never sent.
        if (ByteUtil.isBitOne(printerState[0], 6)) {
            logger.info("escDetectDriver() puid {}, 10 04 02 查询到的状态为{}", puid, printerState[0]);
            return DriverStatus.MISS_PAPER;
        }

        // Bit 7 triggers a second status command whose result replaces the current status.
        if (ByteUtil.isBitOne(printerState[0], 7)) {
            logger.info("escDetectDriver() puid {}, 10 04 02 查询到的状态为{}", puid, printerState[0]);
            return queryDriverErrorStatus(queryTimeout);
        }
        return currentStatus;
    }

    /**
     * 打印机故障状态
     *
     * @param queryTimeout 查询超时时间
     * @return 故障状态
     * @throws Exception
     */
    protected DriverStatus queryDriverErrorStatus(int queryTimeout) throws Exception {
        // FATAL_ERROR is the default, returned when either follow-up query gets no reply or no
        // more specific bit matches.
        DriverStatus driverStatus = DriverStatus.FATAL_ERROR;
        byte[] printerState = new byte[1];
        if (readStatus(CommonEscInstrutionSet.DetectorInstructions.PRINTER_FAULT.command, printerState,
                this.connectionParameter.getConnectTimeout(), queryTimeout) <= 0) {
            return driverStatus;
        }
        logger.warn("queryDriverErrorStatus() 10 04 03 查询到的状态为{}", Integer.toBinaryString(printerState[0]));

        // 第四位为1表示切刀故障
        if (ByteUtil.isBitOne(printerState[0], 4)) {
            driverStatus = DriverStatus.CUT_ERROR;
            return driverStatus;
        }

        /**
         * 其他故障，查询纸张状态
         */
        byte[] printerPaperStatus = new byte[1];
        // The paper query is sent only when the fault reply lacks bit 4, so a cutter error never
        // costs a third round trip.
        if (readStatus(CommonEscInstrutionSet.DetectorInstructions.PRINTER_PAPER.command, printerPaperStatus,
                this.connectionParameter.getConnectTimeout(), queryTimeout) <= 0) {
            return driverStatus;
        }
        /**
         * 纸张状态任一相关位为1时视为缺纸
         */
        if (ByteUtil.isBitOne(printerPaperStatus[0], 3) || ByteUtil.isBitOne(printerPaperStatus[0], 4) || ByteUtil.isBitOne(printerPaperStatus[0], 6) || ByteUtil.isBitOne(printerPaperStatus[0], 7)) {
            driverStatus = DriverStatus.MISS_PAPER;
            return driverStatus;
        }

        // Fault reply without bit 4 and paper reply with none of bits 3, 4, 6 or 7 set: the
        // printer is in an unclassified fault.
        return driverStatus;
    }

    protected DriverStatus tsplDetectDriver(int queryTimeout) throws Exception {
        byte[] printerState = new byte[1];
        int readSize = readStatus(CommonTsplInstructionSet.DetectorInstructions.PRINTER_STATUS.command, printerState,
                this.connectionParameter.getConnectTimeout(), queryTimeout);
        if (readSize <= 0) {
            return DriverStatus.DISCONNECT;
        }

        // A zero byte or bit 6 means OK, and this check comes first, so bit 6 wins over bits 1 and
        // 3; for example, a byte with bits 6 and 3 set gives OK.
        if (printerState[0] == 0 || ByteUtil.isBitOne(printerState[0], 6)) {
            return DriverStatus.OK;
        }

        // Checked before bit 3, so a byte with bits 1 and 3 both set gives OPEN_BOX.
        if (ByteUtil.isBitOne(printerState[0], 1)) {
            return DriverStatus.OPEN_BOX;
        }

        if (ByteUtil.isBitOne(printerState[0], 3)) {
            return DriverStatus.MISS_PAPER;
        }

        // Any nonzero byte with none of bits 1, 3 or 6 set falls through to FATAL_ERROR.
        return DriverStatus.FATAL_ERROR;
    }
}
