/*
 * Drives a printer over Android USB host. connect finds the device for puid through
 * AndroidUsbService, checks permission, claims the first printer-class interface, picks its bulk
 * OUT endpoint (required) and bulk IN endpoint (optional), and sends a short probe command.
 * transmit7 sends a whole buffer at once, while transmitWithFlowControl6 sends it in fixed-size
 * segments with pauses between them. Both write through UsbConnUtils.bulkTransferChunked on the
 * shared usbConnection and outEndpoint, so connect must have succeeded first. On a failed transfer
 * both check release, detach, permission and the interface claim before resending; release sets
 * the released flag and then disconnects.
 */
package com.sankuai.erp.print.v2;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.driver.AbstractUsbChannel;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.print.utils.UsbConnUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class AndroidUsbChannel extends AbstractUsbChannel {

    private static final Logger LOGGER = LoggerFactory.getLogger("AndroidUsbChannel");

    /**
     * Retry cap for one failing segment; it equals Integer.MAX_VALUE, so the times counter reaches
     * it only after that many resends of the same segment, and retries otherwise end through the
     * other checks or the isEnableUsbRetryTransmit switch.
     */
    protected static final int MAX_INT_VALUE = 2147483647;

    /**
     * Sent once by connect as a probe write; the result is only logged and never decides the
     * connect outcome.
     */
    private static final byte[] INIT_COMMAND = {0x1b, 0x40};

    /**
     * Timeout passed to the probe write in connect; the transmit methods take their own timeout
     * argument.
     */
    private static final int TRANSFER_TIMEOUT = 3000;

    /**
     * 打印机唯一标识
     */
    protected final String puid;

    /**
     * USB设备连接
     */
    protected UsbDeviceConnection usbConnection;

    /**
     * USB设备
     */
    protected UsbDevice usbDevice;

    /**
     * 打印机类型的USB接口
     */
    protected UsbInterface usbInterface;

    /**
     * Usb口输出端点
     */
    protected UsbEndpoint outEndpoint;

    /**
     * Bulk IN endpoint; connect only warns when none is found, so it may stay null on a connected
     * channel.
     */
    protected UsbEndpoint inEndpoint;

    /**
     * 是否已经释放资源
     */
    protected final AtomicBoolean released;

    /**
     * released starts false and is set only by release in this class, so after release every
     * transmit failure ends with the release error.
     */
    AndroidUsbChannel(String puid,
        FlowControlParameter flowControlParameter) {
        super(flowControlParameter);
        this.puid = puid;
        this.released = new AtomicBoolean(false);
    }

    /**
     * Synchronized on this, like disconnect; a null listener returns before anything is touched.
     * Each failure reports onConnect(false) and returns, and failures after openConnection release
     * the interface and close the connection first. A failing or throwing probe write is only
     * logged and the listener still gets true, so success means a claimed interface with a bulk
     * OUT endpoint, not a printer that answered.
     */
    @Override
    public synchronized void connect(Channel.OnConnectListener listener) {

        if (listener == null) {
            return;
        }

        // Releases the previous interface and connection before the fields are reassigned below.
        disconnect();

        UsbDevice usbDevice = AndroidUsbService.getDevice(puid);
        if (null == usbDevice) {
            //没可用设备，不连接
            listener.onConnect(false);
            return;
        }

        //判断是否有权限
        if (!AndroidUsbService.isSupported(usbDevice)) {
            LOGGER.warn("onConnect() -> usbDevice has no permission -> {}", usbDevice.getDeviceName());

            // Requests permission but still reports failure; a later connect is needed once
            // permission arrives, which AndroidUsbDriver's monitor does on onPermissionGranted.
            AndroidUsbService.requestPermission(usbDevice);
            listener.onConnect(false);
            return;
        }

        // 获取接口类型USB_CLASS_PRINTER的接口
        usbInterface = null;
        // Only the first interface of the printer class is used; any others are ignored.
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            if (UsbConstants.USB_CLASS_PRINTER == usbDevice.getInterface(i).getInterfaceClass()) {
                usbInterface = usbDevice.getInterface(i);
                break;
            }
        }
        if (null == usbInterface) {
            LOGGER.error("onConnect() -> usbDevice.getInterface false -> {}", usbDevice.getDeviceName());
            listener.onConnect(false);
            return;
        }

        usbConnection = AndroidUsbService.openConnection(usbDevice);
        if (null == usbConnection) {
            //打开连接失败
            listener.onConnect(false);
            return;
        }
        // The true argument forces the claim, detaching a kernel driver from the interface if
        // needed.
        if (!usbConnection.claimInterface(usbInterface, true)) {
            LOGGER.error("onConnect() -> usbDeviceConnection.claimInterface false -> {}", usbDevice.getDeviceName());
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
            listener.onConnect(false);
            return;
        }

        if (usbInterface.getEndpointCount() <= 0) {
            LOGGER.error("onConnect() -> usbInterface.getEndpointCount false -> {}", usbDevice.getDeviceName());
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
            listener.onConnect(false);
            return;
        }

        //遍历端点
        outEndpoint = null;
        inEndpoint = null;
        // Takes bulk endpoints in index order, with a later one of the same direction replacing an
        // earlier one, and stops as soon as both directions are set; non-bulk endpoints are
        // skipped.
        for (int index = 0; index < usbInterface.getEndpointCount(); index++) {
            UsbEndpoint usbEndpoint = usbInterface.getEndpoint(index);
            if (UsbConstants.USB_ENDPOINT_XFER_BULK == usbEndpoint.getType()) {
                if (UsbConstants.USB_DIR_OUT == usbEndpoint.getDirection()) {
                    outEndpoint = usbEndpoint;
                }
                if (UsbConstants.USB_DIR_IN == usbEndpoint.getDirection()) {
                    inEndpoint = usbEndpoint;
                }
                if (null != outEndpoint && null != inEndpoint) {
                    break;
                }
            }
        }

        if (null == inEndpoint) {
            LOGGER.warn("onConnect() -> usbInterface.inUsbEndpoint false -> {}", usbDevice.getDeviceName());
        }

        if (null == outEndpoint) {
            LOGGER.error("onConnect() -> usbInterface.outUsbEndpoint false -> {}", usbDevice.getDeviceName());
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
            listener.onConnect(false);
            return;
        }

        // usbDevice is stored only after every check has passed; the transmit failure paths use it
        // for the permission check.
        this.usbDevice = usbDevice;
        PrinterModuleMDCHelper.recordHardwareProduct(puid, usbDevice.getProductName(), this.usbDevice.getManufacturerName());

        //尝试写一条指令
        try {
            int transmit = UsbConnUtils.bulkTransferChunked(usbConnection, outEndpoint, INIT_COMMAND, INIT_COMMAND.length, TRANSFER_TIMEOUT);
            if (transmit < 0) {
                LOGGER.error("onConnect() -> usb connect fail -> result: {}", transmit);
            }
        } catch (Exception e) {
            LOGGER.error("onConnect() -> usb connect fail -> Exception: ", e);
        }

        listener.onConnect(true);
    }

    /**
     * usb发送数据
     *
     * @param data    待发送的数据
     * @param timeout 单次传输超时时间
     */
    void transmit7(byte[] data, int timeout) throws Exception {
        // Null or empty data returns without sending. The segment buffer is as large as the whole
        // data, so each read takes everything still unsent, and the outer label only lets a
        // partial send restart the inner loop with times back at zero. For example, 200 bytes with
        // a first result of 80 resets to the mark at 0, skips 80 bytes, and then sends the
        // remaining 120.
        try {
            if (data == null || data.length == 0) {
                return;
            }
            //离线环境先打印一份指令
            if (Environment.getConfig().isOffLine()) {
                LOGGER.info("transmit() data:\t{}\n", Arrays.toString(data));
            }

            int maxSize = data.length;
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            byte[] dataSegment = new byte[maxSize];
            outer:
            while (true) {
                int times = 0;
                while (byteStream.available() > 0) {

                    // Clears bytes from the previous read; only the first segData bytes are handed
                    // to the transfer.
                    Arrays.fill(dataSegment, (byte) 0);

                    //标记当前位置，取N个字节
                    byteStream.mark(0);
                    // The mark just set lets reset return to the start of this segment, because
                    // ByteArrayInputStream ignores the read limit given to mark.
                    final int segData = byteStream.read(dataSegment, 0, maxSize);

                    //发送
                    int result = UsbConnUtils.bulkTransferChunked(usbConnection, outEndpoint, dataSegment, segData, timeout);
                    // A positive result is the count of bytes sent; zero and negative results both
                    // take the failure path.
                    if (result > 0) {
                        //发送成功

                        if (result < segData) {
                            /* 只发送了部分数据
                             * 比如:实际发送了80个字节，reset byteStream的输出位置，跳过80个字节，继续发送剩余数据
                             */
                            byteStream.reset();
                            long skip = byteStream.skip(result);
                            LOGGER.warn("transmit() -> puid :{} skip size: {}", puid, skip);
                            continue outer;
                        }
                    } else {
                        //发送失败
                        if (released.get()) {
                            // Failure checks run in a fixed order: release, detach, permission,
                            // reclaim, then retry policy. The first that fails closes the stream
                            // and throws, so a released channel reports release even if the device
                            // is also gone.
                            CloseableUtil.closeQuietly(byteStream);
                            throw new TransmitterException(new Exception("usbchannel release"));
                        }

                        if (AndroidUsbService.getDevice(puid) == null) {
                            CloseableUtil.closeQuietly(byteStream);
                            throw new TransmitterException(new Exception("usbDeviceConnection is Detach"));
                        }

                        if (!AndroidUsbService.isSupported(usbDevice)) {
                            CloseableUtil.closeQuietly(byteStream);
                            AndroidUsbService.requestPermission(usbDevice);
                            throw new TransmitterException(new Exception("usbDevice has no permission"));
                        }

                        // The interface is reclaimed before every resend, and a failed claim ends
                        // the transfer.
                        if (!usbConnection.claimInterface(usbInterface, true)) {
                            CloseableUtil.closeQuietly(byteStream);
                            throw new TransmitterException(new Exception("usbDeviceConnection.claimInterface false"));
                        }

                        // Stops at once when retries are disabled in config; otherwise only
                        // consecutive failures of one segment raise times, since a partial send
                        // resets it through the outer loop.
                        if (times >= MAX_INT_VALUE || !Environment.CONFIG.isEnableUsbRetryTransmit()) {
                            CloseableUtil.closeQuietly(byteStream);
                            throw new TransmitterException(new Exception("usbDeviceConnection bulkTransfer timeout"));
                        }

                        //发送丢包，重置指针，整包重发
                        LOGGER.error("transmit() -> puid :{} result <= 0", puid);
                        // Returns to the segment's mark so the same bytes are read and sent again
                        // in full.
                        byteStream.reset();
                        times++;
                    }
                }

                // Reached only once the stream is empty, meaning every byte was accepted by a
                // transfer.
                LOGGER.info("transmit() -> transfer completed,data.size:{}", data.length);
                CloseableUtil.closeQuietly(byteStream);
                break;
            }

        } catch (TransmitterException e) {
            // A TransmitterException thrown inside the try, including those above, is wrapped in a
            // new TransmitterException; any other exception becomes PrinterUnknownException.
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }

    /**
     * 关闭usb
     */
    protected void disconnect() {
        // Locks the same monitor as connect and releases the interface before closing the
        // connection. Endpoints and released are left unchanged, and a call with nothing open only
        // clears usbDevice.
        synchronized (this) {
            if (null != usbConnection) {
                if (null != usbInterface) {
                    usbConnection.releaseInterface(usbInterface);
                    usbInterface = null;
                }
                usbConnection.close();
                usbConnection = null;
            }
            usbDevice = null;
        }
    }

    /**
     * USB传输，按流控大小分段发送
     */
    void transmitWithFlowControl6(byte[] data, int flowControlSize, int timeout, int sleepTime) throws Exception {
        // Uses the same mark, send, partial-skip and resend scheme as transmit7, but in segments
        // of flowControlSize, with a sleepTime pause while data remains. For example, 1000 bytes
        // at size 256 go as 256, 256, 256 and 232 with three pauses. times resets after each send
        // that moves data, so the retry cap counts consecutive failures of one segment.
        try {
            if (data == null || data.length == 0) {
                return;
            }
            //离线环境先打印一份指令
            if (Environment.getConfig().isOffLine()) {
                LOGGER.info("transmitWithFlowControl() data:\t{}\n", Arrays.toString(data));
            }
            // With standard flow control both caller values are replaced: no pause, and segments
            // of the OUT endpoint's max packet size, which needs the endpoint set by connect.
            if (Environment.CONFIG.isEnableUsbStandardFlowControl()) {
                //使用系统默认流控，分段之间不再等待
                sleepTime = 0;
                //分段大小与端点最大包大小一致
                flowControlSize = outEndpoint.getMaxPacketSize();
            }

            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            byte[] dataSegment = new byte[flowControlSize];
            int times = 0;
            while (byteStream.available() > 0) {

                Arrays.fill(dataSegment, (byte) 0);

                //标记当前位置，取N个字节
                byteStream.mark(0);
                final int segData = byteStream.read(dataSegment, 0, flowControlSize);

                //发送
                int result = UsbConnUtils.bulkTransferChunked(usbConnection, outEndpoint, dataSegment, segData, timeout);
                if (result > 0) {
                    //发送成功

                    if (result < segData) {
                        /* 只发送了部分数据
                         * 比如:实际发送了80个字节，reset byteStream的输出位置，跳过80个字节，继续发送剩余数据
                         */
                        byteStream.reset();
                        long skip = byteStream.skip(result);
                        LOGGER.warn("transmitWithFlowControl() -> puid :{} skip size: {}", puid, skip);
                        // A partial send does not restart the loop; the next read starts right
                        // after the bytes the device accepted.
                        times = 0;
                    } else if (result == segData) {
                        times = 0;
                    }

                } else {
                    //发送失败
                    if (released.get()) {
                        CloseableUtil.closeQuietly(byteStream);
                        throw new TransmitterException(new Exception("usbchannel release"));
                    }

                    if (AndroidUsbService.getDevice(puid) == null) {
                        CloseableUtil.closeQuietly(byteStream);
                        throw new TransmitterException(new Exception("usbDeviceConnection is Detach"));
                    }

                    if (!AndroidUsbService.isSupported(usbDevice)) {
                        CloseableUtil.closeQuietly(byteStream);
                        AndroidUsbService.requestPermission(usbDevice);
                        throw new TransmitterException(new Exception("usbDevice has no permission"));
                    }

                    if (!usbConnection.claimInterface(usbInterface, true)) {
                        CloseableUtil.closeQuietly(byteStream);
                        throw new TransmitterException(new Exception("usbDeviceConnection.claimInterface false"));
                    }

                    if (times >= MAX_INT_VALUE || !Environment.CONFIG.isEnableUsbRetryTransmit()) {
                        CloseableUtil.closeQuietly(byteStream);
                        throw new TransmitterException(new Exception("usbDeviceConnection bulkTransfer timeout"));
                    }

                    //发送丢包，重置指针，整包重发
                    LOGGER.error("transmitWithFlowControl() -> puid :{} result <= 0", puid);
                    byteStream.reset();
                    times++;
                }

                // No pause after the last segment; a failed send is also followed by the pause
                // before its retry.
                if (byteStream.available() > 0) {
                    CommonUtils.quietSleep(sleepTime);
                }
            }
            LOGGER.info("transmitWithFlowControl() -> transfer completed,data.size():{}", data.length);
            CloseableUtil.closeQuietly(byteStream);

        } catch (TransmitterException e) {
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }

    /**
     * The flag is set before disconnect, so a transmit whose transfer fails from then on stops
     * with the release error instead of retrying.
     */
    @Override
    public void release() {
        this.released.set(true);
        disconnect();
    }

    /**
     * Always throws; USB status changes come from AndroidUsbDriver's UsbMonitor events instead.
     */
    @Override
    public DriverStatus monitor() {
        throw new UnsupportedOperationException("usb channel should not monitor");
    }

    /**
     * No hardware info is read over this channel; callers get null.
     */
    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return null;
    }
}
