/*
 * Drives a printer on a parallel port through a ParallelDeviceConnection looked up by port name.
 * The connection is created and flushed in setReadTimeout, which connect and monitor call; writes
 * throw if no connection exists yet. Data goes out either in one bulk write (writeChunk) or in
 * buffer-sized segments with retries and pauses (writeData), and status comes from the
 * connection's status code. Once release sets the released flag, later open attempts close instead
 * and retries stop. Otherwise close leaves the connection open between uses when LPT keep-alive is
 * on.
 */
package com.sankuai.erp.core.driver.parallel;

import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.driver.AbstractChannelV2;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.HornUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.TimeOutUtils;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.peripheral.config.TzxConfigFile;
import com.sankuai.peripheral.manage.DeviceManager;
import com.sankuai.peripheral.manage.Exclusive;
import com.sankuai.peripheral.manage.ParallelDeviceConnection;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * parallel口打印通道
 */

public class ParallelChannel extends AbstractChannelV2 {
    public static final int RESULT_FAILED = -1;
    /**
     * Number of attempts allowed in writeData when a segment write returns zero; the third zero
     * result in a row fails the write.
     */
    public static final int MAX_RETRY_COUNT = 3;

    /**
     * 状态查询返回的状态码
     */
    private static final int STATUS_IDLE = -128;
    /**
     * Both codes are compared with the int returned by getStatus itself, not with its byte cast.
     */
    private static final int STATUS_BUSY = -64;
    /**
     * This is the fixed chunk size returned by bytesAvailable().
     */
    private static final int PACKET_SIZE = 64;
    /**
     * Null until setReadTimeout creates it, and set back to null only by release; close leaves the
     * object in place.
     */
    private ParallelDeviceConnection connection = null;
    private final String portName;

    private final FlowControlParameter flowControlParameter;
    /**
     * Set only by release and never cleared, so a released channel cannot be opened again.
     */
    private final AtomicBoolean released;


    public ParallelChannel(
            String puid,
            FlowControlParameter flowControlParameter,
            DriverConfigWrapper configWrapper,
            ConnectionParameter connectionParameter,
            InstructionSet instructionSet) {
        super(puid, connectionParameter, configWrapper, instructionSet);
        // The port name is the puid with its driver prefix removed; an empty result makes
        // setReadTimeout fail with PARAM_ERROR.
        this.portName = PuidUtils.stripDriverPrefix(puid);
        this.flowControlParameter = flowControlParameter;
        this.released=new AtomicBoolean(false);
        // The peripheral config file is initialised on every construction, before any connection
        // exists.
        TzxConfigFile.instance.init();
    }

    @Override
    public byte[] exchange(final byte[] inBuffer, final int outSize, final int timeOut) {
        try {
            // Writes the whole request with timeOut. With no connection this throws a
            // NullPointerException, which the catch below turns into an empty result.
            final int result = connection.bulkWrite(inBuffer, 0, inBuffer.length, timeOut);
            logger.trace("transmitWithResult() -> mPortName:{}, result size:{},timeout:{} ", portName, result, timeOut);
            if (result < inBuffer.length) {
                logger.warn("transmitWithResult()-> mPortName:{}, write() -> result < 0 ", portName);
                throw new TransmitterException("SerialPort write ->result < 0");
            }
            final byte[] readBuffer = new byte[outSize];
            //读数据
            final int avgResultSize = connection.bulkRead(readBuffer, 0, outSize, timeOut);
            // A negative count is also below outSize, so one test covers both. For example,
            // outSize 4 with 3 bytes read fails and the caller gets an empty array.
            if (avgResultSize < 0 || avgResultSize < outSize) {//处理 result <0 的情况
                logger.error("transmitWithResult()-> mPortName:{}, readAsyn: readLen ={},result={}", portName, outSize, avgResultSize);
                throw new TransmitterException("transmitWithResult()-> readAsyn: result < 0");
            } else {
                logger.debug("transmitWithResult()-> mPortName:{}, result={}", portName, ByteUtil.toSpacedHex(readBuffer));
                return readBuffer;
            }
        } catch (Exception e) {
            logger.errorWithCause("transmitWithResult() -> mPortName:{}  ", portName, e);
        }
        // Any failure gives back an empty array instead of throwing.
        return new byte[0];
    }

    @Override
    public void close() {
        // A released channel is always closed. Otherwise the connection stays open when LPT
        // keep-alive is on, so the next setReadTimeout finds it open and returns early.
        if(released.get()){
            if (connection != null) {
                connection.close();
            }
        }else {
            if (connection != null && !HornUtil.isLptKeepAlive()) {
                connection.close();
            }
        }
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener onConnectListener) {
        logger.info("connect() -> :mPortName = {}", portName);
        // Without a listener nothing is opened and no result is reported.
        if (onConnectListener == null) {
            return;
        }

        if (isDeviceOpen()) {
            onConnectListener.onConnect(true);
            return;
        }

        try {
            //打开设备，成功即认为已连接
            setReadTimeout(connectionParameter.getConnectTimeout());
            // Success is reported whenever setReadTimeout returns without throwing, which includes
            // the released case where it only closes.
            onConnectListener.onConnect(true);
        } catch (Exception e) {
            onConnectListener.onConnect(false);
            logger.errorWithCause("connect -> puid:{}", puid, e);
        }
    }

    @Override
    public void writeChunk(byte[] transmitData, int transmitNoPrefetchSize) throws Exception {
        try {
            if (transmitData == null || transmitData.length == 0) {
                return;
            }
            if (connection == null) {
                throw new TransmitterException("transmit -> device 为NULL，打印机异常");
            }
            // The second argument is used as the write timeout, and a result shorter than the
            // chunk is treated as a failure.
            final int result = connection.bulkWrite(transmitData, 0, transmitData.length, transmitNoPrefetchSize);
            if (result < transmitData.length) {
                logger.error("transmit() -> writeData() -> result < 0 ");
                throw new TransmitterException("device write ->result < 0");
            }
            logger.trace("transmit() -> mPortName:{}, data.length:{}, timeout={}", portName, transmitData.length, transmitNoPrefetchSize);
        } catch (TransmitterException e) {
            // Transmitter errors, including the missing-connection case, are rewrapped as
            // TransmitterException; everything else becomes PrinterUnknownException.
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }

    /**
     * 查询状态，
     * 返回值
     * DriverStatus.OK 正常状态
     * DriverStatus.MISS_PAPER 缺纸
     * DriverStatus.DISCONNECT 其他状态或查询失败
     *
     * @return 状态码
     */
    @Override
    public DriverStatus detectStatusStrict() {
        if (connection == null) {
            logger.error("mConnection is null ! ");
            return DriverStatus.DISCONNECT;
        }
        try {
            // The raw status is kept as an int for the idle and busy comparisons and cast to a
            // byte for the bit tests done by ByteUtil.
            int result = connection.getStatus();
            byte status = (byte) result;
            //小票机忙时，会返回0x80 或 0xc0
            if (ByteUtil.isBitOne(status, 8)) {
                // Only when the bit tested first is set do the idle or busy codes count as OK, or
                // bit 3 (as ByteUtil numbers it) mean paper out. Every other value, and any
                // exception, gives DISCONNECT.
                if (STATUS_IDLE == result || STATUS_BUSY == result) {
                    return DriverStatus.OK;
                }
                if (ByteUtil.isBitOne(status, 3)) {
                    return DriverStatus.MISS_PAPER;
                }
            }
            logger.warn("status code -> {}", result);
            return DriverStatus.DISCONNECT;
        } catch (Exception e) {
            logger.exception("detectStatusStrict() -> exception", e);
            return DriverStatus.DISCONNECT;
        }
    }

    @Override
    public void writeData(byte[] sendCommands, int temp_BufferSize, int speedSleepV) throws Exception {
        // Null or empty data returns before the connection is checked, so it succeeds even when no
        // device is open.
        if (sendCommands == null || sendCommands.length == 0) {
            return;
        }
        if (connection == null) {
            throw new TransmitterException("transmitWithFlowControl -> device 为NULL，打印机异常");
        }

        logger.trace("transmitWithFlowControl() -> mPortName:{}, data.length:{}, buffer:{}, connectTimeout={}",
                portName, sendCommands.length, temp_BufferSize, speedSleepV);

        // The stream tracks how far into the data the writes have got, and mark and reset move it
        // back to the start of the current segment.
        ByteArrayInputStream bis = new ByteArrayInputStream(sendCommands);
        byte[] buffer = new byte[temp_BufferSize];
        try {
            int retryCount = 0;
            while (bis.available() > 0) {
                // Zero-filling clears bytes left from the previous segment, though only the first
                // readSize bytes are sent.
                Arrays.fill(buffer, (byte) 0);
                // ByteArrayInputStream ignores the mark limit, so reset always returns to this
                // position.
                bis.mark(0);
                int readSize = bis.read(buffer, 0, temp_BufferSize);
                // The write timeout comes from the buffer size, not from the bytes left, so a
                // short last segment gets the same timeout as a full one.
                int result = connection.bulkWrite(buffer, 0, readSize, TimeOutUtils.getTimeout(temp_BufferSize));
                if (result < 0) {
                    logger.error("transmitWithFlowControl() -> writeData() -> result < 0 ");
                    throw new TransmitterException("device write ->result < 0");
                }
                // A zero result counts as nothing sent. The first and second zero rewind and pause
                // speedSleepV before resending, and the third in a row throws; a released channel
                // throws at once.
                if (result == 0) {
                    // start retry to send the command if the channel has not release
                    if (released.get()) {
                        throw new TransmitterException("Parallel channel release");
                    }
                    retryCount++;
                    if (retryCount < MAX_RETRY_COUNT) {
                        //回退到本段开头，重发本段数据
                        bis.reset();
                        logger.debug("transmitWithFlowControl() -> mPortName:{}, result: {}", portName, result);
                        CommonUtils.quietSleep(speedSleepV);
                        continue;
                    } else {
                        logger.warn("transmitWithFlowControl() -> writeData() -> 重试 {} 次后，发送失败", MAX_RETRY_COUNT);
                        throw new TransmitterException("device write -> failed after retry");
                    }
                }
                //只发送了部分数据时，回退并跳过已发送的字节
                if (result < readSize) {
                    bis.reset();
                    long skipSize = bis.skip(result);
                    logger.debug("transmitWithFlowControl() -> mPortName:{}, skip size: {}", portName, skipSize);
                }
                // A pause follows every segment that wrote something, and the retry count
                // restarts, so only consecutive zero results use up the retries.
                CommonUtils.quietSleep(speedSleepV);
                retryCount = 0;
            }
        } catch (TransmitterException e) {
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        } finally {
            // The stream is closed whether the loop finishes or throws.
            CloseableUtil.closeQuietly(bis);
        }
        logger.info("transmitWithFlowControl() -> transmitSuccess, mPortName:{}", portName);
    }


    @Override
    public void setReadTimeout(int readTimeout) throws Exception {
        // This method is the one that opens the device. After release it only closes any
        // connection and returns without error.
        if(released.get()){
            if (connection != null) {
                connection.close();
            }
            return;
        }
        // An open connection is left as it is, so repeated calls do nothing more.
        if (isDeviceOpen()) {
            return;
        }
        if (StringUtils.isEmpty(portName)) {
            logger.warn("openDevice()-> 失败 -> mPortName :{}", portName);
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // A connection is created by port name with an exclusive claim only if none exists; an
        // existing but closed one is reused and just flushed.
        if (connection == null) {
            connection = (ParallelDeviceConnection) DeviceManager.getInstance().createConnectionByName(portName,
                    new Exclusive(
                            "Printer",
                            "SerialPrinter",
                            "Smart"));
        }

        logger.info("openDevice()-> {}", portName);
        connection.flush();
    }

    @Override
    public DriverStatus monitor() {
        try {
            // Each poll opens the device, reads the strict status and then closes, though with
            // keep-alive on close leaves it open; any failure to open gives DISCONNECT.
            setReadTimeout(connectionParameter.getConnectTimeout());
            return detectStatusStrict();
        } catch (Exception e) {
            return DriverStatus.DISCONNECT;
        } finally {
            close();
        }
    }

    @Override
    public int readStatus(byte[] transmitData, byte[] buffer, int offset, int timeout) {
        byte[] respData = exchange(transmitData, buffer.length, timeout);
        // Only a reply of exactly buffer.length bytes counts, and it is copied into buffer from
        // index 0; an empty or differently sized reply gives -1.
        if (ByteUtil.isEmpty(respData) || respData.length != buffer.length) {
            return -1;
        }
        System.arraycopy(respData, 0, buffer, 0, buffer.length);
        return buffer.length;
    }

    @Override
    public synchronized void release() {
        // The flag is set before closing so a running writeData retry or a later setReadTimeout
        // already sees the release; this method and connect are synchronized on the channel.
        released.set(true);
        if(connection==null){
            return;
        }
        connection.close();
        connection=null;
    }

    private boolean isDeviceOpen() {
        return !(connection == null || !connection.isOpen());
    }

    @Override
    protected int bytesAvailable() throws Exception {
        // Always the fixed packet size, without asking the device.
        return PACKET_SIZE;
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return hardWareInfo;
    }

    @Override
    public DriverStatus detectStatus() {
        // Only checks that a connection exists and reports itself open; unlike detectStatusStrict
        // it does not query the printer.
        if (isDeviceOpen()) {
            return DriverStatus.OK;
        } else {
            return DriverStatus.DISCONNECT;
        }
    }

    @Override
    protected int readData(byte[] results, int i, int speedLimit, int connectTimeout) throws Exception {
        // Without a connection -1 is returned instead of throwing; otherwise the arguments go
        // straight to bulkRead.
        if (connection == null) {
            return -1;
        }
        return connection.bulkRead(results, i, speedLimit, connectTimeout);
    }
}
