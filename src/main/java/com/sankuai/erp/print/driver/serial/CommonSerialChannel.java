/*
 * Drives a serial device through a native open and close, and writes print data in one of two
 * ways: in plain slices under hardware flow control, or in slices paced by XON/XOFF bytes read
 * back from the device. The constructor takes flow size, flow interval, device path, flow-control
 * flag and baud rate from the serial entry matched to the puid. connect opens the descriptor and
 * both streams, and transmit does nothing until it has. release closes the streams, shuts down the
 * status executor and closes the native descriptor. Status reads run on a one-thread executor, and
 * a read still pending is kept in mStatusFuture for a later poll.
 */
package com.sankuai.erp.print.driver.serial;

import androidx.annotation.Keep;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractChannel;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Keep
public class CommonSerialChannel extends AbstractChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SerialChannel");

    static {
        // A failed load is only logged, so class loading still succeeds and the native open or
        // close then fails when called.
        try {
            System.loadLibrary("common_serial_port");
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("加载动态库失败", e);
        }
    }

    private final String mPuid;
    private final int mFlowSize;
    private final int mFlowInterval;
    private final ThreadPoolExecutor mExecutor;
    private final String mSerialPath;
    private final boolean mCrts;
    private final int mBaudRate;

    // 文件描述符
    private FileDescriptor mFd;

    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    // A status read that has not yet returned; the next poll waits on it instead of starting another.
    private Future<Boolean> mStatusFuture;

    CommonSerialChannel(String puid) {
        mPuid = puid;

        SerialDevice.Serial serial = SerialService.findSerialByPuid(puid);

        // Without a matching serial entry the defaults are 512-byte slices, a 500 ms status wait,
        // 9600 baud and no hardware flow control.
        mFlowSize = serial != null ? serial.getFlowSize() : 512;
        mFlowInterval = serial != null ? serial.getFlowInterval() : 500;
        mSerialPath = SerialUtils.getDevicePath(serial);
        mCrts = serial != null && serial.isCrts();
        mBaudRate = serial != null ? serial.getBaudRate() : 9600;

        // One thread and at most two queued tasks, so status reads run one at a time. A submission
        // that finds the queue full, or comes after release, is rejected with an exception that
        // innerTransmit catches.
        mExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES,
                new LinkedBlockingDeque<>(2), new CustomThreadFactory("SerialChannelExecutor"));
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return null;
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener listener) {
        if (listener == null) {
            return;
        }
        LOGGER.info("CommonSerialChannel onConnect()");
        try {
            File deviceFile = new File(mSerialPath);
            if (!deviceFile.exists()) {
                listener.onConnect(false);
                return;
            }
            if (!SerialUtils.acquirePermission(deviceFile)) {
                LOGGER.warn("onConnect() error -> acquire permission -> {}", deviceFile.getAbsolutePath());
                listener.onConnect(false);
                return;
            }
            mFd = open(deviceFile.getAbsolutePath(), mBaudRate, mCrts);
            if (mFd == null) {
                LOGGER.warn("onConnect() error -> fileDescriptor is null -> {}", deviceFile.getAbsolutePath());
                listener.onConnect(false);
                return;
            }
            // Both streams wrap the one descriptor, so the XON/XOFF reads and the data writes go
            // through the same device.
            mFileInputStream = new FileInputStream(mFd);
            mFileOutputStream = new FileOutputStream(mFd);
            listener.onConnect(true);
        } catch (Exception e) {
            LOGGER.error("onConnect() Exception", e);
            // Only the streams are closed here; mFd stays set and is closed by release.
            CloseableUtil.closeQuietly(mFileInputStream);
            CloseableUtil.closeQuietly(mFileOutputStream);
            listener.onConnect(false);
        }
    }

    @Override
    public synchronized void release() {
        CloseableUtil.closeQuietly(mFileInputStream);
        CloseableUtil.closeQuietly(mFileOutputStream);

        // After shutdownNow the worker is interrupted, queued reads are dropped and any later
        // submit is rejected.
        mExecutor.shutdownNow();

        try {
            if (mFd != null) {
                close();
            }
        } catch (Exception e) {
            LOGGER.error("onRelease() Exception", e);
        }
    }

    /**
     * 传输数据到驱动
     *
     * @param data 需要传输的数据
     */
    void transmit(byte[] data) throws Exception {
        if (data == null || data.length == 0 || mFileInputStream == null || mFileOutputStream == null) {
            return;
        }
        if (mCrts) {
            // crts通讯
            innerCRTSCTSTransmit(data);
        } else {
            innerTransmit(data);
        }
    }

    /**
     * Writes mFlowSize-byte slices with no status checks and flushes once at the end; for example
     * 1200 bytes with mFlowSize 512 go out as 512, 512 and 176.
     */
    private void innerCRTSCTSTransmit(byte[] data) throws Exception {
        int dataSize = data.length;
        int offset = 0;

        while (dataSize > 0) {
            int perLength = mFlowSize;
            if (dataSize <= mFlowSize) {
                perLength = dataSize;
            }
            mFileOutputStream.write(Arrays.copyOfRange(data, offset, offset + perLength));
            dataSize -= perLength;
            offset += perLength;
        }
        mFileOutputStream.flush();
    }

    /**
     * Writes one slice, then polls a status byte before the next. XOFF stops writing and a later
     * read answering ready resumes it, while an unchanged stopped state leaves offset where it is
     * and polls again; each wait lasts up to mFlowInterval ms. Example: 1200 bytes at 512 send
     * 512, poll, 512, poll, 176.
     */
    private void innerTransmit(byte[] data) throws Exception {
        int dataSize = data.length;
        int offset = 0;
        boolean mPrinterStarted = true;
        boolean mHasPollPrinterStatus = false;
        final byte[] oneByte = new byte[1];

        while (dataSize > 0) {
            int perLength = mFlowSize;
            if (dataSize <= mFlowSize) {
                perLength = dataSize;
            }
            Arrays.fill(oneByte, (byte) 0);

            if (mPrinterStarted) {
                mFileOutputStream.write(Arrays.copyOfRange(data, offset, offset + perLength));
                dataSize -= perLength;
                offset += perLength;
            }

            if (dataSize <= 0) {
                break;
            }

            // 查询失败后不再查询打印机状态
            if (!mHasPollPrinterStatus) {
                // A read left pending by an earlier poll, possibly from an earlier transmit call,
                // is reused instead of queueing a second read on the descriptor.
                Future<Boolean> future = null;
                try {
                    // 查询打印机状态
                    future = mStatusFuture != null ? mStatusFuture : mExecutor.submit(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            if (1 == mFileInputStream.read(oneByte, 0, 1)) {
                                // ASCll: 0x13 - XOFF
                                if ((byte) 0x13 == oneByte[0]) {
                                    return false;
                                }
                                // ASCll: 0x11 - XON
                                else if ((byte) 0x11 == oneByte[0]) {
                                    return true;
                                }
                            }
                            // 默认打印机就绪
                            return true;
                        }
                    });
                    // Stored before the wait. If get times out, the catch ends polling for this
                    // call, and the still-running read stays stored for the next transmit.
                    mStatusFuture = future;
                    // 之前打印状态非就绪，查询打印状态如果为就绪，则更新至就绪状态
                    if (!mPrinterStarted && future.get(mFlowInterval, TimeUnit.MILLISECONDS)) {
                        mPrinterStarted = true;
                    }
                    // 之前为就绪状态，查询打印机状态如果为非就绪状态，则更新为非就绪状态
                    else if (mPrinterStarted && !future.get(mFlowInterval, TimeUnit.MILLISECONDS)) {
                        mPrinterStarted = false;
                    }
                } catch (Exception e) {
                    // Any failure (a timeout, a rejected submit or a read error) turns polling off
                    // and writing on for the rest of the call, so the remaining slices go out back
                    // to back.
                    LOGGER.error("innerTransmit() Exception", e);
                    mHasPollPrinterStatus = true;
                    mPrinterStarted = true;
                } finally {
                    if (future != null && future.isDone()) {
                        // Only a finished read is cleared, so the next poll submits a fresh read; a
                        // read still blocked stays pending and its byte is used by the next poll.
                        future.cancel(true);
                        mStatusFuture = null;
                    }
                }
            }
        }
        mFileOutputStream.flush();
    }

    @Override
    public DriverStatus monitor() {
        // Returns OK without reading from the device.
        return DriverStatus.OK;
    }

    /**
     * 设置设备打开选项
     */
    private native FileDescriptor open(String path, int baudrate, boolean crtscts);

    /**
     * 关闭设备
     */
    private native void close();
}
