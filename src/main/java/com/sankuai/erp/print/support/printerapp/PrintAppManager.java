/*
 * Keeps one process-wide binding to the print app's AIDL service and routes printer work through
 * it. init marks the manager connected, binds the service, starts a 30-second rebind check and
 * opens a WebSocket client. When the binder arrives, it is linked for death notices, a status
 * callback is registered and the driver manager switches to print-app mode; status codes from the
 * app are passed to every registered listener on a pool thread. Remote calls go through
 * ensureServiceReady while holding the serviceConnection lock, the same monitor the connection
 * callback takes. destroy undoes init and must run before init can take effect again.
 */
package com.sankuai.erp.print.support.printerapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.sankuai.data.SocketActionEnum;
import com.sankuai.data.request.PrintJobParameter;
import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.ExecutorPool;
import com.sankuai.erp.core.OnDriverStatusListener;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.GsonUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.aidl.IPrinterCallback;
import com.sankuai.erp.print.aidl.IPrinterService;
import com.sankuai.erp.print.aidl.NewPrintJobTO;
import com.sankuai.erp.print.aidl.PrintJobTO;
import com.sankuai.erp.print.aidl.PrinterHardWareInfoTO;
import com.sankuai.erp.print.aidl.PrinterTO;
import com.sankuai.erp.print.support.printerapp.utils.PrintAppBeanUtils;
import com.sankuai.erp.print.utils.PrintAppPackageUtils;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class PrintAppManager {

    /**
     * Single-thread scheduler created by startService for the periodic rebind check;
     * DiscardOldestPolicy drops the oldest queued task instead of rejecting a new one.
     */
    private ScheduledThreadPoolExecutor aliveExecutor;

    /**
     * Volatile for the double-checked locking in getInstance; getPrinters and ensureServiceReady
     * also read it directly and treat null as never created.
     */
    private static volatile PrintAppManager instance;

    /**
     * printJob uses addNewJob only when the installed app's version code is strictly greater than
     * this value, and addJob otherwise.
     */
    private static final int legacyVersionCode = 1020006;

    private static final Logger LOGGER = LoggerFactory.getLogger("PrintAppManager");

    /**
     * Copy-on-write, so onStatus can iterate on a pool thread while listeners are added or cleared
     * by destroy, without a lock.
     */
    private final CopyOnWriteArrayList<OnDriverStatusListener> driverStatusListeners
                = new CopyOnWriteArrayList<OnDriverStatusListener>();

    /**
     * Created by init and closed by destroy; ensureServiceReady treats null as not initialized,
     * and printJob falls back to it for raw jobs too large for one binder transaction.
     */
    private WebSocketClient webSocketClient;

    /**
     * 打印服务
     */
    private volatile IPrinterService printerService = null;

    /*是否初始化*/
    private volatile boolean connected = false;

    /**
     * Set from bindService's return value and cleared only after unbindService succeeds, so
     * destroy unbinds only a binding that was requested.
     */
    private volatile boolean bound = false;/*是否bind*/

    /*打印APP回调，监听打印机状态*/
    private final IPrinterCallback.Stub printerCallback = new IPrinterCallback.Stub() {

        // Runs on a binder thread; the listener loop is handed to ExecutorPool, and the raw code
        // is mapped through DriverStatus.fromCode for each listener.
        @Override
        public void onStatus(final String puid, final int code) {

            ExecutorPool.execute(new SafeRunnable() {
                @Override
                protected void doRun() {
                    for (OnDriverStatusListener listener : driverStatusListeners) {
                        listener.onStatusChange(puid, DriverStatus.fromCode(code));
                    }
                }
            });
        }
    };

    /* 当前binder 对象 死亡 回调 */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        // Called when the remote process dies: unlinks this recipient from the dead binder, then
        // rebinds only while connected is true, so a destroyed manager stays unbound.
        @Override
        public void binderDied() {
            LOGGER.info("PrintServiceManager->deathRecipient->binderDied，远程服务异常，重新绑定");
            if (printerService != null) {
                printerService.asBinder().unlinkToDeath(this, 0);
            }

            if (connected) {
                bindPrintService();
            }
        }
    };

    /**
     * 打印服务
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // synchronized (this) locks the ServiceConnection object itself, the same monitor the
        // other methods take as this.serviceConnection. printerService is assigned only after
        // linkToDeath and callback registration both succeed; if either throws, the
        // RemoteException is only logged and the field keeps its previous value. The mode switch
        // below is scheduled either way.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LOGGER.info("PrintAppManager->打印服务连接成功");
            synchronized (this) {
                IPrinterService service = IPrinterService.Stub.asInterface(binder);
                try {
                    LOGGER.info("PrintAppManager->绑定Death通知");
                    service.asBinder().linkToDeath(deathRecipient, 0);
                    LOGGER.info("PrintAppManager->注册服务回调");
                    service.registerPrinterCallback(printerCallback);
                    printerService = service;
                } catch (RemoteException re) {
                    LOGGER.error("回调注册失败", re);
                }
            }

            ExecutorPool.execute(new SafeRunnable() {
                @Override
                protected void doRun() {
                    LOGGER.info("PrintAppManager->printServiceCallback"
                            + "->onConnect->打印APP的版本号是{}", "com.sankuai.erp.print.app");
                    // Runs on the pool instead of the main thread, which is where Android delivers
                    // onServiceConnected.
                    PrintAppDriverManager.INSTANCE2.switchToPrintAppMode();
                }
            });
        }

        // Called when the service process goes away while the binding is kept. Android may
        // reconnect later, so drivers are swapped back to real ones only when the app is no longer
        // installed; a plain crash leaves print-app mode waiting for the reconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LOGGER.info("PrintAppManager->打印服务连接断开");
            printerService = null;
            if (!PrintAppPackageUtils.isPrintAppInstalled()) {
                ExecutorPool.execute(new SafeRunnable() {
                    @Override
                    protected void doRun() {
                        PrintAppDriverManager.INSTANCE2.replaceWithRealDrivers();
                    }
                });
            }
        }
    };

    private PrintAppManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    static PrintAppManager getInstance() {
        if (instance == null) {
            synchronized (PrintAppManager.class) {
                if (instance == null) {
                    instance = new PrintAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 通过打印APP获取打印机列表
     *
     * @return 打印机列表
     */
    static List<PrinterTO> getPrinters() {
        // Static. Returns the remote list only when the singleton exists, init has run and a
        // service is bound; every other case, including a RemoteException, returns an empty list.
        if (instance != null && instance.connected) {
            synchronized (instance.serviceConnection) {
                IPrinterService service = instance.printerService;
                if (service != null) {
                    try {
                        return service.getPrinterList();
                    } catch (RemoteException ex) {
                        LOGGER.error("getPrintAppPrinters->获取打印机列表失败", ex);
                    }
                }
            }
        } else {
            LOGGER.warn("getPrintAppPrinters->打印APP未初始化");
        }
        return Collections.emptyList();
    }

    /**
     * 启动服务
     */
    private void startService() {
        // A new executor on each start, because destroy stops the previous one with shutdownNow.
        aliveExecutor = new ScheduledThreadPoolExecutor(1,
                new CustomThreadFactory("PrintServiceAliveExecutor"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // Bind first, then schedule; the periodic check rebinds only if this bind has not produced
        // a live binder by then.
        bindPrintService();
        scheduleAliveCheck();
    }

    /**
     * 定时检查服务，断开时重新绑定
     */
    private void scheduleAliveCheck() {
        // Skipped when the executor is not active. The first run is 30 s after start and each
        // later run 30 s after the previous one ends, so runs never overlap. Each run does nothing
        // without a context or with the app uninstalled.
        if (CommonUtils.isThreadPoolActive(aliveExecutor)) {
            aliveExecutor.scheduleWithFixedDelay(new SafeRunnable() {
                @Override
                protected void doRun() {
                    if (AndroidEnvironment.getContext() == null) {
                        return;
                    }
                    if (!PrintAppPackageUtils.isPrintAppInstalled()) {
                        return;
                    }
                    if (!isServiceConnected()) {
                        bindPrintService();
                    }
                }
            }, 30, 30, TimeUnit.SECONDS);
        }
    }

    /**
     * Throws NONE_INIT_ERROR when init has not run, destroy has cleared connected, or no WebSocket
     * client exists. Throws PRINT_SERVICE_ERROR when no service is held or its binder is dead. The
     * monitor is reentrant, so callers that already hold serviceConnection can call this.
     */
    private void ensureServiceReady() throws PrinterException {
        if (instance == null || !instance.connected || this.webSocketClient == null) {
            throw new PrinterException(PrinterException.ErrorCode.NONE_INIT_ERROR);
        }

        synchronized (this.serviceConnection) {
            if (printerService == null || !printerService.asBinder().isBinderAlive()) {
                throw new PrinterException(PrinterException.ErrorCode.PRINT_SERVICE_ERROR);
            }
        }
    }

    /**
     * 拉起打印APP的服务
     */
    private void bindPrintService() {
        Context context = AndroidEnvironment.getContext();
        if (context == null) {
            return;
        }

        // Action plus explicit package. resolveExplicitIntent returns null when no matching
        // service exists; then nothing is bound and bound keeps its old value.
        Intent intent = new Intent("com.sankuai.erp.print.app.PRINTER_SERVICE");
        intent.setPackage("com.sankuai.erp.print.app");
        Intent res = PrintAppPackageUtils.resolveExplicitIntent(context, intent);

        if (res != null) {
            // BIND_AUTO_CREATE starts the service if needed. true means only that the request was
            // accepted; the binder arrives later in onServiceConnected.
            bound = context.bindService(res, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            LOGGER.info("不存在App打印机服务，没有安装本地打印APP");
        }
    }

    /**
     * 创建打印机驱动
     *
     * @param puid  打印机puid
     * @param brand 打印机品牌
     * @param model 打印机型号
     * @param type  打印机类型
     */
    void createPrinter(String puid, String brand, String model, int type) throws Exception {
        // Apps below VERSION_2_1_0_0 get the call without the model. In both branches the
        // readiness check and the remote call run under the same lock, and any PrinterException or
        // RemoteException reaches the caller.
        if (PrintAppSupportHelper.getAppVersion(AndroidEnvironment.getContext())
                < PrintAppVersion.VERSION_2_1_0_0.versionCode) {
            synchronized (this.serviceConnection) {
                ensureServiceReady();
                printerService.createPrinter(puid, brand, type);
            }
        } else {
            synchronized (this.serviceConnection) {
                ensureServiceReady();
                printerService.createPrinterWithModel(puid, brand, model, type);
            }
        }

    }

    /**
     * 打开钱箱
     * 使用PrintApp接口使用钱箱
     */
    void openDrawer() throws Exception {
        // Not-ready and remote errors propagate to the caller instead of being logged here.
        synchronized (this.serviceConnection) {
            ensureServiceReady();
            printerService.openDrawer(null);
        }
    }

    /**
     * 查询任务状态
     *
     * @param jobId 任务ID
     * @return 任务状态
     */
    JobStatus queryJobStatus(String jobId) {
        // Any failure, including not-ready, is turned into JobStatus.FAULT instead of being
        // thrown.
        try {
            ensureServiceReady();
            return JobStatus.fromCode(printerService.queryPrintjobStatus(jobId));
        } catch (Exception er) {
            //捕获异常返回默认值
            LOGGER.error("查询打印任务状态失败:jobid={}", er);
            //返回失败状态
            return JobStatus.FAULT;
        }
    }

    /**
     * 根据puid 查询打印机状态
     *
     * @param puid 打印机唯一标识
     * @return 打印机状态
     */
    int queryPrinterStatus(String puid) {
        // Any failure returns the NOT_EXIST code, which PrintAppServiceDriver.notifyDriverStatus
        // answers with a reconnect.
        try {
            synchronized (this.serviceConnection) {
                ensureServiceReady();
                return printerService.queryPrinterStatus(puid);
            }
        } catch (Exception ex) {
            LOGGER.error("打印机状态获取失败", ex);
            return DriverStatus.NOT_EXIST.getCode();
        }

    }

    /**
     * 初始化
     */
    synchronized void init() {
        // connected also serves as the initialized flag. It is set before startService, so a
        // binder death during startup already rebinds. A second init before destroy only logs.
        if (!connected) {
            connected = true;
            startService();
            webSocketClient = new WebSocketClient();
            webSocketClient.connect();
        } else {
            LOGGER.info("请先调运方法PrinterSdk.destroy()");
        }
    }

    /**
     * 判断打印APP是否支持钱箱
     *
     * @return true:支持 fasle 不支持
     */
    boolean isLocalCashBoxSupported() {
        // Returns false on any failure, so "not ready" and "not supported" look the same to
        // callers.
        try {
            synchronized (this.serviceConnection) {
                ensureServiceReady();
                return printerService.isPrintAppSupportLocalCashBox();
            }
        } catch (Exception e) {
            LOGGER.error("isPrintAppSupportCashBox->判断打印APP失败", e);
            return false;
        }
    }

    /**
     * 判断打印APP是否支持打印机
     *
     * @param puid 打印机标识
     * @return true:支持 fasle 不支持
     */
    boolean isDeviceSupported(String puid) {

        // An empty puid is unsupported, and USB puids are accepted without asking the app. Any
        // other puid must appear in the app's device list: serial devices when the app is at
        // VERSION_2_0_0_0 or above, USB devices otherwise. A null, empty or failed list gives
        // false.
        if (StringUtil.isEmpty(puid)) {
            return false;
        }

        if (DriverType.USB == PuidUtils.detectDriverType(puid)) {
            LOGGER.info("isPrintAppSupportDevice->puid={}为USB打印机，打印APP支持", puid);
            return true;
        }

        try {
            List<String> usbDevice;
            // The lock covers only the remote query; logging and the contains check run after it
            // is released.
            synchronized (this.serviceConnection) {
                ensureServiceReady();
                if (PrintAppSupportHelper.isSerialSupported(AndroidEnvironment.getContext())) {
                    usbDevice = printerService.getAvailableSerialDevices();
                } else {
                    usbDevice = printerService.getUsbDevices();
                }
            }

            if (usbDevice != null) {
                LOGGER.trace("isPrintAppSupportDevice->puid={},"
                                + "获取打印机列表为:usbDevice={}", puid, usbDevice.toArray());
            } else {
                LOGGER.info("isPrintAppSupportDevice->打印机列表为空");
            }

            if (CollectionsUtil.isEmpty(usbDevice)) {
                return false;
            }

            return usbDevice.contains(puid);

        } catch (Exception ex) {
            LOGGER.error("isPrintAppSupportDevice->状态获取失败", ex);
            return false;
        }
    }

    /**
     * The first readiness check runs outside the lock so an unready manager returns false at once.
     * The check is repeated inside the lock because the service can drop in between.
     */
    boolean printJob(final PrintJobWrapper wrapper) {
        try {
            ensureServiceReady();
        } catch (PrinterException e) {
            PrintAppManager.LOGGER.error("PrintAppManager->printJob->任务发送失败："
                            + "jobId={}", wrapper.getJobId(), e);
            return false;
        }

        if (wrapper.getPrintData() != null) {
            PrintAppManager.LOGGER.debug("开始打印任务byte:jobID={},"
                    + "size={}", wrapper.getJobId(), wrapper.getPrintData().length);
        }

        try {
            // The wrapper is converted to a transfer object before the lock is taken, so only the
            // remote call runs while holding it.
            if (PrintAppSupportHelper.getAppVersion(AndroidEnvironment.getContext())
                    > legacyVersionCode) {
                LOGGER.info("AidlPrinterAppTransfer->addNewJob");
                NewPrintJobTO newPrintJobTO = PrintAppBeanUtils.toNewPrintJobTO(wrapper);
                synchronized (this.serviceConnection) {
                    ensureServiceReady();
                    printerService.addNewJob(newPrintJobTO);
                }
            } else {
                LOGGER.info("AidlPrinterAppTransfer->addJob");
                PrintJobTO printJobTO = PrintAppBeanUtils.toPrintJobTO(wrapper);
                synchronized (this.serviceConnection) {
                    ensureServiceReady();
                    printerService.addJob(printJobTO);
                }
            }

            return true;
        } catch (Exception ex) {
            LOGGER.error("aidlTransfer发送数据失败", ex);
            // Only a TransactionTooLargeException triggers the WebSocket retry. Any other
            // exception, or a WebSocket send that fails or is refused for a non-raw job, returns
            // false.
            if (ex instanceof TransactionTooLargeException) {
                boolean success = sendJobOverWebSocket(wrapper);
                if (success) {
                    LOGGER.info("websocketTransfer发送数据成功");
                    return true;
                }
            }

            PrintAppManager.LOGGER.info("PrintAppManager->printJob->"
                    + "任务发送失败：jobId={}", wrapper.getJobId());
            return false;
        }
    }

    /**
     * 查询打印机硬件信息
     *
     * @param puid 打印机puid
     * @return DriverHardWareInfo
     */
    DriverHardWareInfo queryHardWareInfo(String puid) {
        // Returns null when the service is not ready, the call throws, or the app returns no info
        // for this puid. Otherwise five fields are copied: brand, custom brand, model id, model
        // version and puid.
        PrinterHardWareInfoTO printerHardwareInfoTo = null;

        try {
            synchronized (this.serviceConnection) {
                ensureServiceReady();
                printerHardwareInfoTo = printerService.getPrinterHardwareInfoByPuid(puid);
            }
        } catch (Exception error) {
            LOGGER.error("queryDriverHardWareInfo异常", error);
        }
        DriverHardWareInfo driverHardWareInfo = null;
        if (printerHardwareInfoTo != null) {
            driverHardWareInfo = new DriverHardWareInfo();
            driverHardWareInfo.setBrandName(printerHardwareInfoTo.getBrandName());
            driverHardWareInfo.setCustomBrandName(printerHardwareInfoTo.getCustomBrandName());
            driverHardWareInfo.setModelId(printerHardwareInfoTo.getModelId());
            driverHardWareInfo.setModelVersion(printerHardwareInfoTo.getModelVersion());
            driverHardWareInfo.setPuid(printerHardwareInfoTo.getPuid());
        }

        return driverHardWareInfo;
    }

    /**
     * Order: clear listeners and close the WebSocket, unbind only if bound and the app still has
     * its service component, stop the rebind schedule, then clear connected so the death recipient
     * and ensureServiceReady stop treating the manager as initialized. If unbindService throws,
     * bound stays true.
     */
    synchronized void destroy() {

        driverStatusListeners.clear();

        if (webSocketClient != null) {
            webSocketClient.close();
        }

        Context context = AndroidEnvironment.getContext();
        boolean result;

        if (context != null
                && bound
                && PrintAppSupportHelper.isAppInstalled(context)) {
            try {
                context.unbindService(serviceConnection);
                result = true;
            } catch (Exception er) {
                LOGGER.error("解绑服务失败", er);
                result = false;
            }

            if (result) {
                bound = false;
            }
        }

        if (CommonUtils.isThreadPoolActive(aliveExecutor)) {
            aliveExecutor.shutdownNow();
        }

        connected = false;
    }

    /**
     * Takes no lock and ignores connected; it reports only whether a live binder is currently
     * held.
     */
    boolean isServiceConnected() {
        return printerService != null && printerService.asBinder().isBinderAlive();
    }

    /**
     * Only RAW_DATA jobs are converted to a PrintJobParameter and sent as JSON with the PRINT_JOB
     * action. Other types return false without sending, and send errors are logged and return
     * false.
     */
    private boolean sendJobOverWebSocket(final PrintJobWrapper printJobWrapper) {
        if (JobType.RAW_DATA == printJobWrapper.getType()) {
            PrintJobParameter jobParameter = PrintAppBeanUtils.toPrintJobParameter(printJobWrapper);

            try {
                webSocketClient.sendData(GsonUtil.toJson(jobParameter), SocketActionEnum.PRINT_JOB);
            } catch (Exception ex) {
                LOGGER.error("websocketSendJob发送数据失败", ex);
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

}
