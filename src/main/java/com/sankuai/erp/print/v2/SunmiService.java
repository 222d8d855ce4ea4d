/*
 * Wraps the printer system service behind the IWoyouService AIDL interface as a set of static
 * calls. initialize registers a receiver for printer-state broadcasts and binds the service;
 * release clears the listeners, unregisters the receiver and unbinds. The bound stub lives in
 * printerService, which the connection and death callbacks write under the class lock and which
 * initPrinter7, openCashBox4 and print7 read. When it is null, initPrinter7 and openCashBox4 start
 * a new bind, and print7 reports FAULT. Broadcasts and disconnects become DriverStatus values sent
 * to every registered OnPrinterStatusListener. Model and brand checks decide whether the device
 * qualifies, whether the printer is supported and which paper width applies.
 */
package com.sankuai.erp.print.v2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.annotation.UiThread;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PaperWidth;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.CopyOnWriteArraySet;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

class SunmiService {
    /**
     * Default passed to Settings.Global.getInt so that an absent "hasPrinter" entry can be told
     * apart from any stored value.
     */
    private static final int UNSET_PRINTER_FLAG = 0x80000000;

    private static final Logger logger = LoggerFactory.getLogger("SunmiService");

    /**
     * Upper-case model prefixes tested by hasKnownModelPrefix after the model string is
     * upper-cased.
     */
    private static final String[] modelPrefixes = {"V", "P", "M", "L", "D"};

    private static final String coverOpenAction = "woyou.aidlservice.jiuv5.COVER_OPEN_ACTION";
    private static final String coverErrorAction = "woyou.aidlservice.jiuv5.COVER_ERROR_ACTION";
    private static final String outOfPaperAction = "woyou.aidlservice.jiuv5.OUT_OF_PAPER_ACTION";
    private static final String errorAction = "woyou.aidlservice.jiuv5.ERROR_ACTION";
    private static final String normalAction = "woyou.aidlservice.jiuv5.NORMAL_ACTION";
    private static final String overHeatingAction = "woyou.aidlservice.jiuv5.OVER_HEATING_ACITON";
    private static final String firmwareUpdatingAction = "woyou.aidlservice.jiuv5.FIRMWARE_UPDATING_ACITON";

    private static final String brandProperty = "ro.product.brand";
    private static final String modelProperty = "ro.product.model";
    private static final String sunmiBrand = "SUNMI";
    /**
     * Explicit intent for the printer service; the static block sets its package and action, and
     * it is reused for bindService and stopService.
     */
    private static final Intent serviceIntent = new Intent();
    /**
     * Copy-on-write so that notifyStatus can iterate on the binder or main thread while listeners
     * are added or removed, without locking.
     */
    private static final CopyOnWriteArraySet<OnPrinterStatusListener> statusListeners = new CopyOnWriteArraySet<>();
    /**
     * Maps each registered printer-state action to one DriverStatus. Overheating, firmware
     * updating and cover error all map to RECOVERABLE_ERROR. An action matching none of the
     * branches sends nothing.
     */
    private static final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (outOfPaperAction.equals(action)) {
                logger.info("商米打印机缺纸");
                notifyStatus(DriverStatus.MISS_PAPER);
            } else if (errorAction.equals(action)) {
                logger.info("商米打印机打印错误");
                notifyStatus(DriverStatus.FATAL_ERROR);
            } else if (normalAction.equals(action)) {
                logger.info("商米打印机打印正常");
                notifyStatus(DriverStatus.OK);
            } else if (overHeatingAction.equals(action)) {
                logger.info("商米打印机打印过热");
                notifyStatus(DriverStatus.RECOVERABLE_ERROR);
            } else if (firmwareUpdatingAction.equals(action)) {
                logger.info("商米打印机固件升级");
                notifyStatus(DriverStatus.RECOVERABLE_ERROR);
            } else if (coverOpenAction.equals(action)) {
                logger.info("商米打印机开盖");
                notifyStatus(DriverStatus.OPEN_BOX);
            } else if (coverErrorAction.equals(action)) {
                logger.info("商米打印机开盖异常");
                notifyStatus(DriverStatus.RECOVERABLE_ERROR);
            }
        }
    };
    /**
     * Publishes or clears printerService as the binding changes. Disconnect and binding death both
     * clear it and broadcast DISCONNECT.
     */
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @UiThread
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                synchronized (SunmiService.class) {
                    // Assigned inside the class lock because the synchronized static methods copy
                    // printerService into a local before using it.
                    printerService = IWoyouService.Stub.asInterface(service);
                    if (!hasPrinterSetting()) {
                        service.linkToDeath(deathRecipient, 0);
                        return;
                    }
                }

                // These four remote calls run outside the lock. Any RemoteException or null return
                // lands in the catch and is only logged, and printerService stays set.
                logger.info("onServiceConnected() PrinterRegistry Model: {} Service Version: {} PrinterRegistry SerialNo:{} OpenDrawer Times:{}",
                    printerService.getPrinterModal().trim(), printerService.getServiceVersion().trim(),
                    printerService.getPrinterSerialNo().trim(), printerService.getOpenDrawerTimes());
            } catch (Exception e) {
                logger.error("onServiceConnected() -> exception", e);
            }
        }

        @UiThread
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the stub makes isConnected false, and the next initPrinter7 or openCashBox4
            // call binds again.
            synchronized (SunmiService.class) {
                SunmiService.printerService = null;
            }
            notifyStatus(DriverStatus.DISCONNECT);
        }

        @Override
        public void onBindingDied(ComponentName name) {
            synchronized (SunmiService.class) {
                SunmiService.printerService = null;
            }
            notifyStatus(DriverStatus.DISCONNECT);
        }
    }; //serviceConnection
    /**
     * Null until onServiceConnected runs; bindPrinterService tests it to skip binding when a stub
     * is already held.
     */
    private static IWoyouService printerService = null;
    /**
     * True only after bindService accepted the request. unbindPrinterService relies on it so that
     * unbindService is not called for a connection that was never bound.
     */
    private static volatile boolean serviceBound = false;

    static {
        serviceIntent.setPackage("woyou.aidlservice.jiuiv5");
        serviceIntent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
    }

    /**
     * Asks for a bind only when no stub is held. The stub arrives later in onServiceConnected, so
     * callers that just started a bind still find printerService null on this call. Exceptions are
     * logged and swallowed.
     */
    private static void bindPrinterService() {
        try {
            if (null != printerService) {
                return;
            }
            if (AndroidEnvironment.CONTEXT.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                serviceBound = true;
            }
        } catch (Exception e) {
            logger.error("bindService() -> exception", e);
        }
    }

    /**
     * Listeners are cleared first so that teardown of the binding sends nothing to them.
     */
    static synchronized void release() {
        if (!isSunmiDevice()) {
            return;
        }

        statusListeners.clear();
        unregisterStatusReceiver();
        unbindPrinterService();
    }

    /**
     * Registers the receiver before binding, so state broadcasts are caught as soon as the service
     * starts.
     */
    static synchronized void initialize() {
        if (!isSunmiDevice()) {
            return;
        }

        registerStatusReceiver();
        bindPrinterService();
    }

    /**
     * Reports through the listener, never by return value. A null listener ends the call without
     * binding. With no stub it starts a bind and reports false at once. Otherwise printerInit is
     * called with a null callback and true is reported.
     */
    static synchronized void initPrinter7(final OnInitPrinterListener listener) {

        if (listener == null) {
            return;
        }

        // A local copy keeps the null check and the remote call on the same reference.
        final IWoyouService service = printerService;

        try {
            if (null == service) {
                bindPrinterService();

                listener.onInit2(false);

                return;
            }

            service.printerInit(null);

            listener.onInit2(true);
        } catch (Exception e) {
            logger.error("initPrinter() -> exception", e);
            listener.onInit2(false);
        }
    }

    /**
     * True for the four exact model names, or when the brand property matches and the model
     * property starts with a listed prefix.
     */
    static boolean isSunmi58mmModel() {
        String model = Build.MODEL;

        return CommonUtils.isEqualNullSafe(model, "V1")
            || CommonUtils.isEqualNullSafe(model, "V1s-G")
            || CommonUtils.isEqualNullSafe(model, "V1s")
            || CommonUtils.isEqualNullSafe(model, "P2")
            || hasKnownModelPrefix();
    }

    /**
     * Reads the brand and model system properties rather than Build.MODEL. Example: model "v2_pro"
     * is upper-cased to "V2_PRO", which starts with "V", so the result is true.
     */
    private static boolean hasKnownModelPrefix() {
        if (!isSunmiBrand()) {
            return false;
        }

        String model = PlatformUtils.getSystemProperty(modelProperty, "");
        if (StringUtil.isEmpty(model)) {
            return false;
        }

        //特殊处理1531_d的特殊型号
        if (StringUtil.equalsNullSafe("L1531", model) || StringUtil.equalsNullSafe("L1531_d", model)) {
            // The exact names "L1531" and "L1531_d" are excluded even though they start with "L".
            // The check is case-sensitive and runs before upper-casing.
            return false;
        } else {
            model = model.toUpperCase();
            for (String modelPrefix : modelPrefixes) {
                if (model.startsWith(modelPrefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lists the exact model names accepted. For any other model, a matching brand qualifies only
     * if hasPrinterSetting is also true.
     */
    static boolean isSupportedSunmiPrinter() {
        String model = Build.MODEL;

        return StringUtil.equalsNullSafe("t1host", model) || StringUtil.equalsNullSafe("T2", model)
            || CommonUtils.isEqualNullSafe(model, "L1531")
            || CommonUtils.isEqualNullSafe(model, "V1") || CommonUtils.isEqualNullSafe(model, "V1s-G") || CommonUtils.isEqualNullSafe(model, "V1s") || CommonUtils.isEqualNullSafe(model, "P2")
            || CommonUtils.isEqualNullSafe(model, "L1531_d") || CommonUtils.isEqualNullSafe(model, "D2s")
            || (isSunmiBrand() && hasPrinterSetting()); //其他设备：brand商米 hasPrinter设置了配置
    }

    /**
     * Matches Build.MODEL against the fixed names. Any device whose brand property matches also
     * qualifies, whatever its model.
     */
    static boolean isSunmiDevice() {
        String model = Build.MODEL;

        return CommonUtils.isEqualNullSafe(model, "D1") || CommonUtils.isEqualNullSafe(model, "t1host")
            || CommonUtils.isEqualNullSafe(model, "T1Host-P-A-CM") || CommonUtils.isEqualNullSafe(model, "D1s")
            || CommonUtils.isEqualNullSafe(model, "D2") || CommonUtils.isEqualNullSafe(model, "T2")
            || CommonUtils.isEqualNullSafe(model, "MT-S1") || CommonUtils.isEqualNullSafe(model, "L1531")
            || CommonUtils.isEqualNullSafe(model, "L1531_d") || CommonUtils.isEqualNullSafe(model, "D1s_d")
            || CommonUtils.isEqualNullSafe(model, "N2") || CommonUtils.isEqualNullSafe(model, "V1")
            || CommonUtils.isEqualNullSafe(model, "V1s-G") || CommonUtils.isEqualNullSafe(model, "V1s") || CommonUtils.isEqualNullSafe(model, "P2")
            || CommonUtils.isEqualNullSafe(model, "N2_d") || CommonUtils.isEqualNullSafe(model, "X2") || isSunmiBrand();
    }

    /**
     * Runs the callbacks on the calling thread (receiver, connection or binder thread), in the
     * set's iteration order.
     */
    private static void notifyStatus(DriverStatus status) {
        for (OnPrinterStatusListener listener : statusListeners) {
            listener.onStatusChanged(status);
        }
    }

    static synchronized void openCashBox4() {
        logger.debug("openCashBox()");

        final IWoyouService service = printerService;

        // With no stub, a bind is requested and the drawer is not opened on this call, so the
        // caller must retry after connecting.
        if (null == service) {
            bindPrinterService();

            return;
        }

        try {
            // The callback only traces the success flag; the result is not returned to the caller.
            service.openDrawer(new ICallback.Stub() {
                @Override
                public void onRunResult(boolean isSuccess) throws RemoteException {
                    logger.trace("openCashBox() -> result -> {}", isSuccess);
                }

                @Override
                public void onReturnString(String result) throws RemoteException {
                }

                @Override
                public void onRaiseException(int code, String msg) throws RemoteException {
                }

                @Override
                public void onPrintResult(int code, String msg) throws RemoteException {
                }
            });
        } catch (RemoteException e) {
            logger.warn("openCashBox() -> exception", e);
        }
    }

    /**
     * The job result comes only through the listener, possibly later on a binder thread. A null
     * listener means nothing is sent. The data length is logged before that check.
     */
    static synchronized void print7(final byte[] data, final AsyncTransmitter.OnJobStatusListener listener) {
        logger.debug("print() -> start -> data.length:{} -> listener:{}", data.length, listener);

        if (listener == null) {
            return;
        }

        try {
            final IWoyouService service = printerService;

            // Unlike initPrinter7, a missing stub here does not start a bind and fails the job at
            // once.
            if (null == service) {
                listener.onJobStatus(JobStatus.FAULT);

                return;
            }

            // The raw bytes are queued in the printer buffer between enter and exit, and
            // commitPrinterBufferWithCallback supplies the print result for the buffered data.
            service.enterPrinterBuffer(true);
            service.sendRAWData(data, new ICallback.Stub() {
                @Override
                public void onRunResult(boolean isSuccess) throws RemoteException {
                }

                @Override
                public void onReturnString(String result) throws RemoteException {
                }

                @Override
                public void onRaiseException(int code, String msg) throws RemoteException {
                    // A remote exception while sending the bytes reports FAULT. The commit
                    // callback may still report a second status for the same job.
                    listener.onJobStatus(JobStatus.FAULT);
                }

                @Override
                public void onPrintResult(int code, String msg) throws RemoteException {
                }
            });

            service.commitPrinterBufferWithCallback(new ICallback.Stub() {
                @Override
                public void onRunResult(boolean isSuccess) throws RemoteException {
                }

                @Override
                public void onReturnString(String result) throws RemoteException {
                }

                @Override
                public void onRaiseException(int code, String msg) throws RemoteException {
                }

                @Override
                public void onPrintResult(int code, String msg) throws RemoteException {
                    JobStatus jobStatus;
                    // Code 0 maps to DONE; any other code maps to FAULT.
                    if (code == 0) {
                        jobStatus = JobStatus.DONE;
                    } else {
                        jobStatus = JobStatus.FAULT;
                    }
                    listener.onJobStatus(jobStatus);
                }
            });

            service.exitPrinterBuffer(true);
        } catch (Exception e) {
            logger.error("print() -> exception", e);
            // A failure in any of the four remote calls reports FAULT, even if a callback has
            // already reported a status.
            listener.onJobStatus(JobStatus.FAULT);
        }
    }

    /**
     * Registered on the shared application context with all seven actions handled by
     * statusReceiver. Failures are only logged.
     */
    private static void registerStatusReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(coverOpenAction);
            filter.addAction(coverErrorAction);
            filter.addAction(outOfPaperAction);
            filter.addAction(errorAction);
            filter.addAction(normalAction);
            filter.addAction(overHeatingAction);
            filter.addAction(firmwareUpdatingAction);
            AndroidEnvironment.CONTEXT.registerReceiver(statusReceiver, filter);
        } catch (Exception e) {
            logger.error("onInit() -> exception", e);
        }
    }

    /**
     * Also stops the service and drops the stub, so isConnected turns false right away without
     * waiting for onServiceDisconnected.
     */
    private static void unbindPrinterService() {
        if (!serviceBound) {
            return;
        }

        // Cleared before unbinding so that a second release returns early.
        serviceBound = false;
        AndroidEnvironment.CONTEXT.unbindService(serviceConnection);
        AndroidEnvironment.CONTEXT.stopService(serviceIntent);
        printerService = null;
    }

    /**
     * Wrapped because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private static void unregisterStatusReceiver() {
        try {
            AndroidEnvironment.CONTEXT.unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            logger.error("unRegisterBroadcast() -> exception", e);
        }
    }

    /**
     * Used by the death recipient; it does nothing if a stub is still held.
     */
    static void rebind() {
        bindPrinterService();
    }

    /**
     * Only the prefix rule decides the width; any model that fails it gets 80 mm.
     */
    static PaperWidth getPaperWidth() {
        return hasKnownModelPrefix() ? PaperWidth.WIDTH_58MM : PaperWidth.WIDTH_80MM;
    }

    //未设置hasPrinter时也视为有打印机
    static boolean hasPrinterSetting() {
        final ContentResolver contentResolver = AndroidEnvironment.CONTEXT.getContentResolver();
        // Example: an absent entry returns the sentinel and gives true, a stored 1 gives true, and
        // a stored 0 or 2 gives false.
        final int settings = Settings.Global.getInt(contentResolver, "hasPrinter", UNSET_PRINTER_FLAG);
        return UNSET_PRINTER_FLAG == settings || 1 == settings;
    }

    /**
     * A non-null stub means a bind completed; it does not say the printer itself is ready.
     */
    static boolean isConnected() {
        return printerService != null;
    }

    /**
     * Case-insensitive compare against the brand property; an absent property reads as an empty
     * string and fails.
     */
    private static boolean isSunmiBrand() {
        return sunmiBrand.equalsIgnoreCase(PlatformUtils.getSystemProperty(brandProperty, ""));
    }

    /**
     * Null is ignored; adding the same listener twice keeps one entry, so it is notified once.
     */
    static void addStatusListener(final OnPrinterStatusListener listener) {
        if (listener == null) {
            return;
        }

        statusListeners.add(listener);
    }

    static void removeStatusListener(final OnPrinterStatusListener listener) {
        if (listener == null) {
            return;
        }

        statusListeners.remove(listener);
    }

    /**
     * On binder death the stub is unlinked and cleared under the class lock, then a fresh bind is
     * requested outside the lock.
     */
    private static final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // unlink old
            synchronized (SunmiService.class) {
                if (printerService != null) {
                    printerService.asBinder().unlinkToDeath(this, 0);
                    printerService = null;
                }
            }
            // bind the service again
            SunmiService.rebind();
        }
    }; //deathRecipient

    /**
     * Receives the outcome of initPrinter7; false covers both "not bound yet" and a failed remote
     * call.
     */
    interface OnInitPrinterListener {
        void onInit2(boolean isSuccess);
    }

    /**
     * Receives DriverStatus values from broadcasts and disconnects, called from whichever thread
     * produced them.
     */
    interface OnPrinterStatusListener {
        void onStatusChanged(DriverStatus status);
    }
}
