/*
 * Drives a printer over a serial port through a Device opened by port name. connect or ensureOpen
 * opens the port, applies stored or default SerialDeviceParams and raises DTR. transmit2 sends one
 * block, transmitWithFlowControl2 sends in chunks and resends unsent bytes, and
 * transmitWithResult2 sends a command and reads a fixed-length reply. queryDriverStatus2, also
 * used by monitor, sends the status command and, on no reply or a non-OK byte, walks the other
 * detector commands to name the fault. The released flag, set by release, stops ensureOpen from
 * reopening and aborts a stalled chunked send.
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
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.device.Device;
import com.sankuai.erp.device.DeviceContext;
import com.sankuai.erp.device.DeviceTypeEnum;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 串口版本连接
 */
public class OldCommChannel extends AbstractChannel implements ICommChannel {

    public static final int unsetValue = -1;
    /**
     * Limit on consecutive zero-byte writes in transmitWithFlowControl2; the third in a row
     * throws, so a chunk is tried at most three times without progress.
     */
    public static final int maxWriteRetries = 3;
    /**
     * Timeout and count of the 64-byte reads that discardReadData uses to drain input.
     */
    private static final int readTimeout = 100;
    private static final int readAttempts = 2;
    protected final Logger logger = LoggerFactory.getLogger("OldCommChannel");
    protected final String portName;
    protected final FlowControlParameter flowControl;
    protected final ConnectionParameter connection;
    /**
     * Set by release and never cleared; read without a lock by ensureOpen and by the chunk loop of
     * a transfer running on another thread.
     */
    protected final AtomicBoolean released;
    /**
     * Kept while the port is closed so openDevice3 applies the latest values on the next open;
     * when still null there, defaults are used.
     */
    protected SerialDeviceParams serialParams;
    /**
     * Null until the first openDevice3 that passes the port-name check; assigned before open() is
     * called, so a failed open still leaves an instance that release can close.
     */
    protected Device device = null;

    public OldCommChannel(String portName, FlowControlParameter flowControl, ConnectionParameter connection) {
        this.portName = portName;
        this.flowControl = flowControl;
        this.connection = connection;
        this.released = new AtomicBoolean(false);
    }


    /**
     * Returns false on an empty port name, a failed open() or any exception. Parameters are
     * applied only after open() succeeds, because applySerialParams skips a closed device.
     */
    private boolean openDevice3() {

        if (StringUtils.isEmpty(portName)) {

            logger.warn("openDevice()-> 失败 -> mPortName :{}", portName);
            return false;
        }

        try {
            device = DeviceContext.getService(0).openDevice(portName, DeviceTypeEnum.COM);

            if (serialParams == null) {

                serialParams = SerialDeviceParams.defaultParams();
            }
            logger.info("openDevice()-> {} mSerialDeviceParams{}", portName, serialParams);
            boolean openResult = device.open();
            if (!openResult) {
                return false;
            }

            applySerialParams(serialParams);

            device.setDtr(true);

            return true;
        } catch (Exception e) {

            logger.error("openDevice()-> 失败 -> mPortName :{}", portName, e);
            return false;
        }
    }

    /**
     * The caller must pass at least one byte; only bytes[0] is read, and the result is only ever
     * OK or OFFLINE.
     */
    private DriverStatus parseDriverStatus(byte[] bytes) {
        // 第4、6、7位任一置位视为脱机
        DriverStatus driverStatus = DriverStatus.OK;
        if (ByteUtil.isBitOne(bytes[0], 4) || ByteUtil.isBitOne(bytes[0], 6) || ByteUtil.isBitOne(bytes[0], 7)) {
            //返回脱机状态
            driverStatus = DriverStatus.OFFLINE;
        }
        logger.debug("parseDriverStatus -> receive: {}", ByteUtil.toSpacedHex(bytes));
        return driverStatus;
    }

    /**
     * Sends each detector command except PRINTER_STATUS in enum order, reading one byte with the
     * connect timeout, and stops at the first one that yields a status. Only PRINTER_OFFLINE and
     * PRINTER_FAULT with none of their bits set let the loop go on. PRINTER_PAPER and any other
     * constant always return, so commands declared after them are never sent. No reply, or running
     * out of commands, gives DISCONNECT.
     */
    private DriverStatus queryErrorDriverStatus3() throws IOException {
        for (CommonEscInstrutionSet.DetectorInstructions instruction : CommonEscInstrutionSet.DetectorInstructions.values()) {
            if (CommonEscInstrutionSet.DetectorInstructions.PRINTER_STATUS == instruction) {
                continue;
            }
            byte[] bytes = transmitWithResult2(instruction.command, 1, connection.getConnectTimeout());

            if (bytes == null || bytes.length < 1) {

                logger.error("{} queryErrorDriverStatus() -> error -> instruction {} -> bytes {}", portName,
                        ByteUtil.toSpacedHex(instruction.command), ByteUtil.toSpacedHex(bytes));
                return DriverStatus.DISCONNECT;
            }
            logger.debug("{} queryErrorDriverStatus() -> instruction {} -> bytes {}", portName,
                    ByteUtil.toSpacedHex(instruction.command), ByteUtil.toSpacedHex(bytes));
            switch (instruction) {

                case PRINTER_OFFLINE:
                    // Bits are tested in this order, so a byte with bits 3 and 6 both set gives
                    // OPEN_BOX, not MISS_PAPER.
                    if (ByteUtil.isBitOne(bytes[0], 3)) {
                        return DriverStatus.OPEN_BOX;
                    } else if (ByteUtil.isBitOne(bytes[0], 6)) {
                        return DriverStatus.MISS_PAPER;
                    } else if (ByteUtil.isBitOne(bytes[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    break;

                case PRINTER_PAPER:
                    // Both bits must be set; either one alone falls through to DISCONNECT.
                    if (ByteUtil.isBitOne(bytes[0], 6) && ByteUtil.isBitOne(bytes[0], 7)) {
                        return DriverStatus.MISS_PAPER;
                    }
                    return DriverStatus.DISCONNECT;

                case PRINTER_FAULT:
                    if (ByteUtil.isBitOne(bytes[0], 3)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    } else if (ByteUtil.isBitOne(bytes[0], 4)) {
                        return DriverStatus.CUT_ERROR;
                    } else if (ByteUtil.isBitOne(bytes[0], 6)) {
                        return DriverStatus.FATAL_ERROR;
                    } else if (ByteUtil.isBitOne(bytes[0], 7)) {
                        return DriverStatus.RECOVERABLE_ERROR;
                    }
                    break;
                default:
                    return DriverStatus.DISCONNECT;
            }
        }

        return DriverStatus.DISCONNECT;

    }

    /**
     * Null is ignored. A non-null value is stored first and reaches the port only if a device
     * exists and is open.
     */
    private void applySerialParams(SerialDeviceParams params) {
        if (params == null) {

            return;
        }
        logger.info("setSerialDeviceParams()-> serialDeviceParams:{}", params);
        serialParams = params;

        if (device == null) {
            return;
        }

        if (!device.isOpen()) {
            return;
        }
        device.setPortParams(serialParams.baudRate, serialParams.byteSize, serialParams.stopBits, serialParams.parity, serialParams.flowControlType, 1024, 1024);
    }

    /**
     * Passes data to device.readBuffer and treats a count below data.length as a failed write. It
     * then passes a new readLen-byte array to device.writeBuffer and requires readLen bytes back.
     * Any failure, including a null device, is logged and yields an empty array instead of an
     * exception, which is why callers test for a length below 1.
     */
    @Override

    public byte[] transmitWithResult2(byte[] data, int readLen, int maxTimeout) {

        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();

        try {

            int writeAsynResult = device.readBuffer(data, 0, data.length, maxTimeout);
            logger.debug("transmitWithResult() -> mPortName:{}, result size:{},timeout:{} ", portName, writeAsynResult, maxTimeout);

            if (writeAsynResult < data.length) {

                logger.warn("transmitWithResult()-> mPortName:{}, write() -> result < 0 ", portName);
                throw new TransmitterException("SerialPort write ->result < 0");
            }

            final byte[] readBuffer = new byte[readLen];

            int readAsynResult = device.writeBuffer(readBuffer, 0, readLen, maxTimeout);

            if (readAsynResult < 0 || readAsynResult < readLen) {

                logger.error("transmitWithResult()-> mPortName:{}, readAsyn: readLen ={},result={}", portName, readLen, readAsynResult);
                throw new TransmitterException("transmitWithResult()-> readAsyn: result < 0");
            }

            resultStream.write(readBuffer);

            logger.info("transmitWithResult()-> mPortName:{}, result={}", portName, ByteUtil.toSpacedHex(resultStream.toByteArray()));
            return resultStream.toByteArray();

        } catch (Exception e) {
            logger.error("transmitWithStream() -> mPortName:{}  ", portName, e);
        } finally {
            CloseableUtil.closeQuietly(resultStream);
        }

        return resultStream.toByteArray();
    }

    /**
     * Synchronized with release and setDeviceParams. A null listener gets no callback. An already
     * open port reports true without reopening; otherwise the listener gets the result of
     * openDevice3.
     */
    @Override

    public synchronized void connect(Channel.OnConnectListener listener) {
        if (listener == null) {
            logger.error("mPortName:{} ,connect()-> listener is null", portName);
            return;
        }

        if (isOpen()) {
            listener.onConnect(true);
            return;
        }

        listener.onConnect(openDevice3());
    }

    /**
     * Empty data returns before the null-device check. Only a negative count fails; a count below
     * data.length is logged as success and not resent.
     */
    @Override

    public void transmit2(byte[] data, int maxTimeout) throws TransmitterException {

        logger.debug("transmit() -> mPortName:{}, data.length:{}, timeout={}", portName, data.length, maxTimeout);

        if (data.length == 0) {
            return;
        }

        if (device == null) {
            throw new TransmitterException("transmit -> mDevice 为NULL，打印机异常");
        }

        int result = device.readBuffer(data, 0, data.length, maxTimeout);
        if (result < 0) {

            logger.error("transmit() -> writeData() -> result < 0 ");
            throw new TransmitterException("mDevice write ->result < 0");
        }

        logger.info("transmit() -> transmitSuccess, mPortName:{}", portName);
    }

    /**
     * 设置/更新串口参数
     */
    @Override
    public void setDeviceParams(SerialDeviceParams params) {
        if (params == null) {
            return;
        }

        // Parameters judged equal by isEqualNullSafe skip reconfiguring the port.
        if (CommonUtils.isEqualNullSafe(params, serialParams)) {
            return;
        }

        // Takes the same lock as connect and release, so new parameters are not applied while
        // either of them runs.
        synchronized (this) {
            applySerialParams(params);
        }

    }

    /**
     * Reads up to readAttempts times, 64 bytes each with readTimeout, and stops at the first read
     * that returns 0 or less. Exceptions, including those from a null device, are caught and
     * logged, and the loop goes on.
     */
    @Override

    public void discardReadData() throws Exception {

        for (int i = 0; i < readAttempts; i++) {

            byte[] readBackBuffer = new byte[64];
            try {
                int ret;
                ret = device.writeBuffer(readBackBuffer, 0, readBackBuffer.length, readTimeout);
                if (ret <= 0) {
                    break;
                }
            } catch (Exception e) {

                logger.error("readDataThrowAway() -> mPortName:{} ", portName, e);
            }
        }
    }

    /**
     * A closed port gives DISCONNECT without sending anything. The status command reads one byte
     * with the flow-control read timeout. An empty reply or a non-OK result hands over to
     * queryErrorDriverStatus3, and any exception gives DISCONNECT.
     */
    @Override
    public DriverStatus queryDriverStatus2() {

        if (!isOpen()) {
            return DriverStatus.DISCONNECT;
        }

        try {
            byte[] bytes = transmitWithResult2(CommonEscInstrutionSet.DetectorInstructions.PRINTER_STATUS.command, 1, flowControl.getTransmitReadTimeout());

            if (bytes == null || bytes.length < 1) {

                logger.error("{} queryDriverStatus() -> error -> bytes {}", portName, ByteUtil.toSpacedHex(bytes));

                return queryErrorDriverStatus3();
            }

            DriverStatus driverStatus = parseDriverStatus(bytes);

            if (driverStatus != DriverStatus.OK) {

                logger.error("queryDriverStatus() puid: {} status: {}", portName, driverStatus.getStatus());

                return queryErrorDriverStatus3();
            }

            return driverStatus;

        } catch (Exception e) {

            logger.error("onConnect() -> exception", e);
            return DriverStatus.DISCONNECT;
        }
    }

    /**
     * Sends data in chunks of at most buffer bytes; a negative buffer throws when the array is
     * allocated. Each chunk is marked before it is read so it can be resent: a zero count resends
     * it, and a partial count rewinds to the mark and skips what was written. Example: with buffer
     * 512 and 300 bytes written, the next read starts at byte 300 of that chunk and sends its last
     * 212 bytes plus the next 300.
     */
    @Override

    public void transmitWithFlowControl2(byte[] data, int buffer, int maxTimeout) throws TransmitterException {
        if (data == null || data.length == 0) {
            return;
        }

        if (device == null) {
            throw new TransmitterException("transmitWithFlowControl -> mDevice 为NULL，打印机异常");
        }

        logger.debug("transmitWithFlowControl() -> mPortName:{}, data.length:{}, buffer:{}, timeout={}",
                portName, data.length, buffer, maxTimeout);

        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        final byte[] buf = new byte[buffer];

        try {
            // 连续写入 0 字节的次数
            int retryCount = 0;

            while (bais.available() > 0) {

                // 清空上一轮的使用的缓存
                Arrays.fill(buf, (byte) 0);
                bais.mark(0);
                int readLen = bais.read(buf, 0, buffer);

                int currentWriteResult = device.readBuffer(buf, 0, readLen, maxTimeout);
                if (currentWriteResult < 0) {

                    logger.error("transmitWithFlowControl() -> writeData() -> result < 0 ");
                    throw new TransmitterException("mDevice write ->result < 0");
                }

                if (currentWriteResult == 0) {
                    // 写入字节数为0时检查连接是否已释放，并限制连续重试次数
                    if (released.get()) {
                        throw new TransmitterException("comm channel release");
                    }
                    if (++retryCount >= maxWriteRetries) {
                        logger.warn("transmitWithFlowControl() -> writeData() -> 重试 {} 次后，发送失败", maxWriteRetries);
                        throw new TransmitterException("mDevice write -> failed after retry");
                    }
                    bais.reset();
                    continue;
                }
                // Any progress resets the count, so the limit applies only to consecutive zero
                // writes.
                retryCount = 0;

                // 重新对数据和索引赋值
                if (currentWriteResult < readLen) {
                    bais.reset();
                    long skipSize = bais.skip(currentWriteResult);
                    logger.info("transmitWithFlowControl() -> mPortName:{}, skip size: {}", portName, skipSize);
                }
            }
        } finally {
            CloseableUtil.closeQuietly(bais);
        }

        logger.info("transmitWithFlowControl() -> transmitSuccess, mPortName:{}", portName);
    }

    /**
     * Does nothing after release or when the port is already open. A failed open is neither
     * reported nor thrown, so callers see it only through isOpen.
     */
    @Override
    public void ensureOpen() {
        if (released.get()) {
            return;
        }
        if (isOpen()) {
            return;
        }
        openDevice3();

    }

    /**
     * Marks the channel released before closing, so a transfer that next writes zero bytes throws
     * instead of retrying. The device stays non-null after close, and isOpen then depends on the
     * device reporting itself closed.
     */
    @Override
    public synchronized void release() {
        released.set(true);
        if (device == null) {
            return;
        }

        device.close();

    }

    /**
     * All three must hold: the device exists, is open and is connected.
     */
    @Override
    public boolean isOpen() {
        return device != null && device.isOpen() && device.isConnected();
    }

    /**
     * Always null; this channel reports no hardware info.
     */
    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return null;
    }


    /**
     * Same as queryDriverStatus2, so each poll sends the status command and possibly the detector
     * commands.
     */
    @Override

    public DriverStatus monitor() {

        return queryDriverStatus2();

    }

}
