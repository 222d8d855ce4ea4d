/*
 * Extends the Android USB channel so that the printer status it reports reflects USB permission
 * and attach events as well as live detection. A listener is registered with AndroidUsbService at
 * construction and reacts only to the device whose key equals puid. It moves an atomic permission
 * state between idle, connected and denied. connect() also sets that state from its result, and it
 * stores the caller's listener so those USB events can reconnect with it. monitor() reads the
 * state and queries the printer only when connected; release() drops the state to idle and
 * unregisters the listener.
 */
package com.sankuai.erp.print.v2;

import android.hardware.usb.UsbDevice;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.DriverStatusParserUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.utils.UsbConnUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 美团打印机USB通道，支持实时状态检测
 */
public class MtAndroidUsbDetectorChannel extends AndroidUsbChannel {
    private static final Logger logger = LoggerFactory.getLogger("MtUsbDetectorChannel");

    /** 已连接 */
    private static final int STATE_CONNECTED = 1;
    /** 权限拒绝 */
    private static final int STATE_DENIED = 2;
    /** 空闲 */
    private static final int STATE_IDLE = 0;

    /** 最大拒绝权限次数 */
    private static final int MAX_PERMISSION_DENY_COUNT = 1;
    /**
     * Counts denials since the last grant. With a limit of 1, only the first denial triggers a
     * reconnect, and a grant resets the count to zero.
     */
    private final AtomicInteger denyCount = new AtomicInteger(0);
    /**
     * Read by monitor() on any thread, and set by USB events, by the results of connect() and by
     * release().
     */
    private final AtomicInteger permissionState = new AtomicInteger(STATE_IDLE);

    private final AndroidUsbService.UsbDeviceListener usbDeviceListener = new AndroidUsbService.UsbDeviceListener() {
        @Override
        public void onPermissionDenied(UsbDevice device) {
            if (StringUtil.equalsNullSafe(puid, AndroidUsbService.getDeviceKey(device))) {
                logger.warn("onDeniedPermission() -> 权限拒绝");
                permissionState.set(STATE_DENIED);
                // getAndIncrement returns the old count. A count of 0 passes (0 < 1) and
                // reconnects; a count of 1 or more does not.
                if (denyCount.getAndIncrement() < MAX_PERMISSION_DENY_COUNT) {
                    connect(connectListener);
                }
            }
        }

        @Override
        public void onPermissionGranted(UsbDevice device) {
            if (StringUtil.equalsNullSafe(puid, AndroidUsbService.getDeviceKey(device))) {
                connect(connectListener);
                // The count is cleared after reconnecting, so a later denial gets its single retry
                // again.
                resetPermissionDenyCount();
            }
        }

        @Override
        public void onDetached(UsbDevice device) {
            if (StringUtil.equalsNullSafe(puid, AndroidUsbService.getDeviceKey(device))) {
                // 重置权限状态
                permissionState.set(STATE_IDLE);
            }
        }

        @Override
        public void onAttached(UsbDevice device) {
            if (StringUtil.equalsNullSafe(puid, AndroidUsbService.getDeviceKey(device))) {
                // 自动连接
                connect(connectListener);
            }
        }
    };
    /**
     * Holds the latest listener passed to connect(), which the USB callbacks reuse. It is null
     * until connect() first runs; the wrapper in connect() then skips the callback.
     */
    private Channel.OnConnectListener connectListener;

    MtAndroidUsbDetectorChannel(String puid, FlowControlParameter config) {
        super(puid, config);
        AndroidUsbService.addListener(usbDeviceListener);
    }

    private void resetPermissionDenyCount() {
        logger.info("resetPermissionDenyCount() -> {}", denyCount.get());
        denyCount.getAndSet(0);
    }

    @Override
    public synchronized void connect(final Channel.OnConnectListener listener) {
        connectListener = listener;
        super.connect(new Channel.OnConnectListener() {
            @Override
            public void onConnect(boolean isPermission) {
                // A granted permission marks the channel connected. Otherwise it goes to idle, so
                // monitor() reports DISCONNECT rather than PERMISSION.
                permissionState.set(isPermission ? STATE_CONNECTED : STATE_IDLE);
                if (listener != null) {
                    listener.onConnect(isPermission);
                }
            }
        });
    }

    @Override
    public DriverStatus monitor() {
        // Idle and denied states are answered without touching the device. Connected, or any
        // unexpected value, falls through to a live detectStatus() query.
        int currentState = permissionState.get();
        switch (currentState) {
            case STATE_IDLE:
                return DriverStatus.DISCONNECT;
            case STATE_DENIED:
                return DriverStatus.PERMISSION;
            case STATE_CONNECTED:
            default:
                return detectStatus();
        }
    }

    /**
     * 发送指令并读取打印机回应
     */
    @Override
    public byte[] exchangeData(byte[] sendData, int responseDataMaxSize, int count,
                                     int millis) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Every early return yields an empty array, so callers see the same result whether the
            // channel is released, the device is detached, permission is missing or the interface
            // cannot be claimed.
            if (released.get()) {
                logger.warn("transmitWithStream() -> usbchannel release");
                return byteArrayOutputStream.toByteArray();
            }
            if (null == AndroidUsbService.getDevice(puid)) {
                logger.warn("transmitWithStream() -> usbDeviceConnection is Detach");
                return byteArrayOutputStream.toByteArray();
            }
            if (!AndroidUsbService.hasPermission(usbDevice)) {
                // Permission is requested but the call still returns empty. A later grant arrives
                // through onPermissionGranted, which reconnects.
                AndroidUsbService.requestPermission(usbDevice);
                logger.warn("transmitWithStream() -> usbDevice has no permission");
                return byteArrayOutputStream.toByteArray();
            }
            if (!usbConnection.claimInterface(usbInterface, true)) {
                logger.warn("transmitWithStream() -> usbDeviceConnection.claimInterface false");
                return byteArrayOutputStream.toByteArray();
            }

            int writeByteCount = usbConnection.bulkTransfer(outEndpoint, sendData,
                    sendData.length, millis);
            if (writeByteCount < 0) {
                logger.warn("detector() -> detector output fail -> result: {}", writeByteCount);
                return byteArrayOutputStream.toByteArray();
            }
            int recvLength = 0;
            // writeByteCount is reused for each read result, and reads continue while the last
            // read filled the buffer. For example, with responseDataMaxSize 64, reads of 64, 64
            // and then 20 give 148 bytes and stop on the short read. recvLength grows by the
            // buffer size per read, so count caps the number of reads times responseDataMaxSize.
            while (writeByteCount > 0 && recvLength < count) {
                byte[] buf = new byte[responseDataMaxSize];
                writeByteCount = usbConnection.bulkTransfer(inEndpoint, buf,
                        responseDataMaxSize, millis);
                // A failed read ends the loop but keeps the bytes already collected.
                if (writeByteCount < 0) {
                    break;
                }
                recvLength += responseDataMaxSize;
                byteArrayOutputStream.write(buf, 0, writeByteCount);
                if (writeByteCount < responseDataMaxSize) {
                    break;
                }
            }
        } catch (Exception e) {
            logger.error("transmitWithStream() -> ", e);
        } finally {
            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray()
            // below still returns the collected bytes, also after an exception.
            CloseableUtil.closeQuietly(byteArrayOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public void release() {
        // The state is set before the superclass release, so from this point monitor() reports
        // DISCONNECT.
        permissionState.set(STATE_IDLE);
        super.release();
        synchronized (this) {
            AndroidUsbService.removeListener(usbDeviceListener);
        }
    }

    @Override
    protected DriverStatus parseStatus(byte[] bytes) {
        return DriverStatusParserUtil.parseStatus(bytes);
    }

}
