/*
 * Wraps a vendor printer service that is reached through a bound SmartService, for the HiStone
 * device models listed here. connect() binds only on a supported model, and the bind callback
 * stores the IServiceManager; isConnected() simply checks that field. initPrinter() then fetches
 * the IPrinterService from that manager into the shared static printerService and sets 58 mm width
 * mode, and print() depends on that field being set. Status listeners live in one static set that
 * is notified only with DISCONNECT, on unbind or when the service drops. release() clears the
 * listeners and unbinds.
 */
package com.sankuai.erp.print.v2;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;

import com.elrero.npsdk.api.IServiceManager;
import com.elrero.npsdk.bind.IServiceConnector;
import com.elrero.npsdk.bind.SmartService;
import com.elrero.npsdk.printer.IPrinterService;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PaperWidth;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.CopyOnWriteArraySet;

class HiStoneService {

    private static final Logger LOGGER = LoggerFactory.getLogger("HiStoneService");

    private static final String BRAND_PROPERTY = "ro.product.brand";
    private static final String MODEL_PROPERTY = "ro.product.model";
    private static final String HISTONE_BRAND = "HiStone";

    private static IPrinterService printerService = null;

    private static IServiceManager serviceManager;

    /**
     * A copy-on-write set lets listeners be added or removed while notifyStatus is iterating, and
     * it ignores duplicate registrations.
     */
    private static final CopyOnWriteArraySet<OnPrinterStatusListener> statusListeners =
            new CopyOnWriteArraySet<>();

    /**
     * 未设置 hasPrinter 时的默认值
     */
    private static final int DEFAULT_PRINTER_FLAG = Integer.MIN_VALUE;

    static synchronized void init() {
    }

    static synchronized void connect() {
        if (!isSupportedModel()) {
            return;
        }
        bindService();
    }

    /**
     * The same six models as isPrinterModel, but any HiStone-branded device is accepted here
     * whether or not its hasPrinter setting is on.
     */
    static boolean isSupportedModel() {
        return CommonUtils.isEqualNullSafe(Build.MODEL, "hk316")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hk526")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hm626r")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hs210r")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hs520r")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hs6500r")
                || isHistoneBrand();
    }

    static synchronized void release() {
        if (!isSupportedModel()) {
            return;
        }

        // The listeners are cleared before unbinding, so the DISCONNECT that unbindService sends
        // reaches no listener on release.
        statusListeners.clear();
        unbindService();
    }

    /**
     * A null listener returns before anything is fetched. The result comes only through the
     * callback: false if no printer service is available or setConfig throws, true otherwise.
     */
    static synchronized void initPrinter(final OnInitPrinterListener listener) {
        if (listener == null) {
            return;
        }

        printerService = fetchPrinterService();
        try {
            // The status is only logged and does not affect the result, and any exception here is
            // logged and swallowed.
            int status = printerService.checkStatus();
            LOGGER.info("打印机状态 status:" + status);
        } catch (Exception e) {
            LOGGER.info("checkStatus fail: " + e.getMessage());
        }
        if (printerService == null) {
            listener.onInitResult(false);
            LOGGER.info("获取打印机失败");
            return;
        }

        Bundle bundle = new Bundle();
        // 58 mm mode here matches the WIDTH_58MM that getPaperWidth reports.
        bundle.putString("WIDTH_MODE", "WIDTH_MODE_58");

        try {
            printerService.setConfig(bundle);
            listener.onInitResult(true);
        } catch (Exception e) {
            LOGGER.error("initPrinter() -> exception", e);
            listener.onInitResult(false);
        }

    }

    static void addStatusListener(OnPrinterStatusListener listener) {
        if (listener == null) {
            return;
        }
        statusListeners.add(listener);
    }

    static void removeStatusListener(OnPrinterStatusListener listener) {
        if (listener == null) {
            return;
        }
        statusListeners.remove(listener);
    }

    /**
     * Each call is one printer transaction of begin, add the bytes, end, and commit. A commit
     * result of 0 reports DONE and any other value reports FAULT. Any exception, including one
     * from a printerService that initPrinter never set, reports FAULT instead.
     */
    static synchronized void print(byte[] data, AsyncTransmitter.OnJobStatusListener listener) {
        LOGGER.info("print() -> start -> data.length:{} -> listener:{}", data.length, listener);
        if (listener == null) {
            return;
        }

        try {
            printerService.beginTranscation();
            printerService.addCommand(data);
            int transcationId = printerService.endTranscation();
            int result = printerService.commit(transcationId);
            JobStatus resultStatus = result == 0 ? JobStatus.DONE : JobStatus.FAULT;
            listener.onJobStatus(resultStatus);
        } catch (Exception e) {
            LOGGER.error("print() -> exception", e);
            listener.onJobStatus(JobStatus.FAULT);
        }
    }

    static PaperWidth getPaperWidth() {
        return PaperWidth.WIDTH_58MM;
    }

    /**
     * An unset hasPrinter global setting counts as having a printer. Otherwise only the value 1
     * does: unset gives DEFAULT_PRINTER_FLAG and returns true, 1 returns true, and 0 or 2 return
     * false.
     */
    static boolean hasPrinterSetting() {
        final String HAS_PRINTER = "hasPrinter";
        int hasPrinter =
                Settings.Global.getInt(AndroidEnvironment.CONTEXT.getContentResolver(), HAS_PRINTER,
                        DEFAULT_PRINTER_FLAG);
        if (DEFAULT_PRINTER_FLAG == hasPrinter) {
            return true;
        } else {
            return 1 == hasPrinter;
        }
    }

    static boolean isConnected() {
        return serviceManager != null;
    }

    interface OnInitPrinterListener {
        void onInitResult(boolean isSuccess);
    }

    interface OnPrinterStatusListener {
        void onStatusChanged(DriverStatus status);
    }

    /**
     * Returns without notifying if nothing was bound, so a repeated release sends DISCONNECT at
     * most once.
     */
    private static void unbindService() {
        if (serviceManager == null) {
            return;
        }
        SmartService.getInstance().unbind();
        serviceManager = null;
        notifyStatus(DriverStatus.DISCONNECT);
    }

    private static void bindService() {
        SmartService.getInstance().bind(AndroidEnvironment.CONTEXT, new IServiceConnector() {
            @Override
            public void onConnected(IServiceManager manager) {
                LOGGER.info("HiStoneService onServiceConnected");
                // This is stored from the SmartService callback thread and is what isConnected and
                // fetchPrinterService read.
                HiStoneService.serviceManager = manager;
                if (serviceManager != null) {
                    LOGGER.info("Bind SmartService Success");
                }
            }

            @Override
            public void onDisconnected() {
                // Listeners hear DISCONNECT here, but serviceManager keeps its value, so
                // isConnected() still returns true.
                notifyStatus(DriverStatus.DISCONNECT);
            }
        });
    }

    /**
     * The brand check is case-insensitive, and a missing property reads as "", which never
     * matches.
     */
    private static boolean isHistoneBrand() {
        return HISTONE_BRAND.equalsIgnoreCase(PlatformUtils.getSystemProperty(BRAND_PROPERTY, ""));
    }

    /**
     * Gives null when no serviceManager is bound or the call throws RemoteException.
     */
    private static IPrinterService fetchPrinterService() {
        if (serviceManager == null) {
            return null;
        }
        try {
            return IPrinterService.Stub.asInterface(serviceManager.getService(0));
        } catch (RemoteException e) {
            LOGGER.info("getPrinter fail: " + e.getMessage());
            return null;
        }
    }

    private static void notifyStatus(DriverStatus status) {
        for (OnPrinterStatusListener l : statusListeners) {
            l.onStatusChanged(status);
        }
    }

    /**
     * 是否为带打印机的机型
     */
    static boolean isPrinterModel() {
        return CommonUtils.isEqualNullSafe(Build.MODEL, "hk316")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hk526")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hm626r")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hs210r")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hs520r")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "hs6500r")
                || (isHistoneBrand() && hasPrinterSetting());
    }

}
