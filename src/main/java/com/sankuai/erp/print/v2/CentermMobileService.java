/*
 * Binds a vendor device service through Android's bound-service mechanism, takes its printer
 * interface, and offers static wrappers that queue text, images and line feeds and then start a
 * print job. All state is static and shared. The connection callbacks write the service and
 * printer handles, and the synchronized wrappers read them, doing nothing while hasPrinter() is
 * false. Callers call init() to bind, then waitForInit() or initPrinter() before adding content,
 * then print(), and finally destroy() to release everything. Status listeners receive DISCONNECT
 * when the binding dies or the service disconnects.
 */
package com.sankuai.erp.print.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.UiThread;

import com.meituan.pos.holygrail.sdk.IDeviceService;
import com.meituan.pos.holygrail.sdk.printer.IPrinter;
import com.meituan.pos.holygrail.sdk.printer.PrintCallback;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.erp.print.utils.MtPosConfigUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 升腾服务类
 */
public class CentermMobileService {
    private static final String packageName = "com.centerm.mtsdk";

    /**
     * The package and this class name are set in the static block as the explicit component of
     * serviceIntent, which bind() and unbind() both use.
     */
    private static final String serviceClassName = packageName + ".deviceservice.DeviceService";

    private static final Logger logger = LoggerFactory.getLogger(CentermMobileService.class.getSimpleName());

    /**
     * These are volatile so that the polling loop in waitForInit() and unsynchronized readers see
     * handles written by the connection callbacks on another thread.
     */
    private static volatile IDeviceService deviceService;

    private static volatile IPrinter printer;

    private static final Intent serviceIntent = new Intent();

    /**
     * The copy-on-write set lets notifyStatus iterate while listeners are added or removed from
     * other threads, and adding the same listener twice registers it once.
     */
    private static final CopyOnWriteArraySet<OnPrinterStatusListener> statusListeners = new CopyOnWriteArraySet<>();

    /**
     * Android calls these callbacks on the main thread after bindService. They update the shared
     * handles under the class lock, the same lock held by the static synchronized methods.
     */
    private static final ServiceConnection connection = new ServiceConnection() {
        /* 服务断开前触发 */
        @Override
        public void onBindingDied(ComponentName name) {
            synchronized (CentermMobileService.class) {
                // Only the service handle is cleared. hasPrinter() still reports false afterwards
                // because it also requires deviceService.
                deviceService = null;
            }
            logger.warn(CentermMobileService.class.getSimpleName() + " onBindingDied() -> Binding Died");
            CentermMobileService.notifyStatus(DriverStatus.DISCONNECT);
        }

        /* 服务初始化完成触发 */
        @UiThread
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                synchronized (CentermMobileService.class) {
                    deviceService = IDeviceService.Stub.asInterface(service);
                    // The printer proxy comes from the device service's binder, so both handles
                    // are replaced together on each connection.
                    printer = IPrinter.Stub.asInterface(deviceService.getPrinter());
                    // The death recipient is registered only when the new printer fails the
                    // hasPrinter() check, for example when its status reads 107004.
                    if (!hasPrinter()) {
                        service.linkToDeath(deathRecipient, 0);
                        logger.warn("onServiceConnected() -> 升腾服务绑定失败");
                    }
                }
                logger.warn(CentermMobileService.class.getSimpleName() + " onServiceConnected() -> onConnect");
            } catch (Exception e) {
                // A remote failure here is only logged, and any handle assigned before the failure
                // stays assigned.
                logger.error("onServiceConnected() -> exception", e);
            }
        }

        /* 服务断开后触发 */
        @UiThread
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (CentermMobileService.class) {
                deviceService = null;
            }
            logger.warn(CentermMobileService.class.getSimpleName() + " onServiceDisconnected() -> Service Disconnect");
            CentermMobileService.notifyStatus(DriverStatus.DISCONNECT);
        }
    };

    /**
     * On binder death the recipient unregisters itself, clears the handle and binds again. The
     * null check under the lock keeps a second notification from rebinding twice.
     */
    private static final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() { // 检测到服务被破坏后，重新绑定
            synchronized (CentermMobileService.class) {
                if (deviceService != null) {
                    logger.warn(CentermMobileService.class.getSimpleName() + " binderDied() -> BindER Died");
                    deviceService.asBinder().unlinkToDeath(this, 0);
                    deviceService = null;
                    // bind() now sees a null handle, so it issues a fresh bindService.
                    bind();
                }
            }
        }
    };

    /**
     * waitForInit() polls every 80 ms and gives up once 5200 ms have passed, which is roughly 65
     * polls at most.
     */
    private static final int initTimeoutMs = 5200;

    private static final int pollIntervalMs = 80;

    interface OnInitPrinterListener {
        void onInitResult(boolean success);
    }

    interface OnPrinterStatusListener {
        void onStatusChanged(DriverStatus driverStatus);
    }

    static {
        serviceIntent.setComponent(new ComponentName(packageName, serviceClassName));
    }

    private CentermMobileService() {

    }

    /**
     * Returns true when Build.MODEL equals "K9", compared null-safely, or when MtPosConfigUtils
     * reports the service class. init() and destroy() do nothing when this is false.
     */
    static boolean isSupportedDevice() {
        return CommonUtils.isEqualNullSafe(Build.MODEL, "K9")
                || MtPosConfigUtils.hasServiceClass();
    }

    static boolean isSupportedPrinterModel() {
        return CommonUtils.isEqualNullSafe(Build.MODEL, "K9")
                || MtPosConfigUtils.hasServiceClass();
    }

    static boolean isCentermDevice() {
        return CommonUtils.isEqualNullSafe(Build.MODEL, "K9")
                || MtPosConfigUtils.hasServiceClass();
    }

    static String getPosConfigString() {
        return MtPosConfigUtils.getBrand();
    }

    static int getPosConfigInt() {
        return MtPosConfigUtils.getPaperWidth();
    }

    /**
     * Ready means hasPrinter(): both handles are present and the printer status is not 107004.
     */
    static boolean isReady() {
        return hasPrinter();
    }

    static boolean isPosConfigEnabled() {
        return MtPosConfigUtils.hasServiceClass();
    }

    static boolean isPosConfigOption() {
        return MtPosConfigUtils.isTsplPrinter();
    }

    /**
     * Listeners run synchronously on the caller's thread, which for the connection callbacks is
     * the main thread.
     */
    private static void notifyStatus(DriverStatus driverStatus) {
        for (OnPrinterStatusListener listener : statusListeners) {
            listener.onStatusChanged(driverStatus);
        }
    }

    static void addStatusListener(OnPrinterStatusListener listener) {
        if (listener != null) {
            statusListeners.add(listener);
        }
    }

    static void removeStatusListener(OnPrinterStatusListener listener) {
        if (listener != null) {
            statusListeners.remove(listener);
        }
    }

    /**
     * A null listener means nothing is printed. The listener gets FAULT at once when no printer is
     * available or when start throws; otherwise the code passed to onFinish decides the result.
     */
    static synchronized void print(final AsyncTransmitter.OnJobStatusListener onJobStatusListener) {
        if (onJobStatusListener == null) {
            return;
        }

        try {
            if (!hasPrinter()) {
                onJobStatusListener.onJobStatus(JobStatus.FAULT);
                return;
            }

            printer.start(new PrintCallback.Stub() {
                @Override
                public void onFinish(int i) throws RemoteException {
                    logger.debug("print()-> code:{}", i);
                    // The finish code goes through the same mapping as the printer status. 0 or
                    // any unlisted code gives DONE, and any listed error code gives FAULT.
                    if (CentermMobileService.convertStatus(i) == DriverStatus.OK) {
                        onJobStatusListener.onJobStatus(JobStatus.DONE);
                    } else {
                        onJobStatusListener.onJobStatus(JobStatus.FAULT);
                    }
                }

                @Override
                public IBinder asBinder() {
                    return this;
                }
            });
        } catch (Exception e) {
            logger.error("print() -> exception", e);
            onJobStatusListener.onJobStatus(JobStatus.FAULT);
        }
    }

    /* initialization, disconnection, and destruction */

    private static void bind() {
        // bindService is issued only while no service handle exists. The handle arrives later in
        // onServiceConnected, so it is still null right after this returns. Exceptions from
        // binding are logged and swallowed.
        try {
            if (deviceService == null) {
                AndroidEnvironment.CONTEXT.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                logger.warn(CentermMobileService.class.getSimpleName() + " init() -> 初始化完成");
            } else {
                logger.warn("bindService() -> mService is Not Empty");
            }
        } catch (Exception e) {
            logger.error("bindService() -> exception", e);
        }
    }

    private static void unbind() {
        // With no handle the binding may still be pending, so the code unbinds anyway.
        // IllegalArgumentException, which Android throws for a connection that was never bound, is
        // treated as nothing to do. With a handle present, the code unbinds, stops the service and
        // clears the handle.
        if (deviceService == null) {
            logger.warn("unBindService() -> mService is Empty");
            try {
                AndroidEnvironment.CONTEXT.unbindService(connection);
            } catch (IllegalArgumentException e) {
                logger.warn("unBindService() -> not bound");
            }
            return;
        }
        AndroidEnvironment.CONTEXT.unbindService(connection);
        AndroidEnvironment.CONTEXT.stopService(serviceIntent);
        deviceService = null;
    }

    static synchronized void init() {
        if (!isSupportedDevice()) {
            logger.warn("CentermMobileService init() -> 不支持升腾打印服务");
            return;
        }
        // This only starts binding. Follow it with waitForInit() to block until the printer
        // answers.
        bind();
    }

    static synchronized void destroy() {
        if (!isSupportedDevice()) {
            logger.warn("CentermMobileService destroy() -> 不支持升腾打印服务");
            return;
        }

        // Listeners are dropped before the printer is closed and the service unbound, so
        // notifyStatus has no one to tell during teardown.
        statusListeners.clear();
        if (null != printer) {
            try {
                printer.close();
            } catch (Exception e) {
                logger.error("destroy() -> ", e);
            }
        }
        unbind();
    }

    static synchronized void initPrinter(OnInitPrinterListener onInitPrinterListener) {
        if (null == onInitPrinterListener) {
            return;
        }

        try {
            // When the service is not bound yet, this starts a bind and reports false at once
            // without waiting, so a later call can succeed.
            if (deviceService == null) {
                bind();
                onInitPrinterListener.onInitResult(false);
                return;
            }

            if(!hasPrinter()) {
                onInitPrinterListener.onInitResult(false);
                return;
            }

            // Success means open() returned any code other than 107004, the same code hasPrinter()
            // treats as unavailable. An exception also reports false.
            onInitPrinterListener.onInitResult(printer.open() != 107004);
        } catch (Exception e) {
            logger.error("initPrinter() -> exception", e);
            onInitPrinterListener.onInitResult(false);
        }
    }

    static synchronized void addText(int align, int size, String str) {
        if (!hasPrinter()) {
            return;
        }

        try {
            // The second argument is always 2; align, size and text come from the caller.
            printer.addText(align, 2, size, str);
        } catch (Exception e) {
            logger.error("addText() -> exception", e);
        }
    }

    static synchronized void addImage(int align, Bitmap bitmap) {
        if (!hasPrinter()) {
            return;
        }

        try {
            // CentermMoblieTransmitter calls this with align 0 for each rendered bitmap. Like
            // addText, it is dropped when no printer is available.
            printer.addImage(align, bitmap);
        } catch (Exception e) {
            logger.error("addText() -> exception", e);
        }
    }

    static synchronized void feedLine() {
        if (!hasPrinter()) {
            return;
        }

        try {
            printer.addLineFeed(1);
        } catch (Exception e) {
            logger.error("feedline() -> exception", e);
        }
    }

    public static DriverStatus getDriverStatus() {
        // Only the printer handle is checked here. Any remote failure is reported as DISCONNECT.
        if (printer == null) {
            return DriverStatus.DISCONNECT;
        }
        try {
            int status = printer.getPrinterStatus();
            return convertStatus(status);
        } catch (Exception e) {
            logger.error("getDriverStatus() -> ", e);
            return DriverStatus.DISCONNECT;
        }
    }

    private static DriverStatus convertStatus(int status) {
        if (0 != status) {
            logger.debug("convertStatus() -> {}", status);
        }
        // For example, 107003 gives MISS_PAPER, 107005 gives OVER_HEAT, 107004 and 107006 give
        // FATAL_ERROR, and the four listed codes give OFFLINE. 0 or any other value, including
        // negative ones, gives OK.
        switch (status) {
            case 107001:
            case 107002:
            case 107008:
            case 107009:
                return DriverStatus.OFFLINE;
            case 107003:
                return DriverStatus.MISS_PAPER;
            case 107004:
            case 107006:
                return DriverStatus.FATAL_ERROR;
            case 107005:
                return DriverStatus.OVER_HEAT;
            default:
                return DriverStatus.OK;
        }
    }

    /**
     * This busy-waits on the calling thread and does not bind by itself, so init() must come
     * first. It must not run on the main thread, because that thread delivers onServiceConnected.
     * It returns true on the first check if the service and printer are already ready.
     */
    static boolean waitForInit() {
        long startTime = TimeUtils.nowMillis();
        while (deviceService == null || !hasPrinter()) {
            CommonUtils.quietSleep(pollIntervalMs);
            if (TimeUtils.nowMillis() - startTime >= initTimeoutMs) {
                logger.warn("升腾打印服务初始化失败");
                return false;
            }
        }
        logger.info("升腾打印服务初始化成功");
        return true;
    }

    static boolean hasPrinter() {
        try {
            // Each call makes one remote status query, and any exception counts as no printer.
            return null != deviceService && null != printer && printer.getPrinterStatus() != 107004;
        } catch (Exception ex) {
            logger.error("hasPrinter() -> ", ex);
            return false;
        }
    }

}
