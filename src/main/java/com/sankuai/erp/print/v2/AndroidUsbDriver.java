/*
 * Supplies the framework's factory hooks for the Android USB print driver: an AndroidUsbChannel
 * for the link, an AndroidUsbTransmitter sharing channel, queue and builder, an
 * AndroidUsbDiagnosis, and a UsbMonitor. UsbMonitor subscribes to AndroidUsbService device events
 * when built and unsubscribes on release. Its listener reconnects on attach or granted permission,
 * reports DISCONNECT on detach and PERMISSION on denial, and ignores attach, grant and deny events
 * while the status is INIT. A counter limits how often a denial triggers a reconnect, and attach
 * and reset clear it.
 */
package com.sankuai.erp.print.v2;

import android.hardware.usb.UsbDevice;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.utils.AndroidUsbDeviceUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * USB Driver [Android平台实现]
 */
public class AndroidUsbDriver extends AbstractDriver<CommonJobBuilder> {

    private final static Logger LOGGER = LoggerFactory.getLogger("AndroidUsbDriver");

    /**
     * Raised by every matching denial since the last reset, and compared against
     * PERMISSION_DENY_LIMIT before reconnecting.
     */
    private AtomicInteger mPermissionDenyCount = new AtomicInteger(0);

    /**
     * With limit 1, only the first matching denial after a reset reconnects, since getAndIncrement
     * returns 0 the first time and 1, 2 and so on after.
     */
    private static final int PERMISSION_DENY_LIMIT = 1;

    public AndroidUsbDriver(String puid, DriverParams driverParams, DriverParameter driverParameter, DriverType driverType, DriverInstructionSet driverInstructionSet) {
        super(puid, driverParams, driverParameter, driverType, driverInstructionSet);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(mDriverRecords, ProcessorHandler.buildProcessorChain(mDriverInstructionSet, mDriverParams.getPrintType()));
    }

    @Override
    protected Channel getChannel() {
        return new AndroidUsbChannel(mPuid, mInstructionParameter);
    }

    @Override
    public Diagnosticable getDiagnosticable() {
        return new AndroidUsbDiagnosis(this);
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected Monitor getMonitor() {
        return new UsbMonitor();
    }

    @Override
    protected Transmitter getTransmitter() {
        return new AndroidUsbTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    protected void jobToDriverStatus(JobStatus status) {
    }

    class UsbMonitor implements Monitor {

        private AndroidUsbService.UsbDeviceListener listener = new AndroidUsbService.UsbDeviceListener() {

            @Override
            public void onPermissionDenied(UsbDevice usbDevice) {
                // The listener is registered with AndroidUsbService rather than for one device, so
                // each handler compares the device key with mPuid before acting.
                if (mStatus == DriverStatus.INIT) {
                    LOGGER.info("onDeniedPermission() -> DriverStatus is Init ");
                    return;
                }

                if (AndroidUsbService.hasPermission(usbDevice)) {

                    if (StringUtil.equalsNullSafe(mPuid, AndroidUsbService.getDeviceKey(usbDevice))) {
                        notifyDriverStatus(DriverStatus.PERMISSION);

                        //限次重新连接，以再次申请权限
                        if (mPermissionDenyCount.getAndIncrement() < PERMISSION_DENY_LIMIT) {
                            connect();
                        }
                    }
                }
            }

            @Override
            public void onAttached(UsbDevice usbDevice) {
                if (mStatus == DriverStatus.INIT) {
                    LOGGER.info("onAttached() -> DriverStatus is Init ");
                    return;
                }

                if (AndroidUsbService.hasPermission(usbDevice)) {
                    if (StringUtil.equalsNullSafe(mPuid, AndroidUsbService.getDeviceKey(usbDevice))) {
                        connect();

                        //重置申请次数
                        resetPermissionDenyCount();
                    }
                }
            }

            @Override
            public void onDetached(UsbDevice usbDevice) {
                // Only devices for which hasPermission holds are handled; the others return here.
                if (!AndroidUsbService.hasPermission(usbDevice)) {
                    return;
                }

                if (!AndroidUsbDeviceUtils.isPermissionMissing(usbDevice)) {

                    if (StringUtil.equalsNullSafe(mPuid, AndroidUsbService.getDeviceKey(usbDevice))) {
                        notifyDriverStatus(DriverStatus.DISCONNECT);
                    }

                    return;
                }

                // When isPermissionMissing holds, the key is not compared. Instead the product and
                // vendor IDs taken from mPuid are matched, and a value of zero or less from either
                // skips the notice.
                int productId = AndroidUsbDeviceUtils.getUsbProductId(mPuid);
                int vendorId = AndroidUsbDeviceUtils.getUsbVendorId(mPuid);
                if (productId > 0 && vendorId > 0
                        && productId == usbDevice.getProductId()
                        && vendorId == usbDevice.getVendorId()) {
                    notifyDriverStatus(DriverStatus.DISCONNECT);
                }
            }

            @Override
            public void onPermissionGranted(UsbDevice usbDevice) {
                if (mStatus == DriverStatus.INIT) {
                    LOGGER.info("onGrantedPermission() -> DriverStatus is Init ");
                    return;
                }
                if (AndroidUsbService.hasPermission(usbDevice)) {
                    if (StringUtil.equalsNullSafe(mPuid, AndroidUsbService.getDeviceKey(usbDevice))) {
                        connect();
                    }
                }
            }
        };

        public UsbMonitor() {
            // Registering in the constructor means each UsbMonitor receives events until its
            // release is called.
            AndroidUsbService.addListener(listener);
        }

        @Override
        public void release() {
            AndroidUsbService.removeListener(listener);
        }

        @Override
        public void start() {
            // do nothing
        }

    }


    /**
     * Logs the count before clearing it; getAndSet discards the old value.
     */
    private void resetPermissionDenyCount() {
        LOGGER.info("resetPermissionDenyCount() -> {}", mPermissionDenyCount.get());
        mPermissionDenyCount.getAndSet(0);
    }

    /**
     * Driver reset restores the reconnect-on-denial budget.
     */
    @Override
    public void reset() {
        resetPermissionDenyCount();
    }
}
