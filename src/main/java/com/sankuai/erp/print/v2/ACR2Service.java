/*
 * Keeps one process-wide binding to the printer service and turns its remote calls into driver and
 * job statuses. Binding starts lazily: a caller that finds printerManager null starts bindService
 * and returns a failure value, and the field is set later by serviceConnection. deathRecipient and
 * the disconnect callbacks clear the field again, and binderDied rebinds at once. Every write to
 * the field happens under the class lock. The int codes from the service are mapped through
 * PRINTER_STATUS and PRINT_STATUS, which number their states differently.
 */
package com.sankuai.erp.print.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.meituan.printerservice.PrintCallback;
import com.meituan.printerservice.PrinterManager;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

class ACR2Service {

    private final static Logger logger = LoggerFactory.getLogger("ACR2Service");
    private final static String printerPackage = "com.meituan.printerservice";
    private final static String printerAction = "com.meituan.printerservice.PRINTER";

    /**
     * The intent names an action plus a package and no component, and setPackage restricts
     * resolution to that package, which bindService needs on recent Android releases.
     */
    private static final Intent bindIntent = new Intent();

    static {
        bindIntent.setAction(printerAction);
        bindIntent.setPackage(printerPackage);
    }

    static boolean isAcr2Device() {
        // Only an exact Build.MODEL of ACR2.0 counts. On other devices connectPrinter and
        // disconnectPrinter do nothing, and isSupportPrinter2 returns false.
        return CommonUtils.isEqualNullSafe(Build.MODEL, "ACR2.0");
    }

    /**
     * Runs when the service process dies. The unlink and clear happen under the class lock, and if
     * a disconnect callback has already cleared the field it returns without rebinding. The rebind
     * runs after the lock is released.
     */
    private static final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (ACR2Service.class) {
                if (printerManager == null) {
                    return;
                }
                printerManager.asBinder().unlinkToDeath(this, 0);
                printerManager = null;
            }
            bindPrinterService();
            logger.warn("DeathRecipient  binderDied");
        }
    };

    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The field is set before linkToDeath and the status log. A RemoteException from
            // either one is only logged and leaves the manager in place.
            PrinterManager manager = PrinterManager.Stub.asInterface(service);
            synchronized (ACR2Service.class) {
                printerManager = manager;
            }
            try {
                service.linkToDeath(deathRecipient, 0);
                logger.info("打印机信息:\n" +
                        " 品牌名:{} \n" +
                        "固件版本:{} \n" +
                        "打印纸类型{} \n" +
                        "打印机类型{} \n" +
                        "打印机状态:{}", manager.getBrandName(), manager.getFirmwareVersion(), manager.getPaperType(), manager.getPrinterType(), PRINTER_STATUS.fromCode(manager.getPrinterStatus()).message);
            } catch (RemoteException e) {
                logger.error("onServiceConnected", e);
            }
            logger.info("onServiceConnected");

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (ACR2Service.class) {
                printerManager = null;
            }
            logger.info("onServiceDisconnected()");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            synchronized (ACR2Service.class) {
                printerManager = null;
            }
            logger.info("onBindingDied()");
        }
    };

    /**
     * Shared binder proxy, where null means not yet bound or lost. printBytes, getDriverStatus2
     * and initPrinter2 react to null by starting a bind.
     */
    private static PrinterManager printerManager;

    /**
     * Synchronized on the class, like the other entry points, so binding and unbinding are not
     * interleaved with field updates.
     */
    static synchronized void connectPrinter() {
        if (!isAcr2Device()) {
            return;
        }
        bindPrinterService();
    }

    static synchronized void disconnectPrinter() {
        if (!isAcr2Device()) {
            return;
        }
        unbindPrinterService();
    }


    /**
     * 利用 {@link #serviceConnection} 异步初始化printer
     */
    static synchronized boolean initPrinter2() {
        // Returns true only when a manager is already bound. Otherwise it starts the bind and
        // returns false, so the first call is false even if the binding succeeds right afterwards.
        try {
            if (printerManager == null) {
                bindPrinterService();
                return false;
            }
        } catch (Exception e) {
            logger.error("initPrinter() exception", e);
            return false;
        }
        return true;
    }

    static boolean isPrinterOk() {
        // True only when the printer exists and reports status code 0. As a side effect it starts
        // a bind if none is held, through getDriverStatus2.
        return DriverStatus.OK == getDriverStatus2();
    }

    static boolean isSupportPrinter2() {
        try {
            if (!isAcr2Device()) {
                return false;
            }
            // Read once into a local so that a concurrent clear cannot turn it null between the
            // check and the call. Unlike getDriverStatus2, this method does not start binding and
            // simply reports false.
            PrinterManager manager = printerManager;
            return manager != null && manager.isPrinterExist();
        } catch (RemoteException exception) {
            logger.error("isSupportPrinter()", exception);
            return false;
        }
    }

    static DriverHardWareInfo getHardwareInfo2() {
        // Because isPrinterOk is checked first, no info is returned for a printer that is present
        // but out of paper or updating. The field is read again afterwards, since it may have been
        // cleared in between.
        if (!isPrinterOk()) {
            return null;
        }
        PrinterManager manager = printerManager;
        if (manager == null) {
            return null;
        }
        try {
            String name = manager.getBrandName();
            if (name == null) {
                name = "";
            }
            DriverHardWareInfo driverInfo = new DriverHardWareInfo();
            // The puid is only the ACR prefix, with nothing device-specific appended. A null brand
            // name is stored as an empty string.
            driverInfo.setPuid(DriverType.ACR.getPrefix());
            driverInfo.setBrandName(name);
            driverInfo.setDriverType(DriverType.ACR);
            driverInfo.setModelVersion(String.valueOf(manager.getFirmwareVersion()));
            return driverInfo;
        } catch (RemoteException e) {
            logger.error("getHardwareInfo()", e);
            return null;
        }
    }

    static synchronized void printBytes(byte[] data, final AsyncTransmitter.OnJobStatusListener listener) {
        // With no listener the data is dropped, because every outcome is reported only through the
        // listener.
        if (listener == null) {
            return;
        }
        try {
            // With no manager, a bind is started and this job fails at once instead of waiting for
            // the connection.
            if (printerManager == null) {
                logger.error("print() -> service is null");
                bindPrinterService();
                listener.onJobStatus(JobStatus.FAULT);
                return;
            }
            // print returns before the job ends, and the result arrives later through this stub on
            // a binder thread. Failure codes are mapped by toJobStatus.
            printerManager.print(data, new PrintCallback.Stub() {

                @Override
                public void onFailure(int code, String msg) throws RemoteException {
                    logger.warn("print.onFailure() -> code: {}, msg: {}", code, msg);
                    listener.onJobStatus(toJobStatus(code));
                }

                @Override
                public void onSuccess() throws RemoteException {
                    listener.onJobStatus(JobStatus.DONE);
                }

            });
        } catch (Exception e) {
            // A RemoteException or any other exception thrown by the call reports FAULT
            // synchronously.
            logger.error("print() -> exception", e);
            listener.onJobStatus(JobStatus.FAULT);
        }
    }

    static DriverStatus getDriverStatus2() {
        try {
            // The null check, existence query and status read all run under the class lock, so the
            // field cannot be cleared between them. A RemoteException falls through to DISCONNECT.
            synchronized (ACR2Service.class) {
                if (printerManager == null) {
                    logger.info("getDriverStatus() -> printer is null");
                    bindPrinterService();
                    return DriverStatus.NOT_EXIST;
                }

                if (!printerManager.isPrinterExist()) {
                    return DriverStatus.NOT_EXIST;
                }
                int code = printerManager.getPrinterStatus();
                logger.debug("getDriverStatus() -> printer status: {}", code);
                return toDriverStatus(code);
            }
        } catch (RemoteException e) {
            logger.error("getDriverStatus()", e);
        }
        return DriverStatus.DISCONNECT;
    }

    /**
     * All callers hold the class lock, except binderDied, which calls after releasing it. No new
     * bind is made while a manager is held, and BIND_AUTO_CREATE starts the service if it is not
     * running. Exceptions are only logged, so callers go on with their own failure value.
     */
    private static void bindPrinterService() {
        try {
            if (printerManager != null) {
                return;
            }
            AndroidEnvironment.getContext().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            logger.error("bindService() -> exception", e);
        }
    }

    private static void unbindPrinterService() {
        // onServiceDisconnected is not called for an explicit unbind, so the field is cleared
        // here. A pending or dropped binding is still registered and is released as well.
        try {
            AndroidEnvironment.getContext().unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            logger.warn("unbindService() -> service not registered");
        }
        printerManager = null;
    }

    /**
     * For example, -3 is PRINTER_MISS_PAPER and gives MISS_PAPER, and -4 (over-heat) has no case
     * and falls to DISCONNECT. An unknown code such as -9 makes fromCode return PRINTER_NOT_EXIT,
     * which gives NOT_EXIST.
     */
    private static DriverStatus toDriverStatus(int code) {
        switch (PRINTER_STATUS.fromCode(code)) {
            case PRINTER_MISS_PAPER:
                return DriverStatus.MISS_PAPER;
            case PRINTER_NOT_EXIT:
                return DriverStatus.NOT_EXIST;
            case PRINTER_UPDATING:
                return DriverStatus.RECOVERABLE_ERROR;
            case OK:
                return DriverStatus.OK;
            default:
                return DriverStatus.DISCONNECT;
        }
    }

    /**
     * The print callback uses its own code table, so -3 here means updating, not missing paper. An
     * unknown code such as -9 falls back to TIME_OUT and is reported as JobStatus.TIMEOUT.
     */
    private static com.sankuai.erp.core.bean.JobStatus toJobStatus(int code) {
        switch (PRINT_STATUS.fromCode(code)) {
            case OK:
                return JobStatus.DONE;
            case PRINTER_NOT_EXIT:
                return JobStatus.PRINTER_NOT_EXIST;
            case PRINTER_MISS_PAPER:
                return JobStatus.MISS_PAPER;
            case TIME_OUT:
                return JobStatus.TIMEOUT;
            case PRINTER_DISCONNECT:
            case PRINTER_UPDATING:
            case PRINTER_OVER_HEAT:
            default:
                return JobStatus.FAULT;
        }
    }

    interface OnPrinterStatusListener {
        void onStatus(DriverStatus status);
    }

    /**
     * Codes returned by getPrinterStatus. The messages are used only in the connection log.
     */
    enum PRINTER_STATUS {
        OK(0, "正常"),
        PRINTER_NOT_EXIT(-1, "不存在打印机或者获取打印机异常"),
        PRINTER_UPDATING(-2, "正在升级"),
        PRINTER_MISS_PAPER(-3, "缺纸"),
        PRINTER_OVER_HEAT(-4, "过热");

        int code;
        String message;

        PRINTER_STATUS(int code, String message) {
            this.code = code;
            this.message = message;
        }

        static PRINTER_STATUS fromCode(int code) {
            for (PRINTER_STATUS status : PRINTER_STATUS.values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return PRINTER_NOT_EXIT;
        }
    }

    /**
     * Codes passed to PrintCallback.onFailure. From -2 onward the numbers differ from
     * PRINTER_STATUS.
     */
    enum PRINT_STATUS {
        OK(0, "成功"),
        PRINTER_NOT_EXIT(-1, "打印机不存在"),
        PRINTER_DISCONNECT(-2, "打印机断链"),
        PRINTER_UPDATING(-3, "正在升级"),
        PRINTER_MISS_PAPER(-4, "缺纸"),
        PRINTER_OVER_HEAT(-5, "过热"),
        TIME_OUT(-6, "超时"),;
        int code;
        String message;

        PRINT_STATUS(int code, String message) {
            this.code = code;
            this.message = message;
        }

        static PRINT_STATUS fromCode(int code) {
            for (PRINT_STATUS status : PRINT_STATUS.values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return TIME_OUT;
        }

    }
}
