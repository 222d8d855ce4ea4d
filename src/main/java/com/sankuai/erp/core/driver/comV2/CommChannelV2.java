/*
 * Drives a printer over a serial port through the peripheral DeviceManager connection API.
 * setReadTimeout opens the port on demand: it creates one exclusive connection, applies the stored
 * serial parameters (or the defaults), flushes the port and reports the result to the monitor.
 * writeChunk, writeData and exchange then push bytes through writeBytes, and exchange and
 * readStatus read replies through readData. updateSerialParams can change the line settings at any
 * time, and release closes the port and sets the released flag, which later opens and writes
 * check.
 */
package com.sankuai.erp.core.driver.comV2;

import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.AbstractChannelV2;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommParamUtils;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.SerialCheckUtil;
import com.sankuai.erp.core.utils.TimeOutUtils;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.peripheral.manage.DeviceConfig;
import com.sankuai.peripheral.manage.DeviceConnection;
import com.sankuai.peripheral.manage.DeviceManager;
import com.sankuai.peripheral.manage.Exclusive;
import com.sankuai.peripheral.manage.SerialDeviceConnection;
import com.sankuai.peripheral.manage.check.DeviceChecker;
import com.sankuai.peripheral.util.FreqUtils;
import com.sankuai.peripheral.util.Timer;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 串口连接通道
 */
public class CommChannelV2 extends AbstractChannelV2 {

    /**
     * 写入失败的重试上限
     */
    public static final int RETRY_LIMIT = 3;

    /**
     * 读写失败时的结果值
     */
    public static final int ERROR_RESULT = -1;

    /**
     * Gates failure reports from setReadTimeout: a failed flush is reported only when allow()
     * agrees, and every successful flush resets the control.
     */
    protected final FreqUtils.FreqCtrl freqCtrl = FreqUtils.createOnceFreqCtrl();

    private static final int READ_BUFFER_SIZE = 1024;

    private static final int WRITE_BUFFER_SIZE = 1024;

    /**
     * Line settings used by applySerialConfig; null until updateSerialParams sets them or
     * setReadTimeout falls back to the defaults.
     */
    protected SerialDeviceParams serialParams;

    protected final String portName;

    /**
     * Set once by release and never cleared; setReadTimeout and the zero-byte retry path in
     * writeData check it to stop working on a released channel.
     */
    protected final AtomicBoolean released;

    /**
     * 一个connection对象管理一个串口
     */
    protected SerialDeviceConnection deviceConnection = null;

    protected final FlowControlParameter flowControlParameter;

    /**
     * 构造函数
     *
     * @param puid                 :           PUID
     * @param flowControlParameter :   Flow control parameter
     * @param configWrapper        :          Configuration parameter
     * @param connectionParameter  :   Connection parameter
     * @param instructionSet       :   Instruction set
     */
    public CommChannelV2(String puid, FlowControlParameter flowControlParameter, DriverConfigWrapper configWrapper,
                         ConnectionParameter connectionParameter, InstructionSet instructionSet) {
        super(puid, connectionParameter, configWrapper, instructionSet);
        // The device name passed to DeviceManager is the puid with its driver prefix removed; an
        // empty result makes connect report failure and setReadTimeout throw PARAM_ERROR.
        this.portName = PuidUtils.stripDriverPrefix(puid);
        this.flowControlParameter = flowControlParameter;
        released = new AtomicBoolean(false);
    }

    /**
     * Builds a DeviceConfig from serialParams and pushes it to the current connection; callers
     * must make sure both serialParams and deviceConnection are non-null first.
     */
    private void applySerialConfig() {
        // Configure the serial port 配置串口参数
        DeviceConfig config = new DeviceConfig.SerialBuilder()
                .setBaudRate(CommParamUtils.findBaudRate(serialParams.baudRate))   //波特率
                .setDataBits(CommParamUtils.findDataBits(serialParams.byteSize))   //数据位bit
                .setStopBits(CommParamUtils.findStopBits(serialParams.stopBits))   //停止位bit
                .setParity(CommParamUtils.findParity(serialParams.parity))   //校验位
                .setFlowCtrl(CommParamUtils.findFlowCtrl(serialParams.flowControlType))   //流控
                .setOutBufferSize(WRITE_BUFFER_SIZE)
                .setInBufferSize(READ_BUFFER_SIZE)
                .build();
        deviceConnection.configure(config);
    }

    /**
     * Hook that exchange calls between its write and its read; it does nothing here.
     */
    protected void prepareRead(int timeout) {
    }

    /**
     * 读数据
     */
    @Override
    protected int readData(byte[] buffer, int offset, int length, int timeout) throws Exception {
        // Copies the field to a local so a concurrent release that nulls it cannot cause a null
        // dereference after the check.
        DeviceConnection connection = deviceConnection;
        if (connection == null) {
            return -1;
        }
        // Returns what bulkRead returns; exchange treats any value below the requested length as a
        // failure.
        int readLen = connection.bulkRead(buffer, offset, length, timeout);
        return readLen;
    }

    /**
     * Returns -1 when no connection exists, otherwise the byte count from bulkWrite; callers treat
     * a negative value as a failed write and 0 as "nothing written, retry".
     */
    protected int writeBytes(byte[] bytes, int offset, int length, int timeoutMillis) throws Exception {
        DeviceConnection connection = deviceConnection;
        if (connection == null) {
            return -1;
        }
        int writeLen = connection.bulkWrite(bytes, offset, length, timeoutMillis);
        return writeLen;
    }

    /**
     * Writes the whole request, then reads exactly len bytes, using the same timeout for each
     * step. A short write, a short read or any exception all give an empty array, so callers
     * cannot tell the failures apart and only need to test for emptiness.
     */
    @Override
    public byte[] exchange(byte[] req, int len, int timeout) {
        try {
            int result = writeBytes(req, 0, req.length, timeout);
            if (result < req.length) {
                logger.warn("puid {} transmitWithResult() -> mPortName:{}, 需要写入{}字节，但写入了{}字节, 写入总超时:{} ", puid, portName, req.length, result, timeout);
                return ByteUtil.emptyBytes();
            }
            prepareRead(timeout);
            byte[] buffer = new byte[len];
            int readLen = readData(buffer, 0, len, timeout);
            // A partial reply is refused: with len 4, a read of 3 bytes returns empty rather than
            // 3 bytes.
            if (readLen < 0 || readLen < len) {
                logger.error("puid {} transmitWithResult()-> mPortName:{}, 需要读取{}字节，读取了{}字节",
                        puid, portName, len, readLen);
                return ByteUtil.emptyBytes();
            }
            logger.debug("puid {} transmitWithResult()-> mPortName:{}, 读取了{}字节，内容为{}", puid, portName, readLen,
                    ByteUtil.toSpacedHex(buffer));
            return buffer;
        } catch (Exception exception) {
            logger.error("puid {} transmitWithStream() -> mPortName:{}  ", puid, portName, exception);
        }
        return ByteUtil.emptyBytes();
    }

    @Override
    protected Logger createLogger() {
        return LoggerFactory.getLogger("CommChannelV2");
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener onConnectListener) {
        logger.info("connect() -> :mPortName = {}, mPuid = {}", portName, puid);
        // A null listener returns before anything else, so no checker is registered and the port
        // is not probed.
        if (onConnectListener == null) {
            return;
        }
        // Registers the shared serial device checker, when one is set, before the port is probed.
        if (SerialCheckUtil.getDeviceChecker() != null) {
            DeviceManager.getInstance().registerChecker(SerialCheckUtil.getDeviceChecker());
        }
        if (StringUtils.isEmpty(portName)) {
            onConnectListener.onConnect(false);
            return;
        }
        // The connect result is whatever monitor() reports; only DriverStatus.OK counts as
        // success.
        DriverStatus driverStatus = monitor();
        onConnectListener.onConnect(driverStatus == DriverStatus.OK);
    }

    /**
     * Sends data in one write with no chunking or retry. A negative write result or a missing
     * connection becomes a TransmitterException, and any other exception becomes a
     * PrinterUnknownException. A short positive write is not treated as an error.
     */
    @Override
    public void writeChunk(byte[] data, int timeout) throws Exception {
        try {
            if (data == null || data.length == 0) {
                return;
            }
            if (deviceConnection != null) {
                int result = writeBytes(data, 0, data.length, timeout);
                if (result < 0) {
                    logger.error("puid {} transmit() -> writeData() -> result < 0 ", puid);
                    throw new TransmitterException("device write ->result < 0");
                }
                logger.debug("puid {} transmit() -> mPortName:{}, data.length:{}, timeout={}", puid, portName, data.length, timeout);
            } else {
                throw new TransmitterException("transmit -> device 为NULL，打印机异常");
            }
        } catch (TransmitterException transmitterException) {
            throw new TransmitterException(transmitterException);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }

    /**
     * Asks queryDriverStatus for a status using the flow-control read timeout; any exception is
     * reported as DISCONNECT instead of being thrown.
     */
    @Override
    public DriverStatus detectStatusStrict() {
        try {
            return queryDriverStatus(flowControlParameter.getTransmitReadTimeout());
        } catch (Exception e) {
            logger.error("puid {} detectStatusStrict() -> exception", puid, e);
            return DriverStatus.DISCONNECT;
        }
    }

    /**
     * Sends data in pieces of at most buffer bytes and sleeps delayTime after each attempt to
     * limit the rate. A short write resends the rest of the same piece. Three zero-byte writes in
     * a row abort the send, and any progress resets that counter. For example, 2500 bytes with
     * buffer 1024 go as 1024, 1024 and 452.
     */
    @Override
    public void writeData(byte[] data, int buffer, int delayTime) throws Exception {
        if (data == null || data.length == 0) {
            return;
        }
        if (deviceConnection == null) {
            throw new TransmitterException("transmitWithFlowControl -> device 为NULL，打印机异常");
        }
        logger.debug("puid {} transmitWithFlowControl() -> mPortName:{}, data.length:{}, buffer:{}, interval = {}",
                puid, portName, data.length, buffer, delayTime);
        int count = 0;
        int maxCount = RETRY_LIMIT;
        // The buffer size also sets the per-write timeout through TimeOutUtils, so a buffer of 0
        // would never consume the stream.
        byte[] bufPkg = new byte[buffer];
        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
        try {
            // 循环将数据包按固定长度分批发送
            while (bis.available() > 0) {
                // Clearing the scratch buffer is not needed for correctness, because only the
                // first readLen bytes are written.
                Arrays.fill(bufPkg, (byte) 0);
                // For a ByteArrayInputStream the mark limit is ignored, so mark(0) still lets
                // reset() return to the start of this piece.
                bis.mark(0);
                int readLen = bis.read(bufPkg, 0, bufPkg.length);
                int result = writeBytes(bufPkg, 0, readLen, TimeOutUtils.getTimeout(buffer));
                if (result < 0) {
                    logger.error("puid {} transmitWithFlowControl() -> writeData() -> result < 0 ", puid);
                    throw new TransmitterException("device write ->result < 0");
                }
                // Nothing was written, so the stream is rewound to resend the whole piece. It
                // stops with an exception if the channel was released meanwhile, or on the third
                // zero-byte write in a row.
                if (result == 0) {
                    if (released.get()) {
                        throw new Exception("comm channel release");
                    }
                    // 写入0字节时回退重试，连续3次写入0字节则终止发送
                    if (++count >= maxCount) {
                        logger.error("puid {} transmitWithFlowControl() -> writeData() -> 重试 {} 次后，发送失败",
                                puid, maxCount);
                        throw new TransmitterException("device write -> failed after retry");
                    }
                    bis.reset();
                    logger.debug("puid {} transmitWithFlowControl() -> mPortName:{}, result: {}",
                            puid, portName, result);
                } else if (result < readLen) {
                    // Partial write: for example, if 600 of 1024 bytes went out, the stream is
                    // rewound to the piece start and 600 bytes are skipped, so the next read
                    // starts with the 424 bytes that were not sent.
                    bis.reset();  // 回退到上次成功写入的地方
                    long readSize = bis.skip(result);
                    logger.debug("puid {} transmitWithFlowControl() -> mPortName:{}, skip size: {}", puid, portName, readSize);
                    count = 0;
                } else {
                    count = 0;
                }
                // 通过延时控制单位时间发包大小
                CommonUtils.quietSleep(delayTime);
            }
        } catch (TransmitterException te) {
            throw new TransmitterException(te);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        } finally {
            // Closing a byte-array stream releases nothing real; it runs on every exit path.
            CloseableUtil.closeQuietly(bis);
        }
        logger.info("puid {} transmitWithFlowControl() -> transmitSuccess, mPortName:{}", puid, portName);
    }

    /**
     * Opens the serial port if it is not already open; the timeout argument is not used here.
     * After release it only closes any connection still present and returns without opening.
     */
    @Override
    public void setReadTimeout(int timeout) throws Exception {
        if (released.get()) {
            DeviceConnection connection = deviceConnection;
            if (connection != null) {
                connection.close();
            }
            return;
        }
        // An already open port is left alone, so new serial parameters reach it only through
        // updateSerialParams.
        if (isPortOpen()) {
            return;
        }
        if (StringUtils.isEmpty(portName)) {
            logger.error("openDevice()-> 失败 -> mPortName :{}", portName);
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // The connection is created once and reused across reopenings; the Exclusive descriptor
        // claims the port for this printer.
        if (deviceConnection == null) {
            deviceConnection = (SerialDeviceConnection) DeviceManager.getInstance().createConnectionByName(portName,
                    new Exclusive("Printer", "SerialPrinter", "Smart"));
        }

        // Defaults are used only when updateSerialParams never supplied parameters; they remain
        // stored for later opens.
        if (serialParams == null) {
            serialParams = SerialDeviceParams.defaultParams();
        }

        // Configuration is applied on every open, before the flush.
        applySerialConfig();

        logger.info("openDevice()-> {} mSerialDeviceParams{}", portName, serialParams);

        Timer timer = new Timer();
        try {
            // Flushing is the step whose success or failure is reported with the elapsed time. A
            // success resets the frequency control.
            deviceConnection.flush();
            freqCtrl.reset();
            PrinterMonitorReporter.getInstance().reportDeviceManageSerial(puid, true, true, "",
                    timer.elapsedMillis());
        } catch (Exception e) {
            // Failure reports are limited by freqCtrl, but the exception is always rethrown to the
            // caller.
            if (freqCtrl.allow()) {
                PrinterMonitorReporter.getInstance().reportDeviceManageSerial(puid, true, false, e.getMessage(),
                        timer.elapsedMillis());
            }
            throw e;
        }

    }

    /**
     * Always reports 64, whatever the port holds.
     */
    @Override
    protected int bytesAvailable() throws Exception {
        return 64;
    }

    /**
     * Does nothing; the port is closed only by release, or by setReadTimeout after release.
     */
    @Override
    public void close() {
        // ignore;
    }

    /**
     * 释放串口相关资源
     */
    @Override
    public synchronized void release() {
        // The shared device checker runs before the flag is set and the port is closed.
        DeviceChecker deviceChecker = SerialCheckUtil.getDeviceChecker();
        if (deviceChecker != null) {
            DeviceManager.getInstance().check(deviceChecker);
        }
        // The flag is set before closing, so a writeData in its zero-byte retry loop stops at its
        // next check.
        released.set(true);
        DeviceConnection connection = deviceConnection;
        if (connection == null) {
            return;
        }
        if (connection.isOpen()) {
            deviceConnection.close();
        }
        deviceConnection = null;
    }

    /**
     * Stores new line settings, and reconfigures the port at once when it is open; otherwise they
     * take effect at the next setReadTimeout. Null is ignored. Parameters equal to the current
     * ones are skipped before taking the lock, which avoids a needless reconfigure.
     */
    public void updateSerialParams(SerialDeviceParams params) {
        if (params == null) {
            return;
        }
        if (CommonUtils.isEqualNullSafe(params, this.serialParams)) {
            return;
        }
        synchronized (this) {
            logger.debug("puid {} 修改串口配置 -> {}", puid, params);
            this.serialParams = params;
            if (isPortOpen()) {
                applySerialConfig();
            }
        }
    }

    /**
     * True only when a connection exists and reports itself open; the local copy guards against a
     * concurrent release nulling the field.
     */
    protected boolean isPortOpen() {
        DeviceConnection connection = deviceConnection;
        return connection != null && connection.isOpen();
    }

    /**
     * Sends req and expects exactly result.length bytes back, passing the buffer argument to
     * exchange as its timeout. On success it copies the reply into result and returns its length;
     * otherwise it returns ERROR_RESULT and leaves result untouched.
     */
    @Override
    public int readStatus(byte[] req, byte[] result, int timeout, int buffer) {
        byte[] tempResult = exchange(req, result.length, buffer);
        if (ByteUtil.isEmpty(tempResult)) {
            return ERROR_RESULT;
        }
        System.arraycopy(tempResult, 0, result, 0, result.length);
        return result.length;
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return hardWareInfo;
    }

    /**
     * A cheap check that only looks at whether the port is open, unlike detectStatusStrict, which
     * queries the device.
     */
    @Override
    public DriverStatus detectStatus() {
        return isPortOpen() ? DriverStatus.OK : DriverStatus.DISCONNECT;
    }
}
