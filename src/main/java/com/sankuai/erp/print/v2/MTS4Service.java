/*
 * Binds to an external Android printer service by explicit component and keeps the resulting
 * PrinterManager proxy in one static field, which the methods that use it read under the
 * MTS4Service.class lock. Binding is lazy and repairs itself: getDriverStatus, initPrinter and
 * print each start a bind when the proxy is null and give a not-ready answer for that call.
 * onServiceConnected fills the proxy later, and the death recipient or the disconnect callbacks
 * clear it again. Integer codes from the service become domain DriverStatus and JobStatus values
 * through MTS4_STATUS. connect and release act only on the two supported device models.
 */
package com.sankuai.erp.print.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.meituan.printerservice2.PrintCallback;
import com.meituan.printerservice2.PrinterManager;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * MT-S4 系列打印服务客户端
 */
class MTS4Service {

    private static final Logger logger = LoggerFactory.getLogger("MTS4Service");

    private static final String servicePackage = "com.meituan.printerservice2";
    private static final String serviceClass = "com.sankuai.hardware.PrinterService";

    /**
     * Remote proxy, where null means no live connection. It is written only by the connection
     * callbacks, the death recipient and unbindPrinterService. Every reader that finds it null
     * treats that as "request a bind and report not ready".
     */
    private static PrinterManager printerManager;

    /**
     * Set once bindService has been called and cleared by unbind, so unbindPrinterService still
     * runs when a bind is pending but onServiceConnected has not yet delivered a proxy.
     */
    private static volatile boolean serviceBound;

    /**
     * Explicit component target, set in the static block below, so bindService reaches exactly the
     * named service class in the named package.
     */
    private static final Intent serviceIntent = new Intent();


    static {
        serviceIntent.setComponent(new ComponentName(servicePackage, serviceClass));
    }

    /**
     * 绑定打印服务
     */
    private static void bindPrinterService() {
        try {
            // Skips the bind when a proxy already exists. Otherwise each call issues a new
            // bindService, so callers that keep hitting a null proxy keep requesting the bind
            // until onServiceConnected runs. An exception is only logged, and serviceBound then
            // stays as it was.
            if (printerManager != null) {
                return;
            }

            AndroidEnvironment.getContext().bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            serviceBound = true;
        } catch (Exception e) {
            logger.error("bindService() -> exception", e);
        }
    }

    /**
     * 服务状态转领域层驱动状态
     */
    private static DriverStatus toDriverStatus(int code) {
        // Unknown codes arrive here as MSG_FAILURE_RETRY_TIMEOUT via fromCode and fall to the
        // default, so code 42 yields DISCONNECT; MSG_FAILURE_DISCONNECTION, MSG_POWER_ERROR,
        // MSG_FAILURE_UPDATING and MSG_FAILURE_EXCEPTION also end as DISCONNECT.
        switch (MTS4_STATUS.fromCode(code)) {
            case MSG_SUCCESS:
                return DriverStatus.OK;
            case MSG_NO_PINTER:
                return DriverStatus.NOT_EXIST;
            case MSG_FAILURE_CUTTER_ERROR:
                return DriverStatus.CUT_ERROR;
            case MSG_FAILURE_BIN_OPENED:
                return DriverStatus.OPEN_BOX;
            case MSG_FAILURE_PAPER_OUT:
                return DriverStatus.MISS_PAPER;
            case MSG_FAILURE_OVER_HEAT:
                return DriverStatus.RECOVERABLE_ERROR;
            default:
                return DriverStatus.DISCONNECT;
        }
    }

    /**
     * 服务状态转领域层任务状态
     */
    private static JobStatus toJobStatus(int code) {
        // Unlike toDriverStatus, an unknown code becomes TIMEOUT here, because fromCode turns it
        // into MSG_FAILURE_RETRY_TIMEOUT; for example -42 gives TIMEOUT, while -1, -4, -8 and -10
        // fall to FAULT.
        switch (MTS4_STATUS.fromCode(code)) {
            case MSG_SUCCESS:
                return JobStatus.DONE;
            case MSG_FAILURE_DISCONNECTION:
            case MSG_NO_PINTER:
                return JobStatus.PRINTER_NOT_EXIST;
            case MSG_FAILURE_CUTTER_ERROR:
                return JobStatus.CUT_ERROR;
            case MSG_FAILURE_BIN_OPENED:
                return JobStatus.OPEN_BOX;
            case MSG_FAILURE_PAPER_OUT:
                return JobStatus.MISS_PAPER;
            case MSG_FAILURE_RETRY_TIMEOUT:
                return JobStatus.TIMEOUT;
            default:
                return JobStatus.FAULT;
        }
    }

    /**
     * 连接监听器
     */
    private final static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The raw binder is converted to the AIDL proxy before the lock is taken, then
            // published under the same class monitor that the static synchronized methods hold, so
            // those readers see the new proxy.
            PrinterManager manager = PrinterManager.Stub.asInterface(binder);
            synchronized (MTS4Service.class) {
                printerManager = manager;
                logger.info(" mPrinterManager is connected");
            }

            try {
                // Death of the remote process is watched through deathRecipient; the info query
                // after it only feeds a log line, and a RemoteException from either step leaves
                // the proxy in place.
                binder.linkToDeath(MTS4Service.deathRecipient, 0);
                logger.info("打印机信息:\n 品牌名:{} \n固件版本:{} \n打印纸类型{} \n打印机类型{} \n打印机状态:{}",
                        manager.getBrandName(), manager.getFirmwareVersion(),
                        manager.getPaperType(), manager.getPrinterType(),
                        MTS4_STATUS.fromCode(manager.getPrinterStatus()).message);
            } catch (RemoteException e) {
                logger.error("onServiceConnected", e);
            }

            logger.info("onServiceConnected");
        }

        @Override
        public void onBindingDied(ComponentName name) {
             // Clearing the proxy makes the next status, init or print call start a fresh bind.
             synchronized (MTS4Service.class) {
                printerManager = null;
            }
            logger.info("onBindingDied()");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (MTS4Service.class) {
                printerManager = null;
            }
            logger.info("onServiceDisconnected()");
        }
    };


    private final static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (MTS4Service.class) {
                // Returns early when a disconnect callback has already cleared the proxy, so
                // unlink and rebind are not done twice.
                if (printerManager == null) {
                    return;
                }

                printerManager.asBinder().unlinkToDeath(this, 0);
                printerManager = null;
            }

            // The rebind happens after the lock is released; bindPrinterService takes no lock of
            // its own.
            bindPrinterService();

            logger.warn("DeathRecipient  binderDied");
        }
    };

    /**
     * 打印机驱动状态监听
     */
    interface OnPrinterStatusListener {
        /**
         * 状态变更回调
         */
        void onStatusChanged(DriverStatus status);
    }

    /**
     * 返回信息
     */
    static enum MTS4_STATUS {

        MSG_SUCCESS(0, "成功"),

        MSG_POWER_ERROR(-1, "电源错误"),

        MSG_NO_PINTER(-2, "打印机不存在"),

        MSG_FAILURE_DISCONNECTION(-3, "打印机未连接"),

        MSG_FAILURE_UPDATING(-4, "正在升级打印机"),

        MSG_FAILURE_CUTTER_ERROR(-5, "切刀错误"),

        MSG_FAILURE_BIN_OPENED(-6, "仓盖已打开"),

        MSG_FAILURE_PAPER_OUT(-7, "缺纸"),

        MSG_FAILURE_OVER_HEAT(-8, "过热"),

        MSG_FAILURE_RETRY_TIMEOUT(-9, "重试超时，错误未知"),

        MSG_FAILURE_EXCEPTION(-10, "打印异常，错误未知")

        ;

        /**
         * Raw code reported by the service; message is readable text used when logging a status.
         */
        int code;
        String message;

        MTS4_STATUS(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * 返回指定服务状态信息
         */
        static MTS4_STATUS fromCode(int code) {
            // Linear scan over the eleven constants; any code not listed returns
            // MSG_FAILURE_RETRY_TIMEOUT rather than null, so the switches in toDriverStatus and
            // toJobStatus never receive null.
            for (MTS4_STATUS value : MTS4_STATUS.values()) {
                if (value.code == code) {
                    return value;
                }
            }

            return MSG_FAILURE_RETRY_TIMEOUT;
        }
    }

    /**
     * 获取驱动品牌
     */
    static String getDriverBrand() {
        // Only an exact "MT-S4S" model selects the S4S brand; every other model, including
        // unsupported ones, falls to MTS4Sp.
        if (CommonUtils.isEqualNullSafe(Build.MODEL, "MT-S4S")) {
            return DriverBrand.MTS4S.getBrand();
        } else {
            return DriverBrand.MTS4Sp.getBrand();
        }
    }

    /**
     * 获取驱动类型
     */
    static DriverType getDriverType() {
        // Uses the same model test as getDriverBrand, so brand and type always agree.
        if (CommonUtils.isEqualNullSafe(Build.MODEL, "MT-S4S")) {
            return DriverType.MTS4S;
        } else {
            return DriverType.MTS4Sp;
        }
    }

    /**
     * 获取驱动前缀
     */
    static String getPuidPrefix() {
        return getDriverType().getPrefix();
    }


    /**
     * 打印机是否可用
     */
    static boolean isPrinterReady() {
        // Goes through getDriverStatus, so a null proxy triggers a bind and this returns false.
        return DriverStatus.OK == getDriverStatus();
    }


    /**
     * 获取驱动状态
     */
    static DriverStatus getDriverStatus() {
        try {
            // The class monitor is held across the remote calls so the proxy cannot be cleared
            // between the null check and its use.
            synchronized (MTS4Service.class) {
                if (printerManager == null) {
                    logger.info("getDriverStatus() -> printer is null");

                    bindPrinterService();

                    return DriverStatus.NOT_EXIST;
                }

                // A missing printer is reported before any status code is read; otherwise the code
                // is mapped, so -7 becomes MISS_PAPER and 0 becomes OK.
                if (!printerManager.isPrinterExist()) {
                    return DriverStatus.NOT_EXIST;
                } else {
                    int statusCode = printerManager.getPrinterStatus();
                    if (MTS4_STATUS.MSG_SUCCESS.code != statusCode) {
                        logger.warn("getDriverStatus() -> printer status: {}", statusCode);
                    }
                    return toDriverStatus(statusCode);
                }
            }
        } catch (RemoteException e) {
            logger.error("getDriverStatus()", e);
            // A failed remote call is reported as DISCONNECT instead of being thrown.
            return DriverStatus.DISCONNECT;
        }
    }

    /**
     * Returns null unless the driver status is OK; isPrinterReady re-enters the same class
     * monitor, which Java locks allow. The puid holds only the type prefix, a null brand name is
     * stored as an empty string, and any RemoteException returns null.
     */
    static synchronized DriverHardWareInfo getHardwareInfo() {
        DriverHardWareInfo info = null;
        if (isPrinterReady() && printerManager != null) {
            try {
                String brandName = printerManager.getBrandName();
                brandName = brandName == null ? "" : brandName;
                info = new DriverHardWareInfo();
                info.setPuid(getPuidPrefix());
                info.setBrandName(brandName);
                info.setModelVersion(String.valueOf(printerManager.getFirmwareVersion()));
                info.setDriverType(getDriverType());
            } catch (RemoteException e) {
                logger.error("getHardwareInfo()", e);
                return null;
            }
        }
        return info;
    }

    /**
     * 连接，连接状态监听
     */
    static synchronized void connect() {
        // On other device models no bind is ever requested here, so the proxy stays null.
        if (!isSupportedModel()) {
            return;
        }

        bindPrinterService();
    }

    /**
     * 打印机初始化
     */
    static synchronized boolean initPrinter() {
        try {
            // True only once a proxy exists; on a fresh process the first call starts the bind and
            // returns false, so callers must ask again after onServiceConnected.
            if (printerManager == null) {
                bindPrinterService();

                return false;
            }

            return true;
        } catch (Exception e) {
            logger.error("initPrinter() exception", e);

            return false;
        }
    }

    /**
     * 打印机支持检测。
     */
    static synchronized boolean isSupportPrinter() {
        try {
            // The && short-circuits so isPrinterExist is called only on a non-null proxy; unlike
            // the status and print paths, this check does not request a bind when disconnected.
            boolean connected = printerManager != null;
            boolean exist = connected && printerManager.isPrinterExist();
            logger.info("硬件打印服务是否已连接 == {} ", connected);
            logger.info("硬件打印服务检测内置打印机是否存在 {} ", exist);

            return MTS4Service.isSupportedModel() && connected && exist;
        } catch (RemoteException e) {
            logger.error("isSupportPrinter()", e);
        }

        return false;
    }

    /**
     * 打印
     */
    static synchronized void print(byte[] data, final AsyncTransmitter.OnJobStatusListener listener) throws Exception {
        // With no listener there is nowhere to report the outcome, so the data is dropped without
        // printing or binding.
        if (listener == null) {
            return;
        }

        try {
            // A null proxy is reported as FAULT at once, while a bind is requested for later jobs.
            if (printerManager == null) {
                logger.error("print() -> service is null");

                bindPrinterService();

                listener.onJobStatus(JobStatus.FAULT);

                return;
            }
            // The service replies asynchronously through this callback: onSuccess reports DONE and
            // onFailure maps its code through toJobStatus, so -7 gives MISS_PAPER.
            printerManager.print(data, new PrintCallback.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    JobStatus status = JobStatus.DONE;
                    listener.onJobStatus(status);
                    logger.info("print.onSuccess() -> {}", status);
                }

                @Override
                public void onFailure(int i, String s) throws RemoteException {
                    logger.error("print.onFailure() -> code: {}, msg: {}", i, s);
                    listener.onJobStatus(toJobStatus(i));
                }
            });
        } catch (Exception e) {
            logger.error("print() -> exception", e);
            // The listener hears FAULT before the wrapped exception is thrown, so a caller that
            // both listens and catches sees the failure twice.
            listener.onJobStatus(JobStatus.FAULT);
            throw new PrinterUnknownException(e);
        }
    }

    /**
     * 解除绑定
     */
    private static void unbindPrinterService() {
        // Skips only when there is neither a proxy nor a pending bind; this method takes no lock
        // and relies on release holding the class monitor.
        if (printerManager == null && !serviceBound) {
            return;
        }

        AndroidEnvironment.getContext().unbindService(serviceConnection);
        printerManager = null;
        serviceBound = false;
    }

    /**
     * 打印机模型是否支持
     */
    static boolean isSupportedModel() {
        // Exact, null-safe comparison of Build.MODEL against the two supported model strings.
        return CommonUtils.isEqualNullSafe(Build.MODEL, "MT-S4S")
                || CommonUtils.isEqualNullSafe(Build.MODEL, "MT-S4Sp");
    }

    /**
     * 释放资源
     */
    static synchronized void release() {
        if (!isSupportedModel()) {
            return;
        }

        unbindPrinterService();
    }


}
