/*
 * Drives a serial receipt printer over a managed serial connection, combining pin-level status
 * sampling with ESC status queries and software flow control. Before opening, connect runs the
 * Windows mode.com tool on the port; setReadTimeout then creates, configures and flushes the
 * connection. writeData splits a job into buffers and sends them through writeWithFlowControl,
 * which meters 64-byte blocks against the pin state. readData stamps readStartTime so that
 * monitor, when read abort is enabled, can reset a connection whose read has run past
 * READ_TIMEOUT_MS.
 */
package com.sankuai.erp.core.driver.comV2.wq;

import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.CommConfig;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.comV2.CommChannelV2;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommParamUtils;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.HornUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.peripheral.annotation.Nullable;
import com.sankuai.peripheral.manage.DeviceConfig;
import com.sankuai.peripheral.manage.DeviceManager;
import com.sankuai.peripheral.manage.Exclusive;
import com.sankuai.peripheral.manage.SerialDeviceConnection;
import com.sankuai.peripheral.manage.constant.FlowCtrl;
import com.sankuai.peripheral.manage.constant.InstanceType;
import com.sankuai.peripheral.util.FreqUtils;
import com.sankuai.peripheral.util.Threads;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class CommTzxChannelV2 extends CommChannelV2 {

    /**
     * Number of pin-status reads that readStatusBits ORs together, 50 ms apart, so one call takes
     * about 250 ms.
     */
    public static final int SAMPLE_COUNT = 5;

    static final int READ_TIMEOUT_MS = 5000;

    static final int POLL_INTERVAL_MS = 50;

    static final int STATUS_TIMEOUT_MS = 2000;

    static final int QUERY_TIMEOUT_MS = 5000;

    private final boolean bumpPrint;

    /**
     * Long.MAX_VALUE means no read is in progress: now minus Long.MAX_VALUE is negative, so the
     * check in monitor cannot pass. Volatile so that a value set by readData is visible when
     * monitor runs on another thread.
     */
    private volatile long readStartTime = Long.MAX_VALUE;

    /**
     * Limits the low-pin debug log in writeWithFlowControl to what allow() permits for the 50 ms
     * interval, so a long wait does not flood the log.
     */
    private final FreqUtils.FreqCtrl freqCtrl3 = FreqUtils.createFixedFreqCtrl(POLL_INTERVAL_MS);

    public CommTzxChannelV2(String puid, FlowControlParameter flowControlParameter, DriverConfigWrapper configWrapper, ConnectionParameter connectionParameter, PrintType printType, InstructionSet instructionSet) {
        super(puid, flowControlParameter, configWrapper, connectionParameter, instructionSet);
        // Only ESC_BUMP print jobs set this flag.
        bumpPrint = printType == PrintType.ESC_BUMP;
    }

    /**
     * Maps the stored serialParams to connection settings and always selects XON_XOFF; callers set
     * XON_XOFF again before building.
     */
    private DeviceConfig.SerialBuilder createSerialBuilder() {
        return new DeviceConfig.SerialBuilder()
                .setBaudRate(CommParamUtils.findBaudRate(serialParams.baudRate))
                .setDataBits(CommParamUtils.findDataBits(serialParams.byteSize))
                .setStopBits(CommParamUtils.findStopBits(serialParams.stopBits))
                .setParity(CommParamUtils.findParity(serialParams.parity))
                .setFlowCtrl(FlowCtrl.XON_XOFF);
    }

    protected String getDeviceName() {
        return portName;
    }

    @Override
    protected Logger createLogger() {
        return LoggerFactory.getLogger("CommTzxChannelV2");
    }

    @Override
    protected void prepareRead(int size) {
        // Waits in proportion to the requested size before a read, so larger reads get more time
        // for the printer to respond.
        Threads.sleep(size);
    }

    @Nullable
    private byte[] readStatusByte(byte[] request, int timeoutMs) {
        byte[] buffer = new byte[1];
        long startTime = TimeUtils.nowMillis();
        while (TimeUtils.nowMillis() - startTime < timeoutMs) {
            int result = readStatus(request, buffer, POLL_INTERVAL_MS, POLL_INTERVAL_MS);
            if ((result > 0) && isValidStatusByte(buffer[0])) {
                return buffer;
            }
        }
        return ByteUtil.emptyBytes();
    }

    private boolean isValidStatusByte(byte status) {
        // Accepts only bytes with bits 1 and 8 clear and bits 2 and 5 set, as numbered by
        // ByteUtil, so any other byte read off the line is rejected and polling continues.
        return ByteUtil.allBitsClear(status, 1, 8) && ByteUtil.allBitsSet(status, 2, 5);
    }

    @Nullable
    public DriverStatus queryOfflineStatus() {
        // Decoding order matters: bit 3 is checked before bit 6, so a byte with both set reports
        // OPEN_BOX. An empty reply, or one with neither bit, maps to DISCONNECT.
        byte[] buffer = readStatusByte(CommonEscInstrutionSet.DetectorInstructions.PRINTER_OFFLINE.command, QUERY_TIMEOUT_MS);
        if (ByteUtil.isEmpty(buffer)) {
            return DriverStatus.DISCONNECT;
        } else if (ByteUtil.isBitOne(buffer[0], 3)) {
            return DriverStatus.OPEN_BOX;
        } else if (ByteUtil.isBitOne(buffer[0], 6)) {
            return DriverStatus.MISS_PAPER;
        }
        return DriverStatus.DISCONNECT;
    }

    @Nullable
    public DriverStatus queryPrinterStatus(boolean offlineCheckWhenPaused) throws Exception {
        // OK when either bit 4 or bit 3 is clear; only a byte with both set is treated as paused.
        // It then asks for the offline status if the caller allows, otherwise it reports
        // DISCONNECT. An empty reply within STATUS_TIMEOUT_MS maps to DISCONNECT.
        byte[] buffer = readStatusByte(CommonEscInstrutionSet.DetectorInstructions.PRINTER_STATUS.command, STATUS_TIMEOUT_MS);
        if (ByteUtil.isEmpty(buffer)) {
            return DriverStatus.DISCONNECT;
        } else if (!ByteUtil.isBitOne(buffer[0], 4)) {
            return DriverStatus.OK;
        } else if (!ByteUtil.isBitOne(buffer[0], 3)) {
            return DriverStatus.OK;
        } else {
            if (offlineCheckWhenPaused) {
                return queryOfflineStatus();
            }
            return DriverStatus.DISCONNECT;
        }
    }

    private int writeWithFlowControl(byte[] buffer, int start, int length, int timeoutMs) throws Exception {
        // Without software flow control the whole range goes out in one writeBytes call.
        if (!isSoftwareFlowControl()) {
            return writeBytes(buffer, start, length, -1);
        }

        long startTime = TimeUtils.nowMillis();
        int offset = 0;
        int blockSize = 64;
        int blockCount = length / blockSize;
        int blockRemainder = length % blockSize;
        int totalBlocks = blockCount + (blockRemainder > 0 ? 1 : 0);
        // Example: length 200 gives 3 full blocks plus 8 bytes, so 4 blocks, and a 2000 ms budget
        // gives 500 ms per block. The writeBytes override replaces this per-block timeout with -1.
        int blockWriteTimeoutMs = timeoutMs / Math.max(totalBlocks, 1);

        while (true) {
            int remaining = length - offset;
            // Wait for both flow-control pins to report ready; write anyway once the time is up
            while (true) {
                // Only the low two pins count; ready means both are set (value 3).
                int value = deviceConnection.getPinStatus() & 0x03;
                if (value >= 3) {
                    break;
                }
                if (freqCtrl3.allow()) {
                    logger.debug(this.portName + "流控过程中查引脚为低电平" + value);
                }
                Threads.sleep(10);
                // Once the overall budget is spent the wait ends and the block is written anyway.
                // With timeoutMs of -1, as writeData passes, this holds after the first 10 ms
                // sleep.
                if (TimeUtils.nowMillis() - startTime > timeoutMs) {
                    break;
                }
            }

            int nextSize = Math.min(remaining, blockSize);
            int result = writeBytes(buffer, offset, nextSize, blockWriteTimeoutMs);
            // A zero or negative result leaves offset unchanged, so the same block is attempted
            // again while time remains.
            if (result > 0) {
                offset += result;
            }

            if (offset >= length) {
                // Returns the bytes written so far, or the last raw result if nothing was written,
                // so a 0 or negative failure reaches the caller.
                return offset > 0 ? offset : result;
            }

            // With timeoutMs of -1 this is true after the first block, so each call sends at most
            // 64 bytes, and writeData resends the rest through its partial-write handling.
            if (TimeUtils.nowMillis() - startTime >= timeoutMs) {
                return offset > 0 ? offset : result;
            }
        }
    }

    @Override
    protected int readData(byte[] buffer, int offset, int length, int timeoutMs) throws Exception {
        // Marks the start of a read for monitor. The finally block restores Long.MAX_VALUE even
        // when the read throws, so a failed read cannot later trigger a reset.
        readStartTime = System.currentTimeMillis();
        logger.debug("read + mStartTimePerRead:" + readStartTime);
        try {
            int result = super.readData(buffer, offset, length, timeoutMs);
            logger.debug("readOver");
            return result;
        } finally {
            readStartTime = Long.MAX_VALUE;
        }
    }

    @Override
    protected int writeBytes(byte[] buffer, int offset, int length, int timeoutMs) throws Exception {
        // Every write is issued with a -1 timeout, whatever the caller passes.
        return super.writeBytes(buffer, offset, length, -1);
    }

    boolean isSoftwareFlowControl() {
        // Hardware flow control disables the software path. Otherwise the remote switch must be
        // explicitly true, and a null switch counts as off.
        if (serialParams.flowControlType == CommConfig.FLOW_CONTROL.HARDWARE.value) {
            return false;
        }
        Boolean softFlowSwitch = HornUtil.getEnableFlowCtrlInSoft();
        return softFlowSwitch != null && softFlowSwitch;
    }

    public boolean verifyJobStatus() throws Exception {
        // The instruction query always runs, and its wait can last up to STATUS_TIMEOUT_MS. This
        // happens even when the print-once switch then makes the method return true without
        // sampling pins.
        boolean instructionOk = queryPrinterStatus(false) == DriverStatus.OK;
        if (HornUtil.isPrintOnce(portName)) {
            return true;
        }

        int status = readStatusBits();
        boolean sensorOk = hasErrorFlags(status);
        // A mismatch between the two checks is only logged. The job counts as good if either check
        // passes.
        if (instructionOk != sensorOk) {
            logger.warn("{}引脚查询状态[{}]与指令查询状态[{}]不一致,引脚具体状态：{}", portName, sensorOk, instructionOk, status);
        }

        logger.trace("{}任务后指令状态{}", portName, instructionOk);
        return instructionOk || sensorOk;
    }

    public boolean isStatusOk() {
        // Here a true result from hasErrorFlags is taken as a healthy printer.
        return hasErrorFlags(readStatusBits());
    }

    public int readStatusBits() {
        int status = 0;
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            // ORing keeps a bit set if it appeared in any sample, so one brief high reading is
            // enough to set it in the result.
            status |= deviceConnection.getPinStatus();
            CommonUtils.quietSleep(50);
        }
        return status;
    }

    public boolean hasErrorFlags(int flags) {
        // The cast keeps only the low 8 bits. The result is true if any of bits 1, 2 or 4 is set,
        // as numbered by ByteUtil.
        byte status = (byte) flags;
        return ByteUtil.isBitOne(status, 1) || ByteUtil.isBitOne(status, 2) || ByteUtil.isBitOne(status, 4);
    }

    @Override
    public void close() {
        // The connection is closed but the field keeps its reference, so setReadTimeout reuses the
        // same object on a later open.
        freqCtrl3.reset();
        if (deviceConnection != null) {
            deviceConnection.close();
        }
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener listener) {
        logger.info("connect() -> :mPortName = {}", this.portName);
        // The mode.com call runs before the listener check, so it happens even when no listener is
        // supplied.
        configureSerialMode(PuidUtils.stripDriverPrefix(this.portName));
        if (listener == null) {
            return;
        }
        if (StringUtils.isEmpty(this.portName)) {
            listener.onConnect(false);
            return;
        }
        // In this class monitor returns only DriverStatus.OK, so any listener with a non-empty
        // port name receives true.
        boolean connected = monitor() == DriverStatus.OK;
        listener.onConnect(connected);
    }

    private void configureSerialMode(String portName) {

        InputStream inputStream = null;
        Process process = null;
        try {
            // Strips a leading \\.\ device prefix, since mode.com takes the bare port name, and
            // applies fixed settings of 9600 baud, no parity, 8 data bits and 1 stop bit.
            String[] cmd = {"mode.com", portName.replace("\\\\.\\", ""), "9600,n,8,1"};
            logger.debug(Arrays.toString(cmd));
            process = Runtime.getRuntime().exec(cmd);
            inputStream = process.getInputStream();
            BufferedReader bis = new BufferedReader(
                    new InputStreamReader(inputStream, "GBK"));
            long lineNum = 0;
            String line;
            while ((line = bis.readLine()) != null) {
                ++lineNum;
                logger.debug(line);
            }

            if (lineNum == 0) {
                logger.info("{}的mode指令没有任何信息返回，串口可能不存在或被抢占", portName);
            }

        } catch (Exception e) {
            // Failures are only logged; connect continues either way.
            logger.error("mode com" + portName + "时异常:", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (process != null) {
                    // destroy runs after the output has been drained, so it only cleans up a
                    // process that has usually already exited.
                    process.destroy();
                }
            } catch (Exception e) {
                logger.error("输出流关闭失败", e);
            }
        }
    }

    @Override
    public DriverStatus detectStatus() {
        try {
            // Both conditions must hold. Any exception maps to DISCONNECT instead of propagating.
            return isPortOpen() && isStatusOk() ? DriverStatus.OK : DriverStatus.DISCONNECT;
        } catch (Exception ex) {
            logger.error("{} detectStatus() -> exception", portName, ex);
        }
        return DriverStatus.DISCONNECT;
    }

    @Override
    public DriverStatus detectStatusStrict() {
        try {
            if (isStatusOk()) {
                return DriverStatus.OK;
            }

            // Falls back to the ESC query only when the pins look bad. A null result from it is
            // treated as OK.
            DriverStatus status = queryPrinterStatus(true);
            return status != null ? status : DriverStatus.OK;
        } catch (Exception ex) {
            logger.error("{} detectStatusStrict() -> exception", portName, ex);
        }
        return DriverStatus.DISCONNECT;
    }

    @Override
    public void setReadTimeout(int readTimeout) throws Exception {
        // Despite its name, this method opens the device; if the port is already open it does
        // nothing, and the timeout argument is not used.
        if (isPortOpen()) {
            return;
        }

        if (StringUtils.isEmpty(portName)) {
            logger.error("openDevice()-> 失败 -> mPortName :{}", portName);
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        if (deviceConnection == null) {
            // The connection is created once, with an exclusive claim, and reused afterwards.
            deviceConnection = (SerialDeviceConnection) DeviceManager
                    .getInstance().createConnectionByName(this.portName,
                            new Exclusive("Printer", "SerialPrinter", "Smart"));
        }

        if (serialParams == null) {
            // Falls back to default parameters when none were supplied through updateSerialParams.
            serialParams = SerialDeviceParams.defaultParams();
        }

        deviceConnection.configure(createSerialBuilder().setFlowCtrl(FlowCtrl.XON_XOFF)
                .setInstanceType(InstanceType.PCOMM).build());
        // Flushing discards stale bytes in the port buffers before the first job; the inherited
        // freqCtrl is then reset to start fresh.
        deviceConnection.flush();
        freqCtrl.reset();

    }

    @Override
    public void updateSerialParams(SerialDeviceParams newCconfig) {
        if (newCconfig == null) {
            return;
        }

        // Equal or null settings are ignored, so repeated configure calls do not reconfigure the
        // port.
        if (CommonUtils.isEqualNullSafe(newCconfig, this.serialParams)) {
            return;
        }


        logger.info("修改串口配置 -> {}", newCconfig);
        // Locks the same monitor as connect. When the port is closed the new parameters are only
        // stored, and setReadTimeout applies them at the next open.
        synchronized (this) {
            this.serialParams = newCconfig;
            if (isPortOpen()) {
                DeviceConfig.SerialBuilder builder = createSerialBuilder();
                deviceConnection.configure(builder.setFlowCtrl(FlowCtrl.XON_XOFF).build());
            }
        }
    }

    @Override
    public void writeData(byte[] jobdata, int macSize, int writeInterval) throws Exception {
        if (jobdata == null || jobdata.length == 0) {
            return;
        }

        if (deviceConnection == null) {
            throw new TransmitterException("transmitWithFlowControl -> device 为NULL，打印机异常");
        }

        logger.warn("writeData() -> mPortName:{}, data.length:{}, buffer:{}, interval = {}", this.portName, jobdata.length, macSize, writeInterval);
        ByteArrayInputStream bais = new ByteArrayInputStream(jobdata);
        // macSize fixes the chunk size; the buffer is zero-filled before each read so no bytes
        // from the previous chunk remain.
        byte[] bufferdata = new byte[macSize];
        try {
            int resetCount = 0;
            while (bais.available() > 0) {
                int writeResult;
                Arrays.fill(bufferdata, (byte) 0);
                // For ByteArrayInputStream the read limit is ignored, so reset always returns to
                // this chunk's start.
                bais.mark(0);
                int reads = bais.read(bufferdata, 0, macSize);
                writeResult = writeWithFlowControl(bufferdata, 0, reads, -1);
                if (writeResult < 0) {
                    logger.error("{} writeData() -> writeData() -> result < 0 ", portName);
                    throw new TransmitterException("device write ->result < " + 0);
                }
                if (writeResult == 0) {
                    if (released.get()) {
                        throw new Exception("comm channel release");
                    }
                    // Three zero-byte writes in a row abort the job; a released channel aborts at
                    // once. Because that abort is a plain Exception, the catch below wraps it as
                    // PrinterUnknownException.
                    if (++resetCount >= 3) {
                        logger.error("{} writeData() -> writeData() -> 重试 {} 次后，发送失败", portName, 3);
                        throw new TransmitterException("device write -> failed after retry");
                    }
                    bais.reset();

                    logger.trace("writeData() -> mPortName:{}, result: {}", this.portName, Integer.valueOf(writeResult));
                    CommonUtils.quietSleep(writeInterval);
                    continue;
                }
                if (writeResult < reads) {
                    // Partial write: rewind and skip the bytes sent so the next pass resends the
                    // rest. Example: with 300 bytes and macSize 256, if 64 of the first 256 are
                    // accepted, the next read takes bytes 64 to 299.
                    bais.reset();
                    long skipSize = bais.skip(writeResult);
                    logger.trace("writeData() -> mPortName:{}, skip size: {}", this.portName, Long.valueOf(skipSize));
                }
                // Only consecutive failures count toward the retry limit; any progress clears it.
                resetCount = 0;
                CommonUtils.quietSleep(writeInterval);
            }
        } catch (TransmitterException e) {
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        } finally {
            CloseableUtil.closeQuietly(bais);
        }
        logger.info("writeData() -> transmitSuccess, mPortName:{}", this.portName);
    }

    @Override
    public DriverStatus monitor() {
        if (HornUtil.isReadAbortEnabled()) {
            long currentTimeMillis = System.currentTimeMillis();
            logger.debug("enableTzxReadAbort()currentTimeMillis:" + currentTimeMillis + "    mStartTimePerRead:" + readStartTime);
            // A read longer than READ_TIMEOUT_MS (5000 ms) triggers deviceConnection.reset. This
            // works only if monitor runs on a thread other than the blocked reader.
            if (currentTimeMillis - readStartTime > READ_TIMEOUT_MS) {
                logger.debug("超出读方法时间");
                if (deviceConnection != null) {
                    logger.debug("强制中断方法调用" + deviceConnection.toString());
                    deviceConnection.reset();
                }
            }
        }
        return DriverStatus.OK;
    }
}
