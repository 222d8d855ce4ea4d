/*
 * Drives a serial printer through a Device that DeviceContext opens by port name, on top of
 * CommChannelV2. setReadTimeout opens the port and must run before any transfer. It applies the
 * stored SerialDeviceParams, which updateSerialParams may change at any time but re-applies only
 * while the device is open. Printing goes through writeChunk for a one-shot send or writeData for
 * chunked sends with retry, while exchange pairs a request with a fixed-length reply and feeds
 * readStatus. The device field is shared by the transfer, status and open methods; release closes
 * it and raises releaseFlag so writeData stops retrying.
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
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.TimeOutUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.erp.device.Device;
import com.sankuai.erp.device.DeviceContext;
import com.sankuai.erp.device.DeviceTypeEnum;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.peripheral.util.FreqUtils;
import com.sankuai.peripheral.util.Timer;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class OldCommChannelV2 extends CommChannelV2 {
    /**
     * Input buffer size handed to setPortParams, together with OUTPUT_BUFFER_SIZE, each time the
     * serial configuration is applied.
     */
    private static final int INPUT_BUFFER_SIZE = 1024;
    /**
     * Returned by readData when no device exists and by readStatus when exchange yields no bytes.
     */
    public static final int RESULT_ERROR = -1;
    /**
     * Number of zero-byte writes in a row that ends a writeData transfer.
     */
    public static final int MAX_RETRY_COUNT = 3;
    private static final int OUTPUT_BUFFER_SIZE = 1024;
    /**
     * Null until setReadTimeout opens the port; the transfer and status methods read it from here.
     */
    protected Device device = null;

    /**
     * Last parameters passed to updateSerialParams, or the defaults filled in when the port is
     * opened; applySerialConfig reads them.
     */
    protected SerialDeviceParams serialDeviceParams;

    /**
     * Throttles the failure report on open; a successful open resets it.
     */
    protected final FreqUtils.FreqCtrl freqCtrl2 = FreqUtils.createOnceFreqCtrl();

    /**
     * Port name passed to openDevice, taken from the puid with its driver prefix removed.
     */
    protected final String portName2;

    protected final FlowControlParameter flowControlParameter2;

    /**
     * Set by release; writeData checks it when a write returns zero bytes, so it can stop instead
     * of retrying.
     */
    protected final AtomicBoolean releaseFlag;

    public OldCommChannelV2(String puid, FlowControlParameter flowControlParameter,
                            DriverConfigWrapper driverConfig, ConnectionParameter driverConnection, InstructionSet instructionSet) {
        super(puid, flowControlParameter, driverConfig, driverConnection, instructionSet);

        this.portName2 = PuidUtils.stripDriverPrefix(puid);
        this.flowControlParameter2 = flowControlParameter;
        releaseFlag = new AtomicBoolean(false);
    }

    @Override
    protected int bytesAvailable() throws Exception {
        // Fixed figure, returned whatever the device state.
        return 64;
    }

    @Override
    protected Logger createLogger() {
        return LoggerFactory.getLogger("OldCommChannelV2");
    }

    @Override
    protected int readData(byte[] buf, int offset, int len, int timeOutMs) throws Exception {
        // Fills buf through device.writeBuffer and returns its count, or RESULT_ERROR when no
        // device has been opened.
        return device == null ? RESULT_ERROR : device.writeBuffer(buf, offset, len, timeOutMs);
    }

    @Override
    public void close() {
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return this.hardWareInfo;
    }

    @Override
    public DriverStatus detectStatus() {
        // Needs only an open, connected device and sends nothing; detectStatusStrict also queries
        // the printer.
        return isDeviceReady(this.device) ? DriverStatus.OK : DriverStatus.DISCONNECT;
    }

    @Override
    public byte[] exchange(byte[] request, int readLength, int timeOutMs) {

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            // The request must be taken in full: a result below request.length, such as 3 of 4
            // bytes, throws.
            int result = this.device.readBuffer(request, 0, request.length, timeOutMs);
            this.logger.trace("transmitWithResult() -> mPortName:{}, result size:{},timeout:{} ", this.portName2, result, timeOutMs);
            if (result < request.length) {
                this.logger.warn("transmitWithResult()-> mPortName:{}, write() -> result < 0 ", this.portName2);
                throw new TransmitterException("SerialPort write ->result < 0");
            }
            // The reply buffer is exactly readLength bytes, so a shorter reply fails instead of
            // being returned short.
            byte[] buf = new byte[readLength];
            result = this.device.writeBuffer(buf, 0, buf.length, timeOutMs);
            if (result < 0 || result < readLength) {
                this.logger.error("transmitWithResult()-> mPortName:{}, readAsyn: readLen ={},result={}", this.portName2, readLength, result);
                throw new TransmitterException("transmitWithResult()-> readAsyn: result < 0");
            }
            bs.write(buf);
            this.logger.debug("transmitWithResult()-> mPortName:{}, result={}", this.portName2, ByteUtil.toSpacedHex(bs.toByteArray()));
            return bs.toByteArray();
        } catch (Exception e) {
            // Every failure, a null device included, is logged and swallowed; the stream is
            // returned as it stands, normally empty, which readStatus treats as an error.
            this.logger.warn("transmitWithStream() -> mPortName:{}  ", this.portName2, e);
        } finally {
            CloseableUtil.closeQuietly(bs);
        }
        return bs.toByteArray();
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener connectListener) {
        logger.info("connect() -> :mPortName = {}", portName2);
        // Without a listener no probe is made at all.
        if (connectListener == null) {
            return;
        }
        long startConnectTime = TimeUtils.nowMillis();
        try {
            // The link counts as connected only when monitor() reports OK; the elapsed time is
            // reported either way.
            boolean connected = monitor() == DriverStatus.OK;
            PrinterMonitorReporter.getInstance().reportDeviceManageSerial(puid, false, connected, "", (TimeUtils.nowMillis() - startConnectTime));
            connectListener.onConnect(connected);
        } catch (Exception e) {
            // A probe failure is reported and delivered to the listener as not connected, never
            // thrown.
            PrinterMonitorReporter.getInstance().reportDeviceManageSerial(puid, false, false, "", (TimeUtils.nowMillis() - startConnectTime));
            connectListener.onConnect(false);
            logger.warn("connect -> puid:{}", puid, e);
        }
    }

    @Override
    public DriverStatus detectStatusStrict() {
        if (!isDeviceReady(this.device)) {
            return DriverStatus.DISCONNECT;
        }
        try {
            // Sends a status query with the flow-control read timeout; any exception falls through
            // to DISCONNECT.
            return this.queryDriverStatus(this.flowControlParameter2.getTransmitReadTimeout());
        } catch (Exception e) {
            this.logger.exception("detectStatusStrict() -> exception", e);
        }
        return DriverStatus.DISCONNECT;
    }

    @Override
    public int readStatus(byte[] src, byte[] dest, int offset, int timeOutMs) {
        // Asks exchange for exactly dest.length bytes; an empty result, for instance after a
        // timeout, yields RESULT_ERROR and leaves dest untouched.
        byte[] srcBytes = this.exchange(src, dest.length, timeOutMs);
        if (srcBytes == null || srcBytes.length == 0) {
            return RESULT_ERROR;
        }
        // exchange returns a non-empty array only after reading all dest.length bytes, so this
        // copy cannot run past srcBytes.
        System.arraycopy(srcBytes, 0, dest, 0, dest.length);
        return dest.length;
    }

    @Override
    public void writeChunk(byte[] data,  int connectTimeout) throws Exception {


        try {
            // Null or empty data does nothing.
            if (data == null || data.length == 0) {
                return;
            }
            if (device == null) {
                throw new TransmitterException("transmit -> device " + "\u4e3a" + "NULL\uFF0C" + "\u6253\u5370\u673A\u5f02\u5E38");
            }


            // The whole buffer goes to device.readBuffer in one call, and only a negative result
            // is treated as failure.
            int result = this.device.readBuffer(data, 0, data.length, connectTimeout);

            if (result < 0) {
                this.logger.error("transmit() -> writeData() -> result < 0 ");
                throw new TransmitterException("device write ->result < 0");
            }
            this.logger.trace("transmit() -> mPortName:{}, data.length:{}, timeout={}", this.portName2, data.length, connectTimeout);

        } catch (TransmitterException e) {
            // TransmitterException is rewrapped as itself; any other exception becomes
            // PrinterUnknownException.
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }

    @Override
    public void writeData(byte[] src, int buffer,  int connectTimeout) throws Exception {
        if (src == null || src.length == 0) {
            return;
        }
        // This check sits outside the try, so a missing device throws TransmitterException without
        // rewrapping.
        if (device == null) {
            throw new TransmitterException("transmitWithFlowControl -> device " + "\u4e3a" + "NULL\uFF0C" + "\u6253\u5370\u673A\u5f02\u5E38");
        }
        logger.trace("transmitWithFlowControl() -> mPortName:{}, data.length:{}, buffer:{}, connectTimeout={}", portName2, src.length, buffer, connectTimeout);
        ByteArrayInputStream in = new ByteArrayInputStream(src);
        byte[] readBuf = new byte[buffer];
        try {
            int retryCount = 0;
            while (in.available() > 0) {
                Arrays.fill(readBuf, (byte) 0);
                // Marking each chunk start lets reset rewind to it; ByteArrayInputStream ignores
                // the read limit, so 0 is enough.
                in.mark(0);
                // readLen is at most buffer: 10 bytes with buffer 4 are read as 4, 4, then 2.
                int readLen = in.read(readBuf, 0, buffer);

                // The timeout for each chunk is derived from the buffer size by TimeOutUtils.
                int result = this.device.readBuffer(readBuf, 0, readLen, TimeOutUtils.getTimeout(buffer));
                if (result < 0) {
                    logger.error("transmitWithFlowControl() -> writeData() -> result < 0 ");
                    throw new TransmitterException("device write ->result < 0");
                }
                if (result == 0) {// 本次未写入数据
                    // 如果channel已释放，直接往外抛出异常终止传输流程
                    if (releaseFlag.get()) {
                        throw new Exception("comm channel release");
                    }
                    // 获取当前重试次数,如果达到上限，则抛出异常终止流程，否则继续重试
                    if (++retryCount >= MAX_RETRY_COUNT) {
                        logger.warn("transmitWithFlowControl() -> writeData() -> \u91cd\u8bd5 {} \u6b21\u540E\uff0C\u53D1\u9001\u5931\u8D25", MAX_RETRY_COUNT);
                        throw new TransmitterException("device write -> failed after retry");
                    }
                    // Rewinding to the chunk start resends the same bytes; with the counter going
                    // 1, 2, 3, the third zero-byte write in a row throws.
                    in.reset();
                    logger.debug("transmitWithFlowControl() -> mPortName:{}, result: {}", portName2, result);
                } else {
                    // 写入成功后重新计数
                    retryCount = 0;
                    if (result < readLen) {// 部分字节发送成功
                        // Rewind, then skip the bytes accepted: if 4 were read and 3 written, the
                        // next chunk starts with the remaining byte.
                        in.reset();
                        long skipSize = in.skip(result);
                        logger.debug("transmitWithFlowControl() -> mPortName:{}, skip size: {}", portName2, skipSize);
                    }
                }
                // Waits connectTimeout ms after every attempt, whether it succeeded or not.
                CommonUtils.quietSleep(connectTimeout);
            }
        } catch (TransmitterException e) {
            // Same wrapping as writeChunk, so the abort after release surfaces as
            // PrinterUnknownException.
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        } finally {
            CloseableUtil.closeQuietly(in);
        }
        logger.info("transmitWithFlowControl() -> transmitSuccess, mPortName:{}", portName2);
    }

    @Override
    public void updateSerialParams(SerialDeviceParams params) {
        if (params == null) {
            return;
        }
        // Equal parameters are ignored, so repeated calls do not reconfigure the port.
        if (CommonUtils.isEqualNullSafe(params, serialDeviceParams)) {
            return;
        }

        synchronized (this) {
            // Stored even while the port is closed, so the next open applies them.
            serialDeviceParams = params;
            if (device == null) {
                return;
            }
            if (!device.isOpen() ) {
                return;
            }

            applySerialConfig();
        }
    }

    /**
     * Pushes every stored serial setting plus the fixed buffer sizes to the device; callers must
     * ensure device and serialDeviceParams are non-null.
     */
    private void applySerialConfig() {
        device.setPortParams(serialDeviceParams.baudRate, serialDeviceParams.byteSize, serialDeviceParams.stopBits, serialDeviceParams.parity, serialDeviceParams.flowControlType, INPUT_BUFFER_SIZE, OUTPUT_BUFFER_SIZE);
    }
    private boolean isDeviceReady(final Device allowBeInterrupt) {
        // Ready means opened, open and connected; a null device is not ready.
        return allowBeInterrupt != null && allowBeInterrupt.isOpen() && allowBeInterrupt.isConnected();
    }
    /**
     * Opens the COM device, applies the serial settings and raises DTR; it returns at once when
     * the device is already open and connected.
     */
    @Override
    public void setReadTimeout( int timeout)
            throws Exception {
        if (isDeviceReady(this.device)) {
            return;
        }
        // A blank port name cannot be opened and is reported as a parameter error.
        if (StringUtils.isEmpty(portName2)) {
            this.logger.warn("openDevice()-> \u5931\u8d25 -> mPortName :{}", portName2);
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        device = DeviceContext.getService(0).openDevice(portName2, DeviceTypeEnum.COM);
        // Defaults are used when updateSerialParams never supplied values.
        if (serialDeviceParams == null) {
            serialDeviceParams = SerialDeviceParams.defaultParams();
        }
        this.logger.debug("openDevice()-> {} mSerialDeviceParams{}", portName2, serialDeviceParams);

        Timer timer = new Timer();

        // Failure reports pass only when freqCtrl2 allows them, while a success is always reported
        // and resets it.
        if (!device.open()) {
            if (freqCtrl2.allow()) {
                PrinterMonitorReporter.getInstance().reportDeviceManageSerial(puid, true, false, "\u8001\u65b9\u6848\u5f02\u5e38\u539f\u56e0\u672a\u77e5", timer.elapsedMillis());
            }
            throw new PrinterException(PrinterException.ErrorCode.DRIVER_CONNECT_ERROR);
        }
        PrinterMonitorReporter.getInstance().reportDeviceManageSerial(puid, true, true, "", timer.elapsedMillis());
        freqCtrl2.reset();
        applySerialConfig();

        this.device.setDtr(true);
    }

    @Override
    public synchronized void release() {
        // The flag goes up before closing, so a writeData loop that meets a zero-byte write aborts
        // instead of retrying.
        releaseFlag.set(true);
        if (device == null) {
            return;
        }
        device.close();
    }
}
