/*
 * Drives a printer over a serial port: it opens the named port through DeviceManager, applies
 * serial settings, and writes raw bytes, either whole or in packets that are retried when a write
 * moves zero bytes. A status query sends the printer-status command. If the reply is missing or
 * shows an offline bit, it walks the other detector commands to choose a more specific
 * DriverStatus. connect creates the connection, so it must run before any transmit. Serial
 * parameters set earlier are stored and applied once the port opens. The released flag stops
 * ensureOpen from reopening the port and aborts packet sends that are stalled on zero-byte writes.
 */
package com.sankuai.erp.core.driver.com;

import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.AbstractChannel;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommParamUtils;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.SerialCheckUtil;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.peripheral.manage.DeviceConfig;
import com.sankuai.peripheral.manage.DeviceManager;
import com.sankuai.peripheral.manage.Exclusive;
import com.sankuai.peripheral.manage.SerialDeviceConnection;
import com.sankuai.peripheral.manage.check.DeviceChecker;
import com.sankuai.peripheral.manage.constant.CtrlLine;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功  能：串口通道
 */
public class CommChannel extends AbstractChannel implements ICommChannel {
    /**
     * 丢弃数据时的读取超时时间
     */
    private static final int READ_TIMEOUT = 100;
    /**
     * 读取重试次数
     */
    private static final int READ_ATTEMPTS = 2;
    public static final int ERROR_RESULT = -1;
    /**
     * 最大重试次数
     */
    public static final int MAX_RETRIES = 3;
    /**
     * 执行打印机操作的logger
     */
    protected final Logger logger = LoggerFactory.getLogger("ComChannel");

    /**
     * 串口设备连接
     */
    protected SerialDeviceConnection connection = null;

    /**
     * 设备puid
     */
    protected final String portName;

    /**
     * 流控参数
     */
    protected final FlowControlParameter flowControl;
    /**
     * 连接参数
     */
    protected final ConnectionParameter connectionParam;
    /**
     * 串口的配置参数对象
     */
    protected SerialDeviceParams serialParams;

    /**
     * 通道是否Release
     */
    protected final AtomicBoolean released;

    /**
     * connection stays null until connect(), and serialParams stays null until connect() or
     * setDeviceParams() fills it.
     */
    CommChannel(String portName, FlowControlParameter flowControlParameter, ConnectionParameter connectionParam) {
        this.portName = portName;
        this.flowControl = flowControlParameter;
        this.connectionParam = connectionParam;
        this.released = new AtomicBoolean(false);
    }

    /**
     * 打开设备
     *
     * @return 如果设备打开成功，则返回true，否则返回false
     */
    private boolean openDevice() {
        // An empty port name fails at once and leaves the connection untouched.
        if (StringUtils.isEmpty(portName)) {
            logger.warn("openDevice()-> 失败 -> mPortName :{}", portName);
            return false;
        }
        try {
            logger.info("openDevice()-> {} mSerialDeviceParams{}", portName, serialParams);
            // connection must already have been created by connect(). If it is null, the resulting
            // exception is caught below and false is returned.
            connection.open();
            // Applies the stored parameters now that the port is open, because
            // setSerialDeviceParams skips configure while the port is closed.
            setSerialDeviceParams(serialParams);
            connection.assertLine(CtrlLine.DTR);
            return true;
        } catch (Exception e) {
            logger.error("openDevice()-> 失败 -> mPortName :{}", portName, e);
            // Closes the connection on any failure so that a half-opened port is not left open.
            if (connection != null) {
                connection.close();
            }
            return false;
        }
    }

    private DriverStatus parseDriverStatus(byte[] bytes) {
        //func:确定byte合法后解析设备状态
        DriverStatus driverStatus = DriverStatus.OK;
        // Reads only bytes[0], so the caller must pass a non-empty array. Bits 4, 6 or 7, as
        // numbered by ByteUtil.isBitOne, mean OFFLINE; otherwise the result is OK.
        if (ByteUtil.isBitOne(bytes[0], 4) || ByteUtil.isBitOne(bytes[0], 6) || ByteUtil.isBitOne(bytes[0], 7)) {
            driverStatus = DriverStatus.OFFLINE;
        }
        logger.debug("parseDriverStatus -> receive: {}", ByteUtil.toSpacedHex(bytes));
        return driverStatus;
    }

    private DriverStatus queryErrorDriverStatus() throws IOException {
        //func:打印机状态异常时用查询异常
        for (CommonEscInstrutionSet.DetectorInstructions instructions : CommonEscInstrutionSet.DetectorInstructions.values()) {
            if (CommonEscInstrutionSet.DetectorInstructions.PRINTER_STATUS == instructions) {
                continue;
            }
            final byte[] bytes = transmitWithResult2(instructions.command, 1, connectionParam.getConnectTimeout());
            if (bytes == null || bytes.length < 1) {
                logger.error("{} queryErrorDriverStatus() -> error -> instruction {} -> bytes {}", portName, ByteUtil.toSpacedHex(instructions.command), ByteUtil.toSpacedHex(bytes));
                // An empty reply means the port did not answer, so the result is DISCONNECT at
                // once and later commands are not sent.
                return DriverStatus.DISCONNECT;
            }

            logger.debug("{} queryErrorDriverStatus() -> instruction {} -> bytes {}", portName, ByteUtil.toSpacedHex(instructions.command), ByteUtil.toSpacedHex(bytes));
            switch (instructions) {
                case PRINTER_OFFLINE:
                    // Bits are tested in order 3, 6, 7, and the first one set decides the status.
                    // If none is set, continue moves on to the next detector command.
                    if (ByteUtil.isBitOne(bytes[0], 3)) {
                        return DriverStatus.OPEN_BOX;
                    }

                    if (ByteUtil.isBitOne(bytes[0], 6)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    if (ByteUtil.isBitOne(bytes[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    continue;
                case PRINTER_PAPER:
                    //func:两个状态位同时置位时判定为缺纸
                    if (ByteUtil.isBitOne(bytes[0], 6) && ByteUtil.isBitOne(bytes[0], 7)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    // If both bits are not set, break leaves the switch and DISCONNECT is returned
                    // below without sending later commands.
                    break;
                case PRINTER_FAULT:
                    // Tested in order 3, 4, 6, 7. If none is set, continue moves on to the next
                    // command.
                    if (ByteUtil.isBitOne(bytes[0], 3)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    if (ByteUtil.isBitOne(bytes[0], 4)) {
                        return DriverStatus.CUT_ERROR;
                    }
                    if (ByteUtil.isBitOne(bytes[0], 6)) {
                        return DriverStatus.FATAL_ERROR;
                    }
                    if (ByteUtil.isBitOne(bytes[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    continue;
                default:
                    break;
            }
            // Reached by PRINTER_PAPER without both bits, or by any other command in the default
            // branch.
            return DriverStatus.DISCONNECT;
        }
        // Reached only when every command continued without finding a status bit.
        return DriverStatus.DISCONNECT;
    }

    private void setSerialDeviceParams(SerialDeviceParams serialDeviceParams) {
        if (null == serialDeviceParams) {
            return;
        }
        logger.info("setSerialDeviceParams()-> serialDeviceParams:{}", serialDeviceParams);
        // Stored even when the port is closed, so that openDevice can apply it later.
        this.serialParams = serialDeviceParams;
        if (null == connection) {
            return;
        }
        if (!connection.isOpen()) {
            return;
        }

        // Numeric settings are mapped through CommParamUtils, and both device buffers are fixed at
        // 1024 bytes.
        connection.configure(new DeviceConfig.SerialBuilder()
                .setBaudRate(CommParamUtils.findBaudRate(serialParams.baudRate))
                .setDataBits(CommParamUtils.findDataBits(serialParams.byteSize))
                .setStopBits(CommParamUtils.findStopBits(serialParams.stopBits))
                .setParity(CommParamUtils.findParity(serialParams.parity))
                .setFlowCtrl(CommParamUtils.findFlowCtrl(serialParams.flowControlType))
                .setOutBufferSize(1024)
                .setInBufferSize(1024)
                .build());
    }

    @Override
    public byte[] transmitWithResult2(byte[] data, int bytesToRead, int timeout) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // A null data array or connection throws here and is caught below, which yields an
            // empty array.
            int bytesWritten = connection.bulkWrite(data, 0, data.length, timeout);
            logger.debug("transmitWithResult() -> mPortName:{}, result size:{},timeout:{} ", portName, bytesWritten, timeout);
            if (bytesWritten < data.length) {
                logger.warn("transmitWithResult()-> mPortName:{}, write() -> result < 0 ", portName);
                throw new TransmitterException("SerialPort write ->result < 0");
            }

            byte[] buffer = new byte[bytesToRead];
            int result = connection.bulkRead(buffer, 0, bytesToRead, timeout);
            // A partial read counts as a failure. For example, asking for 1 byte and getting 0 on
            // timeout throws here.
            if (result < 0 || result < bytesToRead) {
                logger.error("transmitWithResult()-> mPortName:{}, readAsyn: readLen ={},result={}", portName, bytesToRead, result);
                throw new TransmitterException("transmitWithResult()-> readAsyn: result < 0");
            }
            stream.write(buffer);
            logger.info("transmitWithResult()-> mPortName:{}, result={}", portName, ByteUtil.toSpacedHex(stream.toByteArray()));
            return stream.toByteArray();
        } catch (Exception e) {
            logger.error("transmitWithStream() -> mPortName:{}  ", portName, e);
            // The buffer is written to the stream only after a full read, so any failure returns
            // an empty array. Callers treat an empty array as no reply.
            return stream.toByteArray();
        } finally {
            CloseableUtil.closeQuietly(stream);
        }
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener listener) {
        if (null == listener) {
            logger.warn("mPortName:{} ,connect()-> listener is null", portName);
            return;
        }

        // The checker is registered on each connect, and release() runs DeviceManager.check with
        // the same checker.
        DeviceChecker checker = SerialCheckUtil.getDeviceChecker();
        if (checker != null) {
            DeviceManager.getInstance().registerChecker(checker);
        }

        if (isOpen()) {
            // An open port is reported as connected without creating a new connection.
            listener.onConnect(true);
            return;
        }

        // Opens an exclusive connection by port name and replaces any previous, closed connection
        // object.
        connection = (SerialDeviceConnection) DeviceManager.getInstance().createConnectionByName(portName, new Exclusive("Printer", "SerialPrinter", "Smart"));

        if (serialParams == null) {
            // Defaults are used only when no parameters were set before the first connect.
            serialParams = SerialDeviceParams.defaultParams();
        }
        listener.onConnect(openDevice());

    }

    @Override
    public void transmit2(byte[] data, int timeout) throws TransmitterException {
        logger.debug("transmit() -> mPortName:{}, data.length:{}, timeout={}", portName, data.length, timeout);
        // Empty data returns before the null-connection check.
        if (0 == data.length) {
            return;
        }
        if (null == connection) {
            throw new TransmitterException("transmit -> mConnection 为NULL，打印机异常");
        }

        int result = connection.bulkWrite(data, 0, data.length, timeout);
        // Only a negative count is treated as failure. A positive count smaller than data.length
        // is accepted here without resending the rest.
        if (result < 0) {
            logger.error("transmit() -> writeData() -> result < 0 ");
            throw new TransmitterException("mConnection write ->result < 0");
        }
        logger.info("transmit() -> transmitSuccess, mPortName:{}", portName);
    }

    @Override
    public void setDeviceParams(SerialDeviceParams serialDeviceParams) {
        if (null == serialDeviceParams) {
            return;
        }
        // Equal parameters skip reconfiguration. A null stored value compares unequal, so the
        // first call always applies.
        if (CommonUtils.isEqualNullSafe(serialDeviceParams, this.serialParams)) {
            return;
        }
        // Uses the same lock as connect and release, so the parameters cannot change while the
        // port is being opened or closed.
        synchronized (this) {
            setSerialDeviceParams(serialDeviceParams);
        }
    }

    @Override
    public void discardReadData() throws Exception {
        // Reads at most 2 × 64 bytes, each read waiting up to 100 ms. It stops early when a read
        // returns nothing, and a read that throws is logged before the next attempt.
        for (int k = 0; k < READ_ATTEMPTS; ++k) {
            byte[] data = new byte[64];
            try {
                int readResult = connection.bulkRead(data, 0, data.length, READ_TIMEOUT);
                if (readResult <= 0) {
                    break;
                }
            } catch (Exception e) {
                logger.error("readDataThrowAway() -> mPortName:{} ", portName, e);
            }
        }
    }

    @Override
    public DriverStatus queryDriverStatus2() {
        //func:查询设备状态并返回状态值
        if (!isOpen()) {
            return DriverStatus.DISCONNECT;
        }
        try {
            // The first query uses the flow-control read timeout, while the follow-up queries in
            // queryErrorDriverStatus use the connect timeout.
            final byte[] bytes = transmitWithResult2(CommonEscInstrutionSet.DetectorInstructions.PRINTER_STATUS.command, 1, flowControl.getTransmitReadTimeout());
            if (bytes == null || bytes.length < 1) {
                logger.error("{} queryDriverStatus() -> error -> bytes {}", portName, ByteUtil.toSpacedHex(bytes));
                return queryErrorDriverStatus();
            } else {
                DriverStatus status = parseDriverStatus(bytes);
                // Any non-OK result, which here can only be OFFLINE, triggers the detailed query
                // to find the specific cause.
                if (status != DriverStatus.OK) {
                    logger.error("queryDriverStatus() puid: {} status: {}", portName, status.getStatus());
                    return queryErrorDriverStatus();
                } else {
                    return status;
                }
            }
        } catch (Exception e) {
            logger.error("onConnect() -> exception", e);
            return DriverStatus.DISCONNECT;
        }
    }

    @Override
    public void transmitWithFlowControl2(byte[] bytes, int packetSize, int timeout) throws TransmitterException {

        if (bytes == null || bytes.length == 0) {
            return;
        }

        if (null == connection) {
            throw new TransmitterException("transmitWithFlowControl -> mConnection 为NULL，打印机异常");
        }


        logger.debug("transmitWithFlowControl() -> mPortName:{}, data.length:{}, buffer:{}, timeout={}", portName, bytes.length, packetSize, timeout);
        ByteArrayInputStream commands = new ByteArrayInputStream(bytes);

        try {
            // packetSize must be positive, because each loop reads at most packetSize bytes from
            // the stream.
            byte[] commandBuffer = new byte[packetSize];
            // 连续写入 0 字节的次数，写入成功后清零
            int retryCount = 0;
            while (commands.available() > 0) {
                Arrays.fill(commandBuffer, (byte) 0);
                // Marks the start of the current packet so that reset() can rewind to it for a
                // resend or a partial skip.
                commands.mark(0);
                // The last packet can be shorter than packetSize, so only readResult bytes are
                // written.
                int readResult = commands.read(commandBuffer, 0, packetSize);
                int writeResult = connection.bulkWrite(commandBuffer, 0, readResult, timeout);
                if (writeResult < 0) {
                    logger.error("transmitWithFlowControl() -> writeData() -> result < 0 ");
                    throw new TransmitterException("mConnection write ->result < 0");
                }

                if (writeResult == 0) {
                    // release() stops a send only at this point, on a zero-byte write.
                    if (this.released.get()) {
                        throw new TransmitterException("comm channel release");
                    }
                    // With MAX_RETRIES 3, the first and second consecutive zero writes resend the
                    // same packet and the third throws, so a packet is tried three times at most.
                    if (++retryCount < MAX_RETRIES) {
                        commands.reset();
                    } else {
                        logger.warn("transmitWithFlowControl() -> writeData() -> 重试 {} 次后，发送失败", MAX_RETRIES);
                        throw new TransmitterException("mConnection write -> failed after retry");
                    }
                } else {
                    retryCount = 0;
                    // On a partial write, the stream rewinds to the packet start and skips the
                    // bytes already sent. For example, with packetSize 256 and 100 bytes written,
                    // the next read starts at byte 100 of that packet.
                    if (writeResult < readResult) {
                        commands.reset();
                        long skipped = commands.skip(writeResult);
                        logger.info("transmitWithFlowControl() -> mPortName:{}, skip size: {}", portName, skipped);
                    }
                }
            }
        } finally {
            CloseableUtil.closeQuietly(commands);
        }
        logger.info("transmitWithFlowControl() -> transmitSuccess, mPortName:{}", portName);
    }

    @Override
    public void ensureOpen() {
        // A released channel is never reopened.
        if (released.get()) {
            return;
        }
        if (isOpen()) {
            return;
        }
        // Reuses the existing connection object. If connect() has never run, openDevice catches
        // the failure and returns false.
        openDevice();
    }

    @Override
    public synchronized void release() {
        DeviceChecker checker = SerialCheckUtil.getDeviceChecker();
        if (checker != null) {
            // Runs the checker that connect() registered before the port is closed.
            DeviceManager.getInstance().check(checker);
        }
        // Set before closing so that ensureOpen and stalled packet sends see the release.
        released.set(true);
        if (connection == null) {
            return;
        }
        connection.close();
    }

    @Override
    public boolean isOpen() {
        return null != connection && connection.isOpen();
    }

    @Override
    public DriverStatus monitor() {
        // Monitoring is the same query as queryDriverStatus2, so a monitor tick can reopen nothing
        // by itself; reopening is left to ensureOpen.
        return this.queryDriverStatus2();
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        // Always returns null, so monitors pass null hardware info to their notifier.
        return null;
    }
}
