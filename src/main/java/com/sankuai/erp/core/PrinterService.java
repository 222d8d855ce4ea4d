/*
 * Static facade over the printing subsystem that callers use for drivers, jobs, printer searches,
 * listeners, screens and the cash box. init takes each implementation from an Environment,
 * installs it into static helpers such as DriverManager, SearchCenter, JobManager and NsdManager,
 * and then calls the host's IPrinterService.init. It also registers two listeners. One restarts
 * NSD discovery when an NSD-type driver disconnects, and the other moves a driver to the address
 * that discovery reports. Most other methods log, check their arguments and pass the work to one
 * helper. The static service reference and the initialized flag are shared state, and init must
 * run before the search, cash box and plug-and-play methods, which otherwise throw
 * IllegalArgumentException.
 */
package com.sankuai.erp.core;

import com.sankuai.diagnosis.support.DiagnosisConfigVO;
import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.assistant.screen.DisplayMessageScreenTask;
import com.sankuai.erp.core.assistant.screen.QrMessageScreenTask;
import com.sankuai.erp.core.assistant.screen.QuerySwitchScreenTask;
import com.sankuai.erp.core.assistant.screen.ReverseScreenTask;
import com.sankuai.erp.core.assistant.screen.StallMessageScreenTask;
import com.sankuai.erp.core.assistant.screen.SwitchScreenTask;
import com.sankuai.erp.core.bean.AvailableDriverTypeListener;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverStatusInfo;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.DriverVersion;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.bean.PrinterConfig;
import com.sankuai.erp.core.bean.PrinterIdentification;
import com.sankuai.erp.core.bean.PrinterIpChangeBrand;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.net.NetworkMonitorUtil;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.nsd.NetworkPrintInfo;
import com.sankuai.erp.core.nsd.NsdPrinterListener;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.parser.ReceiptHandlerRegistry;
import com.sankuai.erp.core.parser.calculate.MeasureToolFactory;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.DBUtils;
import com.sankuai.erp.core.utils.DiagnosisUtil;
import com.sankuai.erp.core.utils.ImageUtils;
import com.sankuai.erp.core.utils.PrinterConfigUtils;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 打印门面类
 */
public class PrinterService {
    /**
     * Logger for the facade methods, which record their inputs and some results through it.
     */
    private static final Logger logger = LoggerFactory.getLogger("PrinterService");

    /**
     * Host service taken from the Environment in init and null until then; checkInit and the
     * inline null checks test only this reference. destroy calls its onDestroy but does not set it
     * back to null.
     */
    private static IPrinterService printerService;
    /**
     * 标记是否初始化
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 获取驱动的硬件信息
     */
    static DriverHardWareInfo getDriverHardWareInfo(String puid) throws PrinterException {
        // An unknown puid gives null here instead of an exception, unlike queryPrintingJob and
        // getDriverConfig, which throw DRIVER_NOT_FOUND.
        Driver driver = DriverManager.getDriver(puid);
        if (driver != null) {
            return driver.getDriverHardWareInfo();
        } else {
            return null;
        }
    }

    /**
     * 获取驱动状态
     */
    static DriverStatus getDriverStatus(String puid) throws PrinterException {
        logger.info("getDriverStatus:{}", puid);
        // The puid is not checked here, and no init check is made; DriverManager decides how an
        // unknown puid is reported.
        return DriverManager.getDriverStatus(puid);
    }

    /**
     * 获取打印任务的状态
     */
    static JobStatus getJobStatus(String puid) {
        logger.info("getJobStatus:{}", puid);
        // The argument goes to JobManager unchanged, and this method declares no checked
        // exception.
        return JobManager.getJobStatus(puid);
    }

    /**
     * 初始化
     *
     * @param environment 环境配置
     */
    static void init(Environment environment) {
        logger.info("PrinterService init() hasInit: {}", initialized);
        // The guard makes init run once: a second call, even with a different Environment, returns
        // here and keeps the first setup.
        if (initialized.get()) {
            return;
        }

        // The flag is set before any setup step, so if a later step throws, it stays true and
        // later init calls return early until destroy clears it.
        initialized.set(true);

        // Must be assigned before checkInit on the next line; if the environment supplies null,
        // checkInit throws IllegalArgumentException and the remaining setup is skipped.
        printerService = environment.getPrinterService();

        checkInit();

        // 开启监控
        if (Environment.REPORTER_CHANNEL != null) {
            // Monitoring starts only when a reporter channel is set on Environment, and destroy
            // stops it under the same condition.
            PrinterMonitorReporter.getInstance().start(Environment.REPORTER_CHANNEL);
        }

        // 初始化ICMPPing
        NetworkMonitorUtil.setIcmp(environment.getICMP());
        // 初始化驱动接口
        DriverManager.initialize(environment.getDriverManager());
        // 初始化搜索中心
        SearchCenter.setService(environment.getSearchCenter());
        // 初始化驱动工厂
        DriverFactory.setDriverFactory(environment.getDriverFactory());

        // 初始化钱箱
        CashBox.setPrinterService(environment.getCashBox());

        // 初始化图片工具
        ImageUtils.setImageTool(environment.getImageTool());

        // 初始化Info信息
        PrinterInfoUtils.setInfoTool(environment.getPrinterInfoTool());

        // 初始化DB工具
        DBUtils.setTool(environment.getDBTool());

        // 初始化网络信息的工具类
        NetworkUtil.setNetworkTool(environment.getNetworkTool());

        // 初始化BitmapFactory
        BitmapFactory.setFactory(environment.getBitmapFactory());

        // Unlike the helpers above, the converter receives the whole Environment instead of one
        // component taken from it.
        BitmapConverter.setEnvironment(environment);

        // JobManager's executors are created only after all the tool setters above have run.
        JobManager.initExecutors();

        // NsdManager gets its implementation before the listener below, whose callback calls
        // NsdManager.notifyRestartService, and before initNsdPrinter registers a discovery
        // listener.
        NsdManager.init(environment.getNsdManager());

        // A failed registration is only logged, so init goes on and finishes the setup without the
        // NSD restart behaviour.
        try {
            // 注册打印机内部状态监听，统一处理NSD相关的业务逻辑
            DriverManager.registerDriverStatusInfoListener(new OnDriverStatusListenerWrapper() {
                // Detailed status info is ignored; only the coarse status change is acted on.
                @Override
                public void onStatusInfo(DriverStatusInfo driverStatusInfo) {
                    // do nothing
                }

                @Override
                public void onDriverStatusChanged(String puid, DriverStatus driverStatus) {
                    // Only puids that detectDriverType classes as NSD_DRIVER, or private-protocol
                    // single-segment puids, pass this filter. For example, a puid detected as
                    // NETWORK that is not single-segment returns here.
                    if (DriverType.NSD_DRIVER != PuidUtils.detectDriverType(puid)
                            && !PuidUtils.isPrivateProtoSingleSegment(puid)) {
                        return;
                    }
                    // Only a change to DISCONNECT triggers a restart; every other status is
                    // dropped.
                    if (DriverStatus.DISCONNECT != driverStatus) {
                        return;
                    }

                    // Asks NsdManager to restart its service; if a printer is then reported found,
                    // the listener from initNsdPrinter moves the driver to the new address.
                    NsdManager.notifyRestartService();
                }
            });
        } catch (PrinterException e) {
            logger.error("注册打印机内部状态监听失败", e);
        }

        // The host service's own init runs after all the static helpers above are set.
        printerService.init();

        // 注册默认的
        ReceiptHandlerRegistry.registerDefaults();

        // The measure tool factory is installed after the default receipt handlers are registered.
        MeasureToolFactory.setFactory(environment.getMeasureFactory());

        // Last step; it does nothing unless Environment.CONFIG enables NSD printers.
        initNsdPrinter();
    }

    /**
     * 无线打印机初始化
     */
    private static void initNsdPrinter() {
        // 无线打印通道初始化
        PrinterConfig environmentConfig = Environment.CONFIG;
        // A missing config counts as NSD disabled, so no discovery listener is registered.
        if (environmentConfig == null || !environmentConfig.isEnableNsdPrinter()) {
            return;
        }

        logger.info("initNsdPrinter->注册NSD搜索回调");
        try {
            // Connects discovery to the drivers: for each printer found, the address it reports
            // replaces the address of the driver under its NSD puid.
            NsdManager.registerNsdPrinterListener(new NsdPrinterListener() {
                @Override
                public void onPrinterNotFound(String puid) {
                    // do nothing
                }

                @Override
                public void onPrinterFound(NetworkPrintInfo nsdPrintInfo) {
                    // Exceptions from the address update are caught inside each callback, so they
                    // never reach NsdManager.
                    try {
                        logger.info("PrinterService->onPrinterFound() -> nsdPrintInfo={}", nsdPrintInfo);
                        String nsdPuid = nsdPrintInfo.getPuid();
                        String ip = nsdPrintInfo.getIp();
                        int port = nsdPrintInfo.getPort();
                        // A puid is built from the discovered ip and port and passed to
                        // DriverManager as the new address for the driver registered under
                        // nsdPuid.
                        DriverManager.updateDriverAddress(nsdPuid, PuidUtils.buildPuid(ip, port));
                    } catch (PrinterException e) {
                        logger.error("init() -> onPrinterFound()-> ", e);
                    }
                }
            });
        } catch (PrinterException e) {
            // A failed registration is only logged, and init still completes.
            logger.error("init() -> registerNsdPrinterListener()-> 失败 ", e);
        }
    }

    /**
     * 打开钱箱
     */
    static void openCashBox() throws PrinterException {
        logger.info("openCashBox()");
        // Requires init, because CashBox gets its implementation there; before init this throws
        // IllegalArgumentException instead of reaching CashBox.
        checkInit();
        CashBox.openBox();
    }

    /**
     * 打开POS钱箱
     */
    static void openPosCashBox() throws PrinterException {
        logger.info("openPosCashBox()");
        checkInit();
        // Same precondition as openCashBox, but the box is opened through
        // CashBox.openCashBoxViaService.
        CashBox.openCashBoxViaService();
    }

    /**
     * Returns null without any lookup unless the puid is detected as DriverType.NETWORK; the
     * null-safe comparison also covers a null detected type.
     */
    static PrinterIdentification queryPrinterIdentification(String puid) {
        logger.info("queryPrinterIdentification() -> puid: {}", puid);
        // 只有网络打印机才能查询
        if (!CommonUtils.isEqualNullSafe(PuidUtils.detectDriverType(puid), DriverType.NETWORK)) {
            return null;
        }

        // The host part is parsed from the puid, with an empty string as the fallback, and is used
        // as the address to query.
        String networkAddress = PuidUtils.parseHost(puid, "");
        PrinterIdentification printerIdentification = PrinterConfigUtils.queryPrinterIdentification(networkAddress);
        logger.info("queryPrinterIdentification() -> result: {}", printerIdentification);
        return printerIdentification;
    }

    /**
     * 根据Puid查询正在打印的任务
     */
    public static List<PrintJob> queryPrintingJob(String puid) throws PrinterException {
        logger.info("queryPrintingJob() -> puid: {}", puid);
        // Unlike getDriverHardWareInfo, a missing driver is an error here and is raised as
        // DRIVER_NOT_FOUND.
        Driver driver = DriverManager.getDriver(puid);
        if (driver != null) {
            List<PrintJob> printingJobList = driver.getWaitingJobs();
            return printingJobList;
        } else {
            throw new PrinterException(PrinterException.ErrorCode.DRIVER_NOT_FOUND);
        }
    }

    /**
     * 查询屏幕开关状态
     */
    static boolean queryScreenStatus(String puid) throws PrinterException {
        logger.info("queryScreenStatus -> puid:{}", puid);
        // Screen tasks run through DriverManager.submitAssistantTask2. A null result counts as
        // failure, so false covers both the no-result case and the unsuccessful case; the other
        // screen methods follow the same rule.
        AssistantPlugin.Result result = DriverManager.submitAssistantTask2(new QuerySwitchScreenTask(puid));
        return result != null && result.isSuccess();
    }

    /**
     * 注册监听可用驱动类型变化的监听
     */
    public static void registerAvailableDriverTypeListener(AvailableDriverTypeListener listener) throws PrinterException {
        logger.info("registerAvailableDriverTypeListener()");
        // A null listener is rejected with PARAM_ERROR before DriverManager is reached; the other
        // register, unregister and filter methods repeat this check.
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        DriverManager.registerAvailableDriverTypeListener2(listener);
    }

    /**
     * 注册获取打印机硬件信息回调
     */
    static void registerDriverInfoListener(OnDriverHardWareInfoListener tempListener) throws PrinterException {
        logger.info("registerDriverInfoListener()");
        if (tempListener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // Hardware info callbacks are stored by DriverManager, the same helper that
        // getDriverHardWareInfo queries.
        DriverManager.registerDriverHardWareInfoListener(tempListener);
    }

    /**
     * 注册打印机内部状态信息回调
     */
    static void registerDriverStatusInfoListener(OnDriverStatusInfoListener listener) throws PrinterException {
        logger.info("registerDriverStatusInfoListener()");
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // Listeners added here sit beside the NSD-restart listener that init registers through the
        // same DriverManager method.
        DriverManager.registerDriverStatusInfoListener(listener);
    }

    /**
     * 注册驱动状态对外的监听
     */
    static void registerOnDriverStatusListener(OnDriverStatusListener tempListener) throws PrinterException {
        logger.info("registerOnDriverStatusListener()");
        if (tempListener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // Driver status listeners are kept by DriverManager, not by this facade.
        DriverManager.registerDriverStatusListener(tempListener);
    }

    /**
     * 注册订单的状态监听
     */
    static void registerOnJobStatusListener(OnJobStatusListener tempListener) throws PrinterException {
        logger.info("registerOnJobStatusListener()");
        if (tempListener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // Job status listeners go to JobManager, which printJob calls through updateJobStatus for
        // non-WAITING results.
        JobManager.registerJobStatusListener2(tempListener);
    }

    /**
     * 注册NSD打印机监听回调
     */
    static void registerNsdPrinterListener(NsdPrinterListener nsdPrinterListener) throws PrinterException {
        logger.info("registerNsdPrinterSearchListener");
        if (nsdPrinterListener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // After the null check, the listener is refused with NSD_DISABLE_ERROR when the config has
        // NSD printers disabled.
        if (!Environment.CONFIG.isEnableNsdPrinter()) {
            throw new PrinterException(PrinterException.ErrorCode.NSD_DISABLE_ERROR);
        }

        // Listeners added here get discovery callbacks along with the address-updating listener
        // from initNsdPrinter.
        NsdManager.registerNsdPrinterListener(nsdPrinterListener);
    }

    /**
     * 注册即插即用的打印机设备监听
     */
    static void registerOnPlugAndPlayListener(OnPrinterPlugAndPlayListener listener) throws PrinterException {
        logger.info("registerOnPlugAndPlayListener()");
        // Checks the service reference directly instead of calling checkInit, with the same
        // exception and message.
        if (printerService == null) {
            throw new IllegalArgumentException("No IPrinterService ! You must onInit a IPrinterService");
        }

        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // The listener is added straight to SearchCenter's shared plugAndPlayListeners collection;
        // how duplicates are handled depends on that collection.
        SearchCenter.plugAndPlayListeners.add(listener);
    }

    /**
     * 删除打印机驱动
     */
    static void removeDriver(String puid) throws PrinterException {
        logger.info("removeDriver() -> puid -> {}", puid);
        // An empty puid is an error here, while removeDriverConfig treats it as a silent no-op.
        if (StringUtil.isEmpty(puid)) {
            throw new PrinterException(PrinterException.ErrorCode.PUID_ERROR);
        }
        DriverManager.removeDriver(puid);
    }

    /**
     * 删除某个驱动的配置
     */
    static void removeDriverConfig(String puid) throws PrinterException {
        // An empty puid is ignored with a warning instead of raising an exception.
        if (StringUtil.isEmpty(puid)) {
            logger.warn("setDriverConfig() -> puid is empty ");
            return;
        }
        logger.info("removeDriverConfig() -> puid: {}", puid);
        // Only the configuration is cleared here; removeDriver is the separate path that removes
        // the driver.
        DriverManager.clearDriverConfig(puid);
    }

    /**
     * 删除订单过滤器
     */
    public static void removeJobFilter(JobFilter newJobFilter) throws PrinterException {
        logger.info("removeJobFilter()");
        if (newJobFilter == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // Removes a filter that addJobFilter gave to JobManager.
        JobManager.removeJobFilter2(newJobFilter);
    }

    /**
     * 反转屏幕显示
     */
    static boolean reverseScreen(String puid) throws PrinterException {
        logger.info("reverseScreen -> puid:{}", puid);
        // Same result rule as queryScreenStatus: true only for a non-null, successful result.
        AssistantPlugin.Result result = DriverManager.submitAssistantTask2(new ReverseScreenTask(puid));
        return result != null && result.isSuccess();
    }

    /**
     * 搜索所有打印机，usb和串口，网络
     */
    static void searchForAllPrinter(OnPrinterSearchListener listener) throws PrinterException {
        logger.info("searchForAllPrinter()");
        // checkInit runs before the listener null check, so an uninitialised service is reported
        // first.
        checkInit();
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // One weak reference is shared by all four searches. SearchCenter sees the listener only
        // through it, so the caller must hold a strong reference while searching.
        WeakReference<OnPrinterSearchListener> weakReference = new WeakReference<>(listener);

        // The searches start in this order: USB, serial, COM, then a subnet scan. Unlike the
        // single-type searches below, no onFinish is sent from here.
        SearchCenter.searchUsbPrinters(weakReference);
        SearchCenter.searchSerialPrinters(weakReference);
        SearchCenter.searchCommPrinters(weakReference);
        SearchCenter.scanSubnet(weakReference);
    }

    /**
     * 搜索蓝牙打印机
     */
    public static void searchForBluetoothPrinter(OnPrinterSearchListener listener) throws PrinterException {
        logger.info("searchForBluetoothPrinter()");
        checkInit();
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // Passes a weak reference to SearchCenter.searchAllPrinters; no onFinish is sent from this
        // method.
        SearchCenter.searchAllPrinters(new WeakReference<>(listener));
    }

    /**
     * 搜索Com口打印机
     */
    static void searchForCommPrinter(OnPrinterSearchListener listener) throws PrinterException {
        logger.info("searchForCommPrinter()");
        checkInit();
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        WeakReference<OnPrinterSearchListener> weakReference = new WeakReference<>(listener);
        // Calls SearchCenter.searchLocalPrinters, then signals completion itself.
        SearchCenter.searchLocalPrinters(weakReference);

        // onFinish is sent through the same weak reference as soon as the search call returns, and
        // only while the listener is still reachable.
        listener = weakReference.get();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 搜索本地端口打印机
     */
    static void searchForLocalPrinter(OnPrinterSearchListener listener) throws PrinterException {
        logger.info("searchForLocalPrinter()");
        checkInit();
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        WeakReference<OnPrinterSearchListener> weakReference = new WeakReference<>(listener);
        // Calls SearchCenter.searchCommPrinters; onFinish follows as soon as it returns.
        SearchCenter.searchCommPrinters(weakReference);

        listener = weakReference.get();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 获得本地有效ip地址
     */
    static String acquireValidIP() {
        logger.info("acquireValidIP()");
        // Only the service reference is checked; SearchCenter.acquireValidIp chooses the address
        // that is returned.
        if (printerService == null) {
            throw new IllegalArgumentException("No IPrinterService ! You must onInit a IPrinterService");
        }

        String localIp = SearchCenter.acquireValidIp();
        return localIp;
    }

    /**
     * 搜索网口打印机
     */
    static void searchForNetWorkPrinter(OnPrinterSearchListener listener) throws PrinterException {
        logger.info("searchForNetWorkPrinter()");
        checkInit();
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // Only the subnet scan gets the listener, and no onFinish is sent from here; NSD discovery
        // is restarted next.
        SearchCenter.scanSubnet(new WeakReference<>(listener));
        // 重新打开无线扫描
        NsdManager.notifyRestartService();
    }

    /**
     * 提交一个打印Job
     */
    static void printJob(PrintJob job) throws PrinterException {
        // A null job is rejected with JOB_ERROR before logging, since the log line calls
        // job.toString().
        if (job == null) {
            throw new PrinterException(PrinterException.ErrorCode.JOB_ERROR);
        }

        logger.info("printJob() -> {}", job.toString());

        // 核查订单
        if (!JobManager.checkAndInsertJob2(job)) {
            // When JobManager's check rejects the job, it is dropped silently: no exception, no DB
            // write and no status callback.
            return;
        }

        // When filterJob returns true, the job also stops here, after checkAndInsertJob2 has
        // already accepted it.
        if (JobManager.filterJob(job)) {
            return;
        }

        logger.info("addJob() -> driver addJob start-> {}", job.getJobId());
        // The driver returns the job's first status at once, and that value decides whether a
        // status update is published below.
        JobStatus jobStatus = DriverManager.addJob2(job);
        logger.info("addJob() -> driver addJob end-> {} status：{}", job.getJobId(), jobStatus);

        // 订单状态处理
        // 存入到db中
        DBUtils.saveJob(job);
        // 通知订单状态变化
        if (jobStatus != JobStatus.WAITING) {
            // The job is saved to the DB before this step; then only a non-WAITING status is
            // pushed to JobManager under the job's puid and id. A job that addJob2 leaves WAITING
            // gets no update from here.
            JobManager.updateJobStatus(job.getPuid(), job.getJobId(), jobStatus);
        }
    }

    /**
     * 搜索并口打印机
     */
    static void searchForParallelPrinter(OnPrinterSearchListener listener) throws PrinterException {
        logger.info("searchForParallelPrinter()");
        checkInit();
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        WeakReference<OnPrinterSearchListener> weakReference = new WeakReference<>(listener);
        // Calls SearchCenter.searchBluetoothPrinters with the weak reference, then sends onFinish
        // if the listener is still reachable.
        SearchCenter.searchBluetoothPrinters(weakReference);

        listener = weakReference.get();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 增加订单过滤器
     */
    public static void addJobFilter(JobFilter newJobFilter) throws PrinterException {
        logger.info("addJobFilter()");
        if (newJobFilter == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // Filters are given to JobManager; printJob drops any job for which JobManager.filterJob
        // returns true.
        JobManager.addJobFilter2(newJobFilter);
    }

    /**
     * 搜索串口打印机
     */
    static void searchForSerialPrinter(OnPrinterSearchListener listener) throws PrinterException {
        logger.info("searchForSerialPrinter()");
        checkInit();
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        WeakReference<OnPrinterSearchListener> weakReference = new WeakReference<>(listener);
        // Runs the serial search, then sends onFinish as soon as it returns.
        SearchCenter.searchSerialPrinters(weakReference);

        listener = weakReference.get();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 修改打印机IP地址
     */
    static boolean changePrinterIP(String brandKey, String oldIp, String newIp) throws PrinterException {
        logger.info("changePrinterIP() -> brandKey: {} -> oldIp: {} -> newIp: {}", brandKey, oldIp, newIp);
        // Both addresses must be non-empty; brandKey is not checked here and is passed to
        // PrinterConfigUtils as given.
        if (StringUtil.isEmpty(oldIp) || StringUtil.isEmpty(newIp)) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // The boolean from PrinterConfigUtils is logged with the inputs and returned unchanged.
        boolean result = PrinterConfigUtils.changePrinterIp(brandKey, oldIp, newIp);
        logger.info("changePrinterIP() -> brandKey: {} -> oldIp: {} -> newIp: {} -> result: {}", brandKey, oldIp, newIp, result);
        return result;
    }

    /**
     * 搜索Usb打印机
     */
    static void searchForUsbPrinter(OnPrinterSearchListener listener) throws PrinterException {
        logger.info("searchForUsbPrinter()");
        checkInit();
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        WeakReference<OnPrinterSearchListener> weakReference = new WeakReference<>(listener);
        // Runs the USB search, then sends onFinish as soon as it returns.
        SearchCenter.searchUsbPrinters(weakReference);

        listener = weakReference.get();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * 检测初始化条件已经完毕
     */
    private static void checkInit() {
        // Precondition for the search, cash box and setup paths: until init assigns the service,
        // this throws IllegalArgumentException, which is unchecked and not a PrinterException.
        if (printerService == null) {
            throw new IllegalArgumentException("No IPrinterService ! You must onInit a IPrinterService");
        }
    }

    /**
     * 设置POS机的客户显示信息（V1/V2）
     */
    static boolean sendScreenDisplayMessage(String puid, String message) throws PrinterException {
        logger.info("sendScreenDisplayMessage -> puid:{} -> message:{}", puid, message);
        // The message is passed to the task unchanged, and the same true-only-on-success rule
        // applies.
        AssistantPlugin.Result result = DriverManager.submitAssistantTask2(new DisplayMessageScreenTask(puid, message));
        return result != null && result.isSuccess();
    }

    /**
     * 连接驱动，驱动不存在时创建V1驱动
     */
    public static void connectDriver(String puid, String name, String deviceId) throws PrinterException {
        Driver driver = DriverManager.getDriver(puid);
        if (null == driver) {
            // A missing driver is created as a V1 driver, with deviceId passed on as the model;
            // this branch makes no connect call for the new driver.
            createDriverV1(puid, name, deviceId);
        } else {
            // An existing driver is reconnected, and name and deviceId are ignored in this branch.
            driver.connect();
        }
    }

    /**
     * 设置POS机的客户二维码显示信息（V1/V2）
     */
    static boolean sendScreenQrMessage(String puid, String message) throws PrinterException {
        logger.info("sendScreenQrMessage -> puid:{} -> message:{}", puid, message);
        // The QR content goes to the task unchanged and follows the same result rule.
        AssistantPlugin.Result result = DriverManager.submitAssistantTask2(new QrMessageScreenTask(puid, message));
        return result != null && result.isSuccess();
    }

    /**
     * 设置对腔号信息
     *
     * @param message: 对腔号
     * @return true: 设置成功；false: 设置不成功
     */
    static boolean sendScreenStallMessage(String puid, String message) throws PrinterException {
        logger.info("sendScreenStallMessage -> puid:{} -> message:{}", puid, message);
        // Same result rule as the other screen tasks.
        AssistantPlugin.Result result = DriverManager.submitAssistantTask2(new StallMessageScreenTask(puid, message));
        return result != null && result.isSuccess();
    }

    /**
     * 创建一个V1打印驱动
     */
    static void createDriver(String puid, String name) throws PrinterException {
        // The model is null, and the driver version is set to V1 through a new ExtraParam.
        createDriverInternal(puid, name, null, null, new ExtraParam.Builder().setDriverVersion(DriverVersion.V1).build());
    }

    /**
     * 使用V2接口
     */
    static void createDriverV2(String puid, String name, PrintType printType, ExtraParam extraParam) throws PrinterException {
        // A null ExtraParam is replaced by a default one so that the version can be set on it.
        if (extraParam == null) {
            extraParam = new ExtraParam.Builder().build();
        }
        // The caller's ExtraParam is changed in place: its driverVersion becomes V2 whatever it
        // held before.
        extraParam.driverVersion = DriverVersion.V2;
        createDriverInternal(puid, name, null, printType, extraParam);
    }

    /**
     * Invalid input is ignored with a warning instead of being rejected, as in removeDriverConfig.
     */
    static void setDriverConfig(String puid, DriverConfig driverConfig) throws PrinterException {
        if (StringUtil.isEmpty(puid) || null == driverConfig) {
            logger.warn("setDriverConfig() -> puid is empty or driverConfig is null");
            return;
        }
        logger.info("setDriverConfig() -> puid: {} -> driverConfig: {}", puid, driverConfig);
        DriverManager.setDriverConfig(puid, driverConfig);
    }

    static void createDriverV1(String puid, String brand, String deviceId) throws PrinterException {
        // deviceId becomes the model argument of createDriverInternal, and printType stays null.
        createDriverInternal(puid, brand, deviceId, null, new ExtraParam.Builder().setDriverVersion(DriverVersion.V1).build());
    }

    /**
     * 停止网络打印机搜索
     */
    static void stopSearchNetWorkPrinter() {
        logger.info("stopSearchNetWorkPrinter()");
        // Stops SearchCenter's searches with no init check and no listener callback.
        SearchCenter.stopSearch();
    }

    /**
     * 强制使用V1接口
     */
    static void createDriverV1WithParam(String puid, String brand, String deviceId, ExtraParam extraParam) throws PrinterException {
        if (extraParam == null) {
            extraParam = new ExtraParam.Builder().build();
        }
        // Overwrites the caller's version with V1 in place, as createDriverV2 does with V2.
        extraParam.driverVersion = DriverVersion.V1;
        createDriverInternal(puid, brand, deviceId, null, extraParam);
    }

    /**
     * 打开或者关闭屏幕
     */
    static boolean switchScreen(String puid, boolean status) throws PrinterException {
        logger.info("switchScreen -> puid:{} -> status:{}", puid, status);
        // The requested on or off state goes to the task, and the same result rule applies.
        AssistantPlugin.Result result = DriverManager.submitAssistantTask2(new SwitchScreenTask(puid, status));
        return result != null && result.isSuccess();
    }

    /**
     * 创建一个打印机的打印驱动，便于管理
     *
     * @param model      打印机型号
     */
    static void createDriverInternal(String puid, String brand, String model, PrintType printType,
                                     ExtraParam extraParam) throws PrinterException {
        logger.info("createDriver() puid -> {} brand -> {} model -> {} extraParam={} printType={}", puid, brand, model, extraParam, printType);
        // 参数校验
        if (StringUtil.isEmpty(puid)) {
            throw new PrinterException(PrinterException.ErrorCode.PUID_ERROR);
        }

        if (StringUtil.isEmpty(brand)) {
            throw new PrinterException(PrinterException.ErrorCode.BRAND_ERROR);
        }

        // Puids classed as NSD_DRIVER, or private-protocol single-segment ones, need NSD enabled
        // in Environment.CONFIG. This is the same classification that the disconnect listener in
        // init uses.
        if ((DriverType.NSD_DRIVER == PuidUtils.detectDriverType(puid) || PuidUtils.isPrivateProtoSingleSegment(puid))
                && !Environment.CONFIG.isEnableNsdPrinter()) {
            throw new PrinterException(PrinterException.ErrorCode.NSD_DISABLE_ERROR);
        }

        // model and printType may be null here: the V1 paths pass a null printType, and
        // createDriver passes a null model.
        DriverManager.addDriver(puid, brand, model, printType, extraParam);
    }

    /**
     * 注销可用驱动类型监听
     */
    public static void unRegisterAvailableDriverTypeListener(AvailableDriverTypeListener listener) throws PrinterException {
        logger.info("unRegisterAvailableDriverTypeListener()");
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // Removes a listener added by registerAvailableDriverTypeListener.
        DriverManager.unregisterAvailableDriverTypeListener(listener);
    }

    /**
     * 销毁处理
     */
    static void destroy() {
        logger.info("PrinterService destroy() hasInit: {}", initialized);
        // Mirrors init: it runs only while initialized, so repeated destroy calls do nothing.
        if (!initialized.get()) {
            return;
        }
        // The flag is cleared first, so init can run again after teardown.
        initialized.set(false);

        // Teardown order is host service, NSD, drivers, jobs, search center, then the info tool
        // call.
        checkInit();
        printerService.onDestroy();
        NsdManager.release();
        DriverManager.destroy2();
        JobManager.release();
        SearchCenter.destroy();
        PrinterInfoUtils.init();

        // The reporter is stopped under the same condition that started it in init.
        if (Environment.REPORTER_CHANNEL != null) {
            PrinterMonitorReporter.getInstance().stop();
        }
    }

    /**
     * 注销获取打印机硬件信息回调
     */
    static void unRegisterDriverInfoListener(OnDriverHardWareInfoListener tempListener) throws PrinterException {
        logger.info("unRegisterJobStatusListener()");
        if (tempListener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // Removes a hardware info listener added by registerDriverInfoListener.
        DriverManager.unregisterDriverHardWareInfoListener(tempListener);
    }

    /**
     * 注销打印机内部状态信息回调
     */
    static void unRegisterDriverStatusInfoListener(OnDriverStatusInfoListener listener) throws PrinterException {
        logger.info("unRegisterDriverStatusInfoListener()");
        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // Removes a status info listener added by registerDriverStatusInfoListener.
        DriverManager.unregisterDriverStatusInfoListener(listener);
    }

    /**
     * 获取Com口打印机的puid列表
     */
    static List<String> getAvailableCommPuids() throws PrinterException {
        // Returns the list from DriverManager.getAvailablePuids as it is, after logging it.
        List<String> puids = DriverManager.getAvailablePuids();
        logger.info("availableCommPuids puids = {}", CollectionsUtil.formatList(puids));
        return puids;
    }

    /**
     * 注销驱动状态监听
     */
    static void unRegisterOnDriverStatusListener(OnDriverStatusListener tempListener) throws PrinterException {
        logger.info("unRegisterOnDriverStatusListener()");
        if (tempListener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // Removes a listener added by registerOnDriverStatusListener.
        DriverManager.unregisterDriverStatusListener(tempListener);
    }

    /**
     * 注销订单的状态监听
     */
    static void unRegisterJobStatusListener(OnJobStatusListener tempListener) throws PrinterException {
        logger.info("unRegisterJobStatusListener()");
        if (tempListener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }
        // Removes a listener added by registerOnJobStatusListener.
        JobManager.unregisterJobStatusListener(tempListener);
    }

    /**
     * 获取本地端口打印机的puid列表
     */
    static List<String> getAvailableLocalPuids() throws PrinterException {
        // Returns DriverManager.getOfflinePuids as it is, after logging it.
        List<String> puids = DriverManager.getOfflinePuids();
        logger.info("availableLocalPuids puids = {}", CollectionsUtil.formatList(puids));
        return puids;
    }

    /**
     * 注销NsdPrinterSearch监听回调
     */
    static void unRegisterNsdPrinterSearchListener(NsdPrinterListener nsdPrinterListener) throws PrinterException {
        logger.info("unRegisterNsdPrinterSearchListener");
        if (nsdPrinterListener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // No NSD-enabled check is made here, unlike registration, so removal works with NSD
        // disabled.
        NsdManager.unregisterNsdPrinterListener(nsdPrinterListener);
    }

    /**
     * 获取并口打印机的puid列表
     */
    static List<String> getAvailableParallelPuids() throws PrinterException {
        // Returns DriverManager.getDisabledPuids as it is, after logging it.
        List<String> puids = DriverManager.getDisabledPuids();
        logger.info("availableParallelPuids puids = {}", CollectionsUtil.formatList(puids));
        return puids;
    }

    /**
     * 注销监听设备的接入接出
     */
    static void unRegisterOnPlugAndPlayListener(OnPrinterPlugAndPlayListener listener) throws PrinterException {
        logger.info("unRegisterOnPlugAndPlayListener()");
        // Same service check and exception as registerOnPlugAndPlayListener.
        if (printerService == null) {
            throw new IllegalArgumentException("No IPrinterService ! You must onInit a IPrinterService");
        }

        if (listener == null) {
            throw new PrinterException(PrinterException.ErrorCode.PARAM_ERROR);
        }

        // Removes the listener from SearchCenter's shared plugAndPlayListeners collection.
        SearchCenter.plugAndPlayListeners.remove(listener);
    }

    /**
     * Builds a new list from four DriverManager queries: pending, error, offline and unavailable.
     * Results that CollectionsUtil.isEmpty reports as empty are skipped, and duplicates are kept.
     * For example, pending [a], empty errors, offline [b] and unavailable [a] give [a, b, a].
     */
    static List<String> getAvailablePuids() throws PrinterException {
        List<String> puids = new ArrayList<>();

        List<String> usbPuids = DriverManager.getPendingPuids();
        List<String> serialPuids = DriverManager.getErrorPuids();
        List<String> localPuids = DriverManager.getOfflinePuids();
        List<String> winSpoolerPuids = DriverManager.getUnavailablePuids();

        if (!CollectionsUtil.isEmpty(usbPuids)) {
            puids.addAll(usbPuids);
        }

        if (!CollectionsUtil.isEmpty(serialPuids)) {
            puids.addAll(serialPuids);
        }

        if (!CollectionsUtil.isEmpty(localPuids)) {
            puids.addAll(localPuids);
        }

        if (!CollectionsUtil.isEmpty(winSpoolerPuids)) {
            puids.addAll(winSpoolerPuids);
        }

        return puids;
    }

    /**
     * 获取串口打印机的puid列表
     */
    static List<String> getAvailableSerialPuids() throws PrinterException {
        // Returns DriverManager.getErrorPuids as it is, after logging it.
        List<String> puids = DriverManager.getErrorPuids();
        logger.info("availableSerialPuids puids = {}", CollectionsUtil.formatList(puids));
        return puids;
    }

    /**
     * 获取Usb打印机的puid列表
     */
    static List<String> getAvailableUsbPuids() throws PrinterException {
        // Returns DriverManager.getPendingPuids as it is, after logging it.
        List<String> puids = DriverManager.getPendingPuids();
        logger.info("availableUsbPuids puids = {}", CollectionsUtil.formatList(puids));
        return puids;
    }

    /**
     * 获取WinSpooler打印机的puid列表
     */
    static List<String> getWinSpoolerPuids() throws PrinterException {
        // Returns DriverManager.getUnavailablePuids as it is, after logging it.
        List<String> puids = DriverManager.getUnavailablePuids();
        logger.info("getWinSpoolerPuids puids = {}", CollectionsUtil.formatList(puids));
        return puids;
    }

    /**
     * 获取诊断项
     */
    public static Diagnosticable getDiagnosticItem(String puid) throws PrinterException {
        // A missing driver gives null with a warning instead of an exception.
        Driver driver = DriverManager.getDriver(puid);
        Diagnosticable diagnosticable = null;
        if (driver != null) {
            diagnosticable = driver.getDiagnosticable();
        } else {
            logger.warn("getDiagnosticItem() -> DRIVER is null");
        }
        return diagnosticable;
    }

    /**
     * 获取当前所有的诊断项
     */
    public static List<Diagnosticable> getDiagnosticItems() throws PrinterException {
        // Drivers with no diagnosable are skipped, and a null driver list gives an empty list
        // instead of null.
        List<Driver> driverList = DriverManager.getDrivers();
        List<Diagnosticable> diagnosticableList = new ArrayList<>();
        if (driverList != null) {
            for (Driver driver : driverList) {
                Diagnosticable diagnosticable = driver.getDiagnosticable();
                if (diagnosticable != null) {
                    diagnosticableList.add(diagnosticable);
                }
            }
        }
        return diagnosticableList;
    }

    /**
     * 获取驱动的配置
     *
     * @param puid 驱动puid
     * @return 返回的参数
     * @throws PrinterException 找不到驱动
     */
    public static DriverConfig getDriverConfig(String puid) throws PrinterException {
        logger.info("getDriverConfig() -> puid: {}", puid);
        Driver driver = DriverManager.getDriver(puid);
        // A missing driver raises DRIVER_NOT_FOUND, as the javadoc states.
        if (driver == null) {
            throw new PrinterException(PrinterException.ErrorCode.DRIVER_NOT_FOUND);
        }

        return driver.getDriverConfig();
    }

    /**
     * 检查无线打印服务是否启动
     */
    static boolean isNsdRunning() throws PrinterException {
        // Returns NsdManager.isNsdSupported; no init check is made.
        return NsdManager.isNsdSupported();
    }

    /**
     * 根据Puid查询打印机已经处理的订单
     */
    static List<String> queryJobIds(String puid) {
        // The puid goes to JobManager unchanged, and this method declares no checked exception.
        return JobManager.getJobIdsByPuid(puid);
    }

    /**
     * 获取已有的驱动
     */
    static List<Driver> getDrivers() throws PrinterException {
        // Returns DriverManager's driver list directly.
        return DriverManager.getDrivers();
    }

    /**
     * 获取所有的打印品牌（用于修改IP）
     */
    static List<PrinterIpChangeBrand> getPrinterBrands() {
        // Brands come from the brand enum in PrinterConfigUtils.
        return PrinterConfigUtils.PRINTER_BRAND_ENUM.getAllBrands();
    }

    /**
     * 获取诊断项列表
     *
     * @return 诊断配置列表
     */
    public static List<DiagnosisConfigVO> getDiagnosisConfigs() throws PrinterException {
        // Loads the diagnosis configuration through DiagnosisUtil on each call.
        return DiagnosisUtil.loadDiagnosisConfig();
    }

    /**
     * Host hook: init calls its init after all the static helpers are set, and destroy calls
     * onDestroy before the other teardown steps.
     */
    public interface IPrinterService {
        void init();

        void onDestroy();
    }
}
