/*
 * Keeps a registry of printer drivers keyed by puid. Driver creation, replacement, removal, job
 * submission and address updates all go through this registry, and map access is guarded by
 * synchronizing on the map itself. Each created driver gets the same three manager-owned
 * listeners, so status, hardware and available-type events from every driver come back here. Those
 * events are then fanned out to the registered external listeners, one queued task per listener,
 * on a single-thread notify executor. Both executors are only created in init, and destroy
 * releases every driver, clears all listener sets and the shared repeat cache, and shuts both
 * executors down.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.bean.AvailableDriverTypeInfo;
import com.sankuai.erp.core.bean.AvailableDriverTypeListener;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverStatusInfo;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.DriverVersion;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.LruCache;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.IComPrinter;
import com.sankuai.erp.core.driver.IpInfoListener;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.nsd.NetworkPrintInfo;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Driver管理器
 *
 */
public abstract class AbstractDriverManager implements DriverManager.IDriverManager {
    /**
     * Key looked up in ExtraParam.expandParams; its value, converted with toBooleanOrDefault
     * (false by default), must match the existing driver's enum-colour support for that driver to
     * be kept.
     */
    static final String supportColorKey = "isSupportColor";

    /**
     * 存储日志
     */
    private final Logger logger;

    /**
     * 驱动集合
     */
    protected final Map<String, Driver> drivers = new HashMap<>();

    /**
     * 通知线程池
     */
    private ThreadPoolExecutor notifyExecutor;

    /**
     * 信息更新线程池
     */
    private ThreadPoolExecutor updateInfoExecutor;

    /**
     * 打印状态监听列表
     */
    private final CopyOnWriteArraySet<OnDriverStatusListener> driverStatusListeners = new CopyOnWriteArraySet<>();

    /**
     * 延时补打job缓存，暂不支持持久化
     */
    private static final LruCache<String, Integer> jobRepeatCache = new LruCache<>(1024);

    /**
     * getLogger runs while this superclass constructor executes, before subclass field
     * initializers, so an implementation returning one of its own fields yields null here and the
     * named default logger is used; the choice is fixed for the instance's lifetime.
     */
    public AbstractDriverManager() {
        // 子类未提供日志管理器时使用默认日志
        if (getLogger() == null) {
            logger = LoggerFactory.getLogger("AbstractDriverManager");
        } else {
            logger = getLogger();
        }
    }

    /**
     * Decides whether the driver stored under puid can be reused for the request. A driver-version
     * mismatch makes it different outright. A V2 driver is matched on brand and print type,
     * ignoring model; any other version is matched on brand and on the model resolved against that
     * brand. An absent driver never matches. Example: a stored V2 driver of the same brand and
     * print type but a different model counts as the same.
     */
    private boolean isDriverSame2(String puid, String brand, String model, PrintType printType, ExtraParam extraParam) {
        // createAndConnectDriverDefault2 already holds this monitor when it calls here; Java
        // monitors are reentrant, so this does not block.
        synchronized (drivers) {
            final Driver driver = drivers.get(puid);
            // Reports a mismatch only when both the stored driver and extraParam are non-null, so
            // driver is non-null in the log below.
            if (isDriverVersionMismatch(extraParam, driver)) {
                logger.info("extraParam.driverVersion: {},driver.getVersion():{}", extraParam.driverVersion, driver.getVersion());
                // 驱动版本不一致时视为不同驱动，需要创建新的驱动
                return false;
            }
            if (driver != null) {
                logger.info("isDriverSame() driver.getBrand():{}, driver.getPrintType():{},driver.getModel():{}", driver.getBrand(), driver.getPrintType(), driver.getModel());
            }
            if (driver != null && driver.getVersion() == DriverVersion.V2) {
                return CommonUtils.isEqualNullSafe(driver.getBrand(), DriverBrand.fromBrand(brand))
                        && CommonUtils.isEqualNullSafe(printType, driver.getPrintType());
            }
            return null != driver && CommonUtils.isEqualNullSafe(driver.getBrand(), DriverBrand.fromBrand(brand))
                    && CommonUtils.isEqualNullSafe(driver.getModel(), DriverModel.fromModel(DriverBrand.fromBrand(brand), model));
        }
    }

    /**
     * 检测是否存在冲突的IP打印机，存在则移除
     *
     * @param ipPuid 待检测的IP PUID
     */
    private void releaseConflictIpDriver(String ipPuid) throws PrinterException {
        if (StringUtil.isEmpty(ipPuid)) {
            return;
        }

        // Reads the map without taking its own lock; updateDriverAddress holds the drivers monitor
        // around this call.
        Driver conflictDriver = drivers.get(ipPuid);
        if (null != conflictDriver) {
            logger.info("releaseConflictIpDriver-() -> 存在冲突打印机:driver.getPuid()={},ipPuid={}", conflictDriver.getPuid(), ipPuid);
            // removeDriver cannot hit its not-found branch here because the entry was just read
            // under the same lock.
            removeDriver(conflictDriver.getPuid());
        }
    }

    /**
     * 为Driver设置扩展参数
     *
     * @param driver 待设置参数的Driver
     */
    private void setDriverExtraParam2(ExtraParam extraParam, Driver driver) {
        // Pushes connection settings into a driver after creation or reuse. Serial parameters win
        // and end the method for IComPrinter drivers. An IpInfoListener driver gets an address
        // where the quad-segment puid parse overrides NSD data, and the caller's default IP is
        // used only when both are empty. When all three are empty, nothing is sent. A null driver,
        // or one of neither kind, is left untouched.
        if (null == driver) {
            return;
        }

        logger.info("setDriverExtraParam()-> 设置参数 puid:{}", driver.getPuid());

        // 优先设置串口参数
        if (null != extraParam) {
            SerialDeviceParams extraSerialDeviceParams = extraParam.serialDeviceParams;
            // Serial params given for a non-serial driver are ignored, and the IP branch below
            // still runs.
            if (null != extraSerialDeviceParams && driver instanceof IComPrinter) {
                ((IComPrinter) driver).configure(extraSerialDeviceParams);
                return;
            }
        }

        // 使用Nsd信息打印
        if (driver instanceof IpInfoListener) {
            logger.info("setDriverExtraParam()-> 获取NSD信息 puid:{}", driver.getPuid());
            // NSD lookup keyed by the driver's own puid; a null result leaves the address empty
            // for the next steps.
            NetworkPrintInfo nsdPrintInfo = NsdManager.getPrintInfoByPuid(driver.getPuid());

            logger.info("setDriverExtraParam()-> 信息获取完成 puid:{}", driver.getPuid());

            String updateIp = null;
            // Port used when no source supplies one; NSD or the default IP may replace it.
            int updatePort = 9100;

            if (null != nsdPrintInfo) {
                updateIp = nsdPrintInfo.getIp();
                updatePort = nsdPrintInfo.getPort();
                // 设置扫描出来的打印机参数
                logger.info("setDriverExtraParam()-> 使用Nsd信息:nsdPrintInfo={}", nsdPrintInfo);
            } else {
                logger.warn("setDriverExtraParam()-> nsdPrintInfo is null");
            }

            // 端口扫描高可用Puid，直接从Puid解析出IP
            if (PuidUtils.isPrivateProtoQuadSegment(driver.getPuid())) {
                // For this puid form the address comes from the puid itself, overriding whatever
                // NSD returned, with the port forced back to 9100.
                updateIp = PuidUtils.parseDeviceId(driver.getPuid());
                updatePort = 9100;
                logger.info("setDriverExtraParam() 解析端口扫描高可用Puid ->Ip={},port={}", updateIp, updatePort);
            }

            // 当使用IP方式打印时，使用传入的默认IP信息设置驱动
            String defaultIp = null != extraParam ? extraParam.nsdPrinterDefaultIp : null;
            boolean ipEmpty = StringUtil.isEmpty(updateIp);
            boolean defaultIpNotEmpty = !StringUtil.isEmpty(defaultIp);

            // Last resort, taken only when NSD and the puid parse both left the address empty.
            // Host and port are both parsed from the same string, with the string itself and 9100
            // passed as the second arguments.
            if (ipEmpty && defaultIpNotEmpty) {
                // 没有可用IP时使用默认IP
                updateIp = PuidUtils.parseHost(defaultIp, defaultIp);
                updatePort = PuidUtils.parsePort(defaultIp, 9100);
                logger.info("setDriverExtraParam()-> 使用默认:defaultIp={}", defaultIp);
            }

            // With no address from any source, onAddressUpdate is not called and the driver keeps
            // whatever address it had.
            if (StringUtil.isEmpty(updateIp)) {
                return;
            }

            logger.info("setDriverExtraParam()->Ip={},port={}", updateIp, updatePort);

            ((IpInfoListener) driver).onAddressUpdate(updateIp, updatePort);
        }
    }

    /**
     * Only logs; the listener is not stored. Wrapper listeners reach driverStatusListenerWrappers
     * through registerDriverStatusInfoListener instead.
     */
    @Override
    public void addDriverStatusListenerWrapper(OnDriverStatusListenerWrapper listener) {
        logger.info("addDriverStatusListenerWrapper()");
    }

    /**
     * Creates or reuses the driver for a puid and connects it, all under the drivers monitor so no
     * other map operation interleaves. A puid whose network address is already owned by an NSD or
     * private-protocol driver is skipped. An existing driver is always reset first. It is kept
     * when replaceIfExited is false and it still matches; otherwise its waiting jobs and config
     * move to a freshly built replacement. DRIVER_NOT_FOUND is thrown when the factory returns
     * null.
     */
    protected void createAndConnectDriverDefault2(String printerPuid,
                                                  String brand,
                                                  String model,
                                                  PrintType printType,
                                                  boolean replaceIfExited,
                                                  ExtraParam extraParam) throws PrinterException {

        logger.info("createAndConnectDriverDefault() -> puid = {}，brand = {}，model = {}，replaceIfExited = {}, printType={} extraParam = {}",
                printerPuid, brand, model, replaceIfExited, printType, extraParam);

        // Empty puid or brand returns silently, creating nothing and throwing nothing.
        if (StringUtil.isEmpty(printerPuid) || StringUtil.isEmpty(brand)) {
            return;
        }

        // Holding the monitor here also covers isNetworkAddressTaken, which iterates the map
        // without locking on its own.
        synchronized (drivers) {
            // 存在相同IP的NSD打印机，则不进行创建操作

            if (isNetworkAddressTaken(printerPuid)) {
                logger.info("createAndConnectDriverDefault() -> 已存在相同IP的NSD打印机");
                return;
            }

            Driver driver = drivers.get(printerPuid);
            List<PrintJob> waitQueue = null;
            DriverConfig driverConfig = null;
            if (null != driver) {
                boolean driverSame = isDriverSame2(printerPuid, brand, model, printType, extraParam);
                // True only when extraParam is non-null and its supportColorKey value converts to
                // true. Example: the stored driver has no enum colour, brand and model match, and
                // the request says true, so isSame is false and the driver is rebuilt even with
                // replaceIfExited false.
                boolean supportColor = null != extraParam
                        && StringUtil.toBooleanOrDefault((extraParam.expandParams.get(supportColorKey)), false);
                boolean isSame = driverSame && supportColor == driver.isSupportEnumColor();

                logger.info("createDriver() -> driver already exist -> puid : {} -> brand : {} -> isDriverSame: {}", printerPuid, brand, isSame);
                // 重置已存在Driver状态
                driver.reset();
                // 如果不需要替换驱动，则直接返回
                if (!replaceIfExited && isSame) {
                    // 仍然需要设置驱动的参数
                    setDriverExtraParam2(extraParam, driver);
                    // Reuse path: the existing driver stays in the map with its queue and config,
                    // and connect is not called again here.
                    return;
                }
                // Jobs and config are captured before removeDriver releases the old driver, so
                // they can be handed to the new one.
                waitQueue = driver.getWaitingJobs();
                // 需要更新的驱动配置进行迁移
                driverConfig = driver.getDriverConfig();
                // 已存在不同驱动时,移除已存在Driver，生成新驱动
                removeDriver(printerPuid);
            }

            // 创建新驱动
            driver = DriverFactory.createDriver2(printerPuid, brand, model, printType, extraParam);


            if (null == driver) {
                logger.error("createDriver() -> driver is null -> puid : {} -> brand : {}", printerPuid, brand);
                // 没找到驱动，抛出异常
                throw new PrinterException(PrinterException.ErrorCode.DRIVER_NOT_FOUND);
            }

            // 注册监听打印状态监听器
            driver.registerDriverStatusListener(statusWrapperListener);
            // 注册硬件资讯监听器
            driver.registerDriverInfoListener(hardWareInfoListener);
            // All three listeners are manager fields, so every driver reports into the same
            // fan-out methods below.
            driver.registerAvailableDriverTypeListener(availableDriverTypeListener);
            if (!CollectionsUtil.isEmpty(waitQueue)) {
                logger.info("createDriver() -> add waiting jobs -> puid : {} jobs: {}", printerPuid, waitQueue.toArray());
                // 更新待处理任务队列到新Driver
                for (PrintJob printJob : waitQueue) {
                    // Carried-over jobs are re-added in the order getWaitingJobs returned them.
                    driver.addJob(printJob);
                }
            }
            // 将需要更新的配置信息迁移到新驱动
            if (null != driverConfig) {
                logger.info("createDriver() -> set config -> puid : {} config: {}", printerPuid, driverConfig);
                // Config is applied after the jobs are queued and before the driver enters the
                // map.
                driver.setDriverConfig(driverConfig);
            }

            // 放入驱动列表
            drivers.put(printerPuid, driver);

            logger.info("createDriver()-> 创建完成 puid:{}", printerPuid);

            // Recorded only after the put; removeDriver clears it again with clearDriverInfo.
            PrinterModuleMDCHelper.recordDriverInfo(driver);

            // 设置额外参数
            setDriverExtraParam2(extraParam, driver);

            // Connecting is the last step, after listeners, jobs, config and address are in place,
            // and it runs while the drivers monitor is still held.
            logger.info("createDriver()-> 开始连接 puid:{}", printerPuid);

            // 连接打印机
            driver.connect();
        }
    }

    /**
     * An empty puid counts as absent without touching the map.
     */
    protected boolean containsDriver(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return false;
        }
        synchronized (drivers) {
            return drivers.containsKey(puid);
        }
    }

    /**
     * Reports whether a NETWORK-type address is already served by an NSD or private-protocol
     * driver whose getAddress equals it exactly; any other puid type returns false at once. It
     * does not lock the map itself, so callers hold the drivers monitor, as
     * createAndConnectDriverDefault2 and hasDriver do.
     */
    protected boolean isNetworkAddressTaken(String fullAddress) {
        boolean effective = DriverType.NETWORK == PuidUtils.detectDriverType(fullAddress);
        if (!effective) {
            return false;
        }

        // 检查是否已有相同地址的NSD或私有协议驱动
        for (Driver driver : drivers.values()) {
            // Only these two driver types count; other drivers with the same address do not block
            // creation.
            if (DriverType.NSD_DRIVER != driver.getType() && DriverType.PRIVATE_PROTO != driver.getType()) {
                continue;
            }

            if (!(driver instanceof IpInfoListener)) {
                continue;
            }

            if (CommonUtils.isEqualNullSafe(((IpInfoListener) driver).getAddress(), fullAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One listener instance is given to every created driver. Each status info fans out in turn to
     * plain status listeners (puid and status only), to info listeners, and to wrapper listeners.
     */
    private final OnDriverStatusListenerWrapper statusWrapperListener = new OnDriverStatusListenerWrapper() {

        @Override
        public void onStatusInfo(DriverStatusInfo statusInfo) {
            // Null info is dropped before any dispatch.
            if (null == statusInfo) {
                return;
            }
            // 通知驱动状态变化
            AbstractDriverManager.this.notifyDriverStatus(statusInfo.puid, statusInfo.driverStatus);
            // 回调拓展的新接口
            AbstractDriverManager.this.dispatchDriverStatusInfo(statusInfo);
            // 回调对外的接口监听
            AbstractDriverManager.this.updateDriverStatusInfo(statusInfo);
        }

        @Override
        public void onDriverStatusChanged(String puid, DriverStatus status) {
            // Forwarded only to wrapper listeners, not to plain status or info listeners.
            AbstractDriverManager.this.updateDriverStatus(puid, status);
        }
    };

    /**
     * 驱动硬件资讯监听列表
     */
    private final CopyOnWriteArraySet<OnDriverHardWareInfoListener> hardWareInfoListeners = new CopyOnWriteArraySet<>();

    /**
     * 驱动可用打印类型监听列表
     */
    private final CopyOnWriteArraySet<AvailableDriverTypeListener> availableDriverTypeListeners = new CopyOnWriteArraySet<>();

    /**
     * 驱动状态信息监听列表
     */
    private final CopyOnWriteArraySet<OnDriverStatusInfoListener> driverStatusInfoListeners = new CopyOnWriteArraySet<>();


    /**
     * 驱动状态包装监听列表
     */
    private final CopyOnWriteArraySet<OnDriverStatusListenerWrapper> driverStatusListenerWrappers = new CopyOnWriteArraySet<>();


    /**
     * 硬件信息监听器
     */
    private final OnDriverHardWareInfoListener hardWareInfoListener = new OnDriverHardWareInfoListener() {
        // Hardware info from every driver goes through updateHardWareInfo, which drops entries
        // with an empty MAC.
        @Override
        public void onHardWareInfo(String puid, DriverHardWareInfo hardWareInfo) {
            updateHardWareInfo(puid, hardWareInfo);
        }
    };
    /**
     * 驱动可用打印类型监听器
     */
    private final AvailableDriverTypeListener availableDriverTypeListener = new AvailableDriverTypeListener() {
        // Available-type info from every driver goes through updateAvailableDriverTypeInfo, with
        // the same MAC filter.
        @Override
        public void onAvailableDriverType(String puid, AvailableDriverTypeInfo hardWareInfo) {
            updateAvailableDriverTypeInfo(puid, hardWareInfo);
        }
    };

    /**
     * Builds two single-worker executors, one for listener notifications and one for address
     * updates, so tasks on each run in submit order. Each queue holds 1000 tasks. When a queue is
     * full, DiscardOldestPolicy drops the oldest queued task to admit the new one, so a flood of
     * events loses its earliest undelivered entries.
     */
    @Override
    public void init() {
        notifyExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(1000), new CustomThreadFactory("DriverNotifyExecutor"), new ThreadPoolExecutor.DiscardOldestPolicy());
        updateInfoExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(1000), new CustomThreadFactory("DriverUpdateInfoExecutor"), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    @Override
    public void updateAvailableDriverTypeInfo(String puid, AvailableDriverTypeInfo availableDriverTypeInfo) {
        // Null info and info without a MAC are both dropped.
        if (null == availableDriverTypeInfo || StringUtil.isEmpty(availableDriverTypeInfo.getMac())) {
            logger.warn("notifyAvailableDriverType() ->info is null ,puid: {}", puid);
            return;
        }
        // One task per listener; if the executor stops being active partway through, the loop
        // returns and the remaining listeners miss this event.
        for (final AvailableDriverTypeListener listener : availableDriverTypeListeners) {
            if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
                logger.warn("notifyAvailableDriverType() -> NotifyExecutor is invalid: {}", puid);
                return;
            }
            notifyExecutor.execute(new SafeRunnable() {
                @Override
                public void doRun() {
                    logger.info("notifyAvailableDriverType() -> puid:{} -> info:{}", puid, availableDriverTypeInfo);
                    listener.onAvailableDriverType(puid, availableDriverTypeInfo);
                }
            });
        }
    }

    @Override
    public void updateHardWareInfo(String puid, DriverHardWareInfo hardWareInfo) {
        if (null == hardWareInfo || StringUtil.isEmpty(hardWareInfo.getMac())) {
            logger.warn("notifyDriverStatus() ->info is null ,puid: {}", puid);
            return;
        }
        // Same per-listener queuing and early return as the available-type path.
        for (final OnDriverHardWareInfoListener listener : this.hardWareInfoListeners) {
            if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
                logger.warn("notifyDriverStatus() -> NotifyExecutor is invalid: {}", puid);
                return;
            }
            notifyExecutor.execute(new SafeRunnable() {
                @Override
                public void doRun() {
                    logger.info("notifyDriverInfoChange() -> puid:{} -> info:{}", puid, hardWareInfo);
                    listener.onHardWareInfo(puid, hardWareInfo);
                }
            });
        }
    }

    @Override
    public void updateDriverStatus(final String puid, final DriverStatus status) {
        // Wrapper listeners get the bare puid and status here; full status infos reach them
        // through updateDriverStatusInfo.
        for (final OnDriverStatusListenerWrapper listener : driverStatusListenerWrappers) {
            if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
                logger.warn("notifyDriverStatus() -> NotifyExecutor is invalid: {}", puid);
                return;
            }
            notifyExecutor.execute(new SafeRunnable() {
                @Override
                public void doRun() {
                    listener.onDriverStatusChanged(puid, status);
                }
            });
        }
    }

    /**
     * 通知驱动打印机状态变化
     *
     * @param puid   驱动PUID
     * @param status 驱动状态
     */
    @Override
    public void notifyDriverStatus(final String puid, final DriverStatus status) {
        // Plain status listeners get only puid and status, never the full DriverStatusInfo.
        for (final OnDriverStatusListener listener : driverStatusListeners) {
            if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
                logger.warn("notifyDriverStatusChange() -> NotifyExecutor is invalid: {}", puid);
                return;
            }
            notifyExecutor.execute(new SafeRunnable() {
                @Override
                public void doRun() {
                    logger.info("notifyDriverStatusChange() -> safeRun() -> puid: {}, status: {}", puid, status);
                    listener.onStatusChange(puid, status);
                }
            });
        }
    }

    @Override
    public void updateDriverStatusInfo(final DriverStatusInfo statusInfo) {
        if (null == statusInfo) {
            return;
        }

        // Each wrapper receives the full info as its own queued task.
        for (final OnDriverStatusListenerWrapper listener : driverStatusListenerWrappers) {
            if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
                logger.warn("notifyDriverStatusWrapperChange() -> NotifyExecutor is invalid: {}", statusInfo.puid);
                return;
            }
            notifyExecutor.execute(new SafeRunnable() {
                @Override
                public void doRun() {
                    listener.onStatusInfo(statusInfo);
                }
            });
        }
    }

    @Override
    public void dispatchDriverStatusInfo(final DriverStatusInfo statusInfo) {
        if (null == statusInfo) {
            return;
        }

        // A wrapper is stored only in the wrapper set, so this loop never reaches it and it is not
        // called twice for one info.
        for (final OnDriverStatusInfoListener listener : driverStatusInfoListeners) {
            if (!CommonUtils.isThreadPoolActive(notifyExecutor)) {
                logger.warn("notifyDriverStatusChange() -> NotifyExecutor is invalid: {}", statusInfo.puid);
                return;
            }
            notifyExecutor.execute(new SafeRunnable() {
                @Override
                public void doRun() {
                    logger.info("notifyDriverStatusInfoChange() -> safeRun() -> puid: {}, status: {}", statusInfo.puid, statusInfo.driverStatus);
                    listener.onStatusInfo(statusInfo);
                }
            });
        }
    }

    @Override
    public Driver getDriver(String puid) {

        // An empty puid logs and returns null, the same result as an unknown puid.
        if (StringUtil.isEmpty(puid)) {
            logger.error("getDriver -> puid is empty");
            return null;
        }
        synchronized (drivers) {
            return drivers.get(puid);
        }
    }

    @Override
    public List<Driver> getDrivers() {
        synchronized (drivers) {
            // Returns a copy, so callers can iterate while drivers are added or removed; the
            // Driver objects themselves are shared.
            List<Driver> driverList = new ArrayList<>(drivers.size() + 1);
            driverList.addAll(drivers.values());
            return driverList;
        }
    }

    @Override
    public AssistantPlugin.Result submitAssistantTask(AssistantPlugin.Task task) throws PrinterException {
        Driver driver;

        synchronized (drivers) {
            // getDriver locks again, which is reentrant. The task itself runs after the lock is
            // dropped, so a slow task does not hold up other map operations.
            driver = getDriver(task.getPuid());
        }

        if (null == driver) {
            logger.error("submitAssistantTask() -> driver is null -> puid: {}", task.getPuid());
            throw new PrinterException(PrinterException.ErrorCode.DRIVER_NOT_FOUND);
        }

        return driver.submitAssistantTask(task);
    }

    /**
     * Releases each driver under the lock and empties the map, then clears all five listener sets
     * and evicts the repeat cache. shutdownNow then discards queued notifications and address
     * updates and attempts to interrupt running ones. jobRepeatCache is static, so this also wipes
     * repeat counts for every other instance. Executors are not recreated here; init builds them.
     */
    @Override
    public void destroy() {
        synchronized (drivers) {
            logger.info("destroy DRIVERS.size() = {}", drivers.size());
            for (Map.Entry<String, Driver> entry : drivers.entrySet()) {
                Driver driver = entry.getValue();
                if (null != driver) {
                    driver.release();
                }
            }
            drivers.clear();
        }
        logger.info("destroy mDriverStatusListeners.size() = {}", driverStatusListeners.size());
        driverStatusListeners.clear();
        hardWareInfoListeners.clear();
        driverStatusListenerWrappers.clear();
        availableDriverTypeListeners.clear();
        driverStatusInfoListeners.clear();
        jobRepeatCache.evictAll();
        if (null != notifyExecutor) {
            notifyExecutor.shutdownNow();
        }
        if (null != updateInfoExecutor) {
            updateInfoExecutor.shutdownNow();
        }
    }

    @Override
    public void registerDriverStatusListener(OnDriverStatusListener listener) {
        logger.info("registerDriverStatusListener()");
        // Null is ignored. A CopyOnWriteArraySet makes a duplicate add a no-op and gives the
        // notify loops a stable snapshot while listeners change.
        if (null == listener) {
            return;
        }
        driverStatusListeners.add(listener);
    }

    @Override
    public void unregisterDriverStatusListener(OnDriverStatusListener listener) {
        logger.info("unRegisterDriverStatusListener()");
        if (null == listener) {
            return;
        }
        driverStatusListeners.remove(listener);
    }

    @Override
    public void registerDriverInfoListener(OnDriverHardWareInfoListener listener) {
        logger.info("registerDriverInfoListener()");
        if (null == listener) {
            return;
        }
        hardWareInfoListeners.add(listener);
    }

    @Override
    public void unregisterDriverInfoListener(OnDriverHardWareInfoListener listener) {
        logger.info("unRegisterDriverInfoListener()");
        if (null == listener) {
            return;
        }
        hardWareInfoListeners.remove(listener);
    }

    @Override
    public void registerAvailableDriverTypeListener(AvailableDriverTypeListener listener) {
        logger.info("registerAvailableDriverTypeListener()");
        if (null == listener) {
            return;
        }
        availableDriverTypeListeners.add(listener);
    }

    @Override
    public void unregisterAvailableDriverTypeListener(AvailableDriverTypeListener listener) {
        logger.info("unRegisterAvailableDriverTypeListener()");
        if (null == listener) {
            return;
        }
        availableDriverTypeListeners.remove(listener);
    }

    @Override
    public void registerDriverStatusInfoListener(OnDriverStatusInfoListener listener) {
        logger.info("registerDriverStatusInfoListener()");
        if (null == listener) {
            return;
        }
        // Wrappers go only to the wrapper set. They receive onStatusInfo from
        // updateDriverStatusInfo and changes from updateDriverStatus, never calls from
        // dispatchDriverStatusInfo.
        if (listener instanceof OnDriverStatusListenerWrapper) {
            driverStatusListenerWrappers.add((OnDriverStatusListenerWrapper) listener);
            return;
        }
        driverStatusInfoListeners.add(listener);
    }

    @Override
    public void unregisterDriverStatusInfoListener(OnDriverStatusInfoListener listener) {
        logger.info("unRegisterDriverStatusInfoListener()");
        if (null == listener) {
            return;
        }
        if (listener instanceof OnDriverStatusListenerWrapper) {
            driverStatusListenerWrappers.remove(listener);
        }
        // Removing from both sets covers the listener however it was stored; removing an absent
        // element does nothing.
        driverStatusInfoListeners.remove(listener);
    }

    @Override
    public DriverStatus getDriverStatus(String puid) {

        // An empty or unknown puid maps to NOT_EXIST rather than null.
        if (StringUtil.isEmpty(puid)) {
            logger.error("getDriverStatus -> puid is empty");
            return DriverStatus.NOT_EXIST;
        }

        Driver driver;

        synchronized (drivers) {
            driver = drivers.get(puid);
        }

        // Status is read after the lock is released, from the driver object captured under it.
        if (null != driver) {
            return driver.getStatus();
        } else {
            return DriverStatus.NOT_EXIST;
        }
    }

    private boolean isDriverVersionMismatch(ExtraParam extraParam, Driver driver) {
        // False whenever either side is null, so a missing extraParam never forces a rebuild on
        // version grounds.
        return driver != null && null != extraParam && driver.getVersion() != extraParam.driverVersion;
    }

    /**
     * 获取当前实例的日志管理器
     */
    public abstract Logger getLogger();

    @Override
    public void addDriver(String puid, String brand, String model, PrintType printType, ExtraParam extraParam) throws PrinterException {
        // Passes replaceIfExited as false, so a matching existing driver is reset and
        // re-parameterised rather than rebuilt.
        createAndConnectDriverDefault2(puid, brand, model, printType, false, extraParam);
    }



    @Override
    public void removeDriver(String puid) throws PrinterException {

        // An empty puid only logs; an unknown puid throws DRIVER_NOT_FOUND.
        if (StringUtil.isEmpty(puid)) {
            logger.error("removeDriver() -> puid is empty");
            return;
        }
        synchronized (drivers) {
            Driver driver = drivers.get(puid);

            if (null == driver) {
                logger.error("removeDriver() -> driver is null -> puid : {}", puid);
                throw new PrinterException(PrinterException.ErrorCode.DRIVER_NOT_FOUND);
            }

            logger.info("removeDriver() -> driverHashCode:{}", driver.hashCode());

            // The driver is released before it leaves the map. Both steps happen under the lock,
            // so other map users never see the in-between state.
            driver.release();

            logger.info("removeDriver() -> driver({})删除成功：puid:{}", driver.hashCode(), puid);
            drivers.remove(puid);

            // Clears what recordDriverInfo stored at creation.
            PrinterModuleMDCHelper.clearDriverInfo(driver);

        }
    }

    /**
     * Queues a job on its driver under the lock and returns the resulting state. A missing driver
     * gives PRINTER_NOT_EXIST. A driver that opts into status checks and is not OK gives the
     * status mapped by toJobStatus. Both of those are reported as rejected.
     */
    @Override
    public JobStatus addJob(PrintJob job) throws PrinterException {

        synchronized (drivers) {
            Driver driver = getDriver(job.getPuid());

            if (null == driver) {
                logger.error("addJob() -> driver is null -> puid: {}", job.getPuid());
                // 上报打印机不存在 || 状态埋点
                PrinterMonitorReporter.getInstance().reportPrinterJobAdd(job, false);
                return JobStatus.PRINTER_NOT_EXIST;
            }

            if (driver.isCheckDriverStatusTransmit() && DriverStatus.OK != driver.getStatus()) {
                logger.warn("addJob() -> driver status is not ok -> puid: {} status: {}", job.getPuid(), driver.getStatus());
                // 上报打印机状态异常 || 状态埋点
                PrinterMonitorReporter.getInstance().reportPrinterJobAdd(job, false);
                return CommonUtils.toJobStatus(driver.getStatus());
            }

            logger.info("addJob() -> driver addJob -> puid:{},jobId:{}", job.getPuid(), job.getJobId());
            // 上报打印任务已被接受 || 状态埋点
            PrinterMonitorReporter.getInstance().reportPrinterJobAdd(job, true);

            DriverConfig driverConfig = driver.getDriverConfig();

            // 存在补打配置信息并需要开启补打，进行补打处理
            if (null != driverConfig && job.getRepeat() != 0) {
                // Repeat handling runs only when the driver has a config and the job's repeat
                // value is non-zero. The count per job id lives in the static cache built with
                // size 1024 and shared by all instances, so an evicted id starts again at 1.
                // Example with getMaxRepeatCount 2: successive calls give WAITING (1), WAITING
                // (2), then REPEAT_FAIL (3).
                int maxRetryCount = driverConfig.getMaxRepeatCount();
                // 当前补打次数
                Integer retryCount = jobRepeatCache.get(job.getJobId());
                if (null == retryCount) {
                    retryCount = 0;
                }
                // 检查当前补打次数，补打数据加1
                retryCount = retryCount + 1;
                // The count is stored before the limit check, so it keeps growing on rejected
                // attempts too.
                jobRepeatCache.put(job.getJobId(), retryCount);

                // The job's repeat field is overwritten with the running count whether or not the
                // job is then accepted.
                job.setRepeat(retryCount);

                if (retryCount <= maxRetryCount) {
                    driver.addJob(job);
                    logger.info("addJob() -> 第{}次补打 -> puid:{},jobId:{}", retryCount, job.getPuid(), job.getJobId());
                    return JobStatus.WAITING;
                } else {
                    // The rejected repeat is not queued, though it was already reported as
                    // accepted above.
                    return JobStatus.REPEAT_FAIL;
                }
            } else {
                // Non-repeat jobs, or drivers without config, are queued with no count kept.
                driver.addJob(job);
                return JobStatus.WAITING;
            }
        }

    }

    /**
     * Asynchronous: the new address is applied later on the update executor, so the change is not
     * yet visible when this returns. Empty arguments or an inactive executor drop the update
     * silently.
     */
    @Override
    public void updateDriverAddress(final String puid, final String ipPuid) {
        if (StringUtil.isEmpty(puid) || StringUtil.isEmpty(ipPuid)) {
            return;
        }

        if (!CommonUtils.isThreadPoolActive(updateInfoExecutor)) {
            logger.warn("onNsdInfoUpdate() -> mDriverUpdateInfoExecutor is Invalid");
            return;
        }
        updateInfoExecutor.execute(new SafeRunnable() {
            @Override
            protected void doRun() {
                // The lock is taken inside the task, so the update waits for any in-progress
                // create, remove or addJob.
                synchronized (drivers) {
                    // Only IpInfoListener drivers are updated; null or other drivers are skipped.
                    // Before the update, any driver registered under ipPuid itself is removed, so
                    // that address is not served by two drivers.
                    try {
                        // 根据打印机地址，获得打印机对象
                        Driver driver = drivers.get(puid);

                        // 只有IP类打印机才更新IP地址
                        if (driver instanceof IpInfoListener) {
                            // 特殊逻辑，当前扫描出IP->原TCP打印机存在，解绑冲突
                            releaseConflictIpDriver(ipPuid);
                            logger.info("onNsdInfoUpdate() -> 更新打印机的IP地址:ipPuid={}", ipPuid);
                            // 通知驱动地址更新
                            IpInfoListener ipInfoListener = ((IpInfoListener) driver);
                            // Host and port are both parsed from ipPuid, with ipPuid and 9100
                            // passed as the second arguments.
                            ipInfoListener.onAddressUpdate(PuidUtils.parseHost(ipPuid, ipPuid), PuidUtils.parsePort(ipPuid, 9100));
                        }

                    } catch (PrinterException e) {
                        // A failed removal is logged, and the address update for this call is
                        // skipped because the exception is thrown before it.
                        logger.error("onNsdInfoUpdate() -> ", e);
                    }
                }

            }
        });


    }

    /**
     * Checks for a driver under any equivalent form of puid. The exact key is tried first. NSD or
     * single-segment private-protocol puids are rebuilt from the discovered IP and port, and
     * quad-segment ones from the device id with port 9100. For NETWORK puids, the check is whether
     * an NSD or private-protocol driver already owns that address. Each containsDriver call locks
     * separately.
     */
    @Override
    public boolean hasDriver(String puid) {
        if (StringUtil.isEmpty(puid)) {
            return false;
        } else if (containsDriver(puid)) {
            return true;
        } else {
            DriverType driverType = PuidUtils.detectDriverType(puid);
            if (DriverType.NSD_DRIVER == driverType || PuidUtils.isPrivateProtoSingleSegment(puid)) {
                NetworkPrintInfo networkPrintInfo = NsdManager.getPrintInfoByPuid(puid);
                // Without discovery data there is no address-keyed puid to look up, so the answer
                // is false.
                if (null == networkPrintInfo) {
                    return false;
                }
                String puidValue = PuidUtils.buildPuid(networkPrintInfo.getIp(), networkPrintInfo.getPort());

                return containsDriver(puidValue);

            } else if (PuidUtils.isPrivateProtoQuadSegment(puid)) {
                String deviceId = PuidUtils.parseDeviceId(puid);
                String puidValue = PuidUtils.buildPuid(deviceId, 9100);
                return containsDriver(puidValue);

            } else if (DriverType.NETWORK == driverType) {
                synchronized (drivers) {
                    // The lock is held here because isNetworkAddressTaken does not lock by itself.
                    return isNetworkAddressTaken(puid);
                }

            } else {
                return false;
            }
        }
    }
}
