/*
 * Collects printer monitoring events and sends them, either at once or after caching and merging
 * them, to the reporting channel inherited from EventReporter. Print-job stages (add, schedule,
 * resolve, draw, transfer, feedback, finish) share per-job timestamps through ModuleMDCAdapter, so
 * each stage's cost is measured from the timestamp its predecessor stored. USB plug events,
 * network loss/RTT samples and Windows USB errors are folded into per-device or per-message maps
 * so repeated events become counts. After start, a single-thread scheduler runs every five minutes
 * to flush the cache, clear the aggregation maps, and re-report driver statuses and buffered
 * network states.
 */
package com.sankuai.erp.core.monitor;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.LastMonitorInfo;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.bean.WinUsbErrorInfo;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.HornUtil;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.TimeCalcUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.erp.peripheral.monitor.EventReporter;
import com.sankuai.erp.peripheral.monitor.ModuleMDCAdapter;
import com.sankuai.erp.peripheral.monitor.ReporterChannel;
import com.sankuai.erp.peripheral.monitor.bean.NetworkState;
import com.sankuai.erp.peripheral.monitor.bean.PlanMonitorInfo;
import com.sankuai.ng.business.common.monitor.bean.peripheral.EnvironmentMonitorInfo;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralActionEnum;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralDeviceEnum;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralInfo;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PrinterMonitorInfo;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton obtained through getInstance; the static aggregation maps and timestamps
 * below are therefore shared by every caller.
 */
public class PrinterMonitorReporter extends EventReporter {

    /**
     * Delay in minutes between runs of the periodic flush task scheduled in start.
     */
    private static final int PERIOD_MINUTES = 5; // 定时上报周期，单位分钟
    /**
     * Used as the action value for success (0); ONE_FLAG marks failure (1) and is also the default
     * print count.
     */
    private static final int ZERO_FLAG = 0;
    private static final int ONE_FLAG = 1;
    /**
     * Sixty-second window: Windows USB errors whose end time is older than this are dropped, and
     * loss/RTT aggregation restarts once this much time has passed since its anchor.
     */
    private static final int DUPLICATE_WINDOW_MS = 1000 * 60;
    /**
     * SimpleDateFormat is not thread-safe, so it is only used inside the synchronized formatTime;
     * the pattern ends in a space that appears in formatted messages.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.CHINA);
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PrinterMonitorReporter instance;
    /**
     * Keyed by the error text with the native marker removed; each value keeps first and last
     * occurrence times and a count, and entries expire when a USB status report reads them.
     */
    private static final ConcurrentHashMap<String, WinUsbErrorInfo> winUsbErrorInfos = new ConcurrentHashMap<>(); // win下usb错误信息
    /**
     * Per driver puid: count, last plug/unplug description and shortest interval seen since the
     * last flush; guarded by synchronizing on the map itself.
     */
    private static final HashMap<String, LastMonitorInfo> lastUsbInfos = new HashMap<>(); // 上次上报USB的信息
    /**
     * Per puid: running maximum loss rate, maximum RTT and event count for the current window;
     * guarded by synchronizing on the map itself.
     */
    private static final HashMap<String, LastMonitorInfo> lastLossInfos = new HashMap<>(); // 上次上报丢包/延迟的信息
    /**
     * One timestamp shared by all puids, so the plug interval is measured from the most recent USB
     * event of any device; reset to -1 by flushCache.
     */
    private static volatile long lastUsbTimestamp = -1L; // 上次记录的usb拔插的时间
    /**
     * Anchor of the current loss/RTT window, shared by all puids; -1 means no window is open and
     * the next sample starts one.
     */
    private static volatile long lastLossTimestamp = -1L; // 上次记录的丢包/抖动的时间
    /**
     * Single worker thread for the periodic flush; start replaces it when it is no longer active,
     * because an executor stopped with shutdownNow cannot be reused.
     */
    private ScheduledThreadPoolExecutor reporterExecutor = new ScheduledThreadPoolExecutor(1,
            new CustomThreadFactory("PrinterMonitorReporterExecutor"),
            new ThreadPoolExecutor.DiscardOldestPolicy());


    /**
     * Private so instances come only from getInstance.
     */
    private PrinterMonitorReporter() {

    }

    /**
     * 缓存监控信息，重复数据只累计次数
     *
     * @param monitorCacheInfo 待缓存的数据
     */
    private void cacheOrReport(MonitorCacheInfo monitorCacheInfo) {
        // Events without a PrinterMonitorInfo are ignored. Three outcomes for a previous cache
        // entry with the same key: a duplicate takes the previous print count plus one and
        // replaces it; a non-duplicate whose previous info has no positive action count is
        // reported and removed; otherwise the previous entry is simply replaced. After that, the
        // new event is either reported immediately or stored in the cache.
        if (monitorCacheInfo == null || monitorCacheInfo.getPrinterMonitorInfo() == null) {
            return;
        }
        // Holding the instance lock across read, compare and write stops two threads from merging
        // into the same key at once; flushCache takes the same lock.
        synchronized (this) {
            MonitorCacheInfo preCacheInfo = PrinterModuleMDCHelper.getMonitorCacheInfo(monitorCacheInfo.getKey());
            // 当有缓存数据时将之前的数据上报
            if (preCacheInfo != null) {
                // May be null, which sends a non-duplicate entry to the report-and-remove branch.
                PrinterMonitorInfo preInfo = preCacheInfo.getPrinterMonitorInfo();
                // 判断待缓存的数据是否重复
                if (monitorCacheInfo.isDuplicate(preCacheInfo)) {
                    // 重复数据更新次数即可
                    monitorCacheInfo.setPrintTimes(preCacheInfo.getPrintTimes() + 1);
                    // 更新缓存数据
                    PrinterModuleMDCHelper.putMonitorCacheInfo(monitorCacheInfo);

                } else if (preInfo == null || preInfo.getActionTimes() <= 0) {

                    // 不重复的数据先上报之前缓存的数据
                    report(preCacheInfo.getPrinterMonitorInfo());
                    // The key comes from the cached entry itself, so the entry removed is the one
                    // just reported.
                    PrinterModuleMDCHelper.removeMonitorCacheInfo(preCacheInfo.getKey());
                } else {
                    // 替换之前缓存的数据
                    PrinterModuleMDCHelper.removeMonitorCacheInfo(preCacheInfo.getKey());
                    // Aggregated entries with a positive action count (such as USB or loss
                    // counters) are replaced rather than reported, so only the latest cumulative
                    // values reach the periodic flush.
                    PrinterModuleMDCHelper.putMonitorCacheInfo(monitorCacheInfo);
                }
            }

            // 成功且需立即上报的数据直接上报，否则缓存
            if (monitorCacheInfo.getPrinterMonitorInfo().getResult() == 0
                    && (monitorCacheInfo.isSuccessImmediatelyReport() || monitorCacheInfo.isLossAndRttImmediatelyReport())) {
                // Only successful results (result 0) flagged for immediate reporting skip the
                // cache; failures and everything else wait for flushCache.
                report(monitorCacheInfo.getPrinterMonitorInfo());
            } else {
                // 缓存数据
                PrinterModuleMDCHelper.putMonitorCacheInfo(monitorCacheInfo);
            }
        }

    }


    /**
     * 刷新缓存数据，用于上报缓存数据
     */
    private void flushCache() {
        // Runs from the scheduled task. It snapshots and empties the cache under the instance
        // lock, clears the USB and loss aggregation maps, then reports the snapshot outside any
        // lock so slow reporting does not block cacheOrReport.
        List<MonitorCacheInfo> cache;
        synchronized (this) {
            //获取当前所有缓存数据然后一次性上报
            cache = PrinterModuleMDCHelper.getMonitorCacheInfos();
            //清理
            PrinterModuleMDCHelper.clearMonitorCacheInfos();
            // Only the USB timestamp is reset here; lastLossTimestamp keeps its value and is reset
            // only when its own window elapses.
            lastUsbTimestamp = -1;
        }
        // Each aggregation map uses its own lock, the same one its report method takes, so counts
        // restart at 1 in the next period.
        synchronized (lastUsbInfos) {
            lastUsbInfos.clear();
        }
        synchronized (lastLossInfos) {
            lastLossInfos.clear();
        }
        if (!CollectionsUtil.isEmpty(cache)) {
            //上报
            for (MonitorCacheInfo monitorCacheInfo : cache) {
                // Entries in the snapshot may be null and are skipped.
                if (monitorCacheInfo == null) {
                    continue;
                }
                // reportInfo skips entries whose PrinterMonitorInfo is null.
                reportInfo(monitorCacheInfo.getPrinterMonitorInfo());
            }
        }
    }

    /**
     * Periodic snapshot of every known driver's current state: reported as a status change whose
     * old and new states are equal.
     */
    private void reportDriverStatuses() {
        List<String> driverPuids = PrinterModuleMDCHelper.getDriverPuids();
        if (CollectionsUtil.isEmpty(driverPuids)) {
            return;
        }

        for (String driverPuid : driverPuids) {
            // The stored status is written by reportDriverStatusChange; drivers that read -1 here
            // are skipped.
            int status = ModuleMDCAdapter.getInt(driverPuid, "driverStatus");
            if (-1 == status) {
                continue;
            }

            // This also attaches recent Windows USB errors and refreshes
            // driverLastStatusTimestamp, so the next cost time is measured from this snapshot.
            reportDriverStatusChange(driverPuid, DriverStatus.fromCode(status), DriverStatus.fromCode(status));
        }
    }

    /**
     * Only network, NSD and private-protocol drivers have network states; each gets one
     * environment event per run carrying the states taken from the buffer filled by
     * addNetworkState.
     */
    private void reportNetworkStates() {
        List<String> driverPuids = PrinterModuleMDCHelper.getDriverPuids();
        if (CollectionsUtil.isEmpty(driverPuids)) {
            return;
        }

        for (String driverPuid : driverPuids) {
            DriverType driverType = PuidUtils.detectDriverType(driverPuid);
            if (driverType != DriverType.NETWORK &&
                    driverType != DriverType.NSD_DRIVER &&
                    driverType != DriverType.PRIVATE_PROTO) {
                continue;
            }

            // Result is 1 when no states were buffered for this puid during the period and 0
            // otherwise.
            List<NetworkState> networkStates = EnvironmentInfoCache.takeNetworkStates(driverPuid);
            report(
                    newEnvironmentInfoBuilder(driverPuid)
                            .setNetworkStates(networkStates)
                            .setResult(networkStates.isEmpty() ? 1 : 0)
                            .setAction(PeripheralActionEnum.NETWORK_INFO_CHANGED.name())
                            .setEventTime(System.currentTimeMillis())
                            .build()
            );
        }
    }

    /**
     * Only USB drivers get Windows USB error text; other driver types return without touching the
     * error map.
     */
    private void attachWinUsbErrors(PrinterMonitorInfo monitorInfo) {
        if (DriverType.USB != PuidUtils.detectDriverType(monitorInfo.getPuid())) {
            return;
        }

        // Expiry and reading happen under the map lock so recordWinUsbError cannot add an entry
        // between the two steps.
        synchronized (winUsbErrorInfos) {
            if (!winUsbErrorInfos.isEmpty()) {
                // 丢弃超过1分钟的数据
                Set<Map.Entry<String, WinUsbErrorInfo>> entrys = winUsbErrorInfos.entrySet();
                // Removing while iterating is allowed because ConcurrentHashMap iterators are
                // weakly consistent. Example: event time 200000 and end time 130000 differ by
                // 70000, more than 60000, so that entry is dropped.
                for (Map.Entry<String, WinUsbErrorInfo> errorInfoEntry : entrys) {
                    if ((monitorInfo.getEventTime()
                            - errorInfoEntry.getValue().getEndTime()) > DUPLICATE_WINDOW_MS) {
                        winUsbErrorInfos.remove(errorInfoEntry.getKey());
                    }
                }
            }

            // Surviving entries are not removed here, so the same errors are attached to every USB
            // status report within the following minute.
            if (!winUsbErrorInfos.isEmpty()) {
                monitorInfo.setErrMsg(winUsbErrorInfos.toString());
            }
        }
    }

    /**
     * Synchronized because the shared SimpleDateFormat keeps mutable state; the null check
     * recreates it if the field was cleared.
     */
    private synchronized String formatTime(long timeInMillis) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.CHINA);
        }
        return dateFormat.format(timeInMillis);
    }

    /**
     * Returns the shortest interval between consecutive opposite plug actions. Example: an attach
     * recorded at 1000 followed by a detach at 1300 gives 300; if the stored minimum is 200 the
     * result stays 200; if the stored minimum is -1 the result is 300.
     */
    private long calcUsbMinTime(LastMonitorInfo lastMonitorInfo, String statusInfo, long currentTimeMillis) {
        long usbTime = 0;
        // 相邻两次不同的插拔动作计算间隔
        String lastStatus = lastMonitorInfo.getStatusInfo();
        // An interval counts only when both actions are plug/unplug descriptions, they differ, and
        // some USB event has been recorded since the last flush.
        if (isPlugAction(lastStatus)
                && isPlugAction(statusInfo)
                && !StringUtil.equalsNullSafe(lastStatus, statusInfo)
                && lastUsbTimestamp > 0) {
            usbTime = currentTimeMillis - lastUsbTimestamp;
        }

        // A stored minimum of zero or below (the -1 set for a device's first event) means no
        // interval is known yet, so the newly measured one, or 0, is returned.
        long lastUsbTime = lastMonitorInfo.getUsbMinTime();
        if (lastUsbTime > 0) {
            usbTime = usbTime <= 0 ? lastUsbTime : Math.min(usbTime, lastUsbTime);
        }
        return usbTime;
    }

    /**
     * 打印相关事件上报的公共参数
     */
    private PrinterMonitorInfo.PrinterMonitorInfoBuilder newPrinterInfoBuilder(Object monitorKey) {
        // Fills the common device fields from ModuleMDCAdapter entries stored under monitorKey, a
        // puid for most callers, "" or null for the cash-box and config reports. Event time and
        // print count are defaults that callers override with later with... calls.
        return PrinterMonitorInfo.PrinterMonitorInfoBuilder.newBuilder()
                .withSdkVersion(Environment.getSdkVersion())
                .withPuid(ModuleMDCAdapter.get(monitorKey, "driverPuid"))
                .withSelectedBrand(ModuleMDCAdapter.get(monitorKey, "driverSelectBrand"))
                .withSelectedModel(ModuleMDCAdapter.get(monitorKey, "driverSelectModel"))
                .withBrand(ModuleMDCAdapter.get(monitorKey, "hardwareBrand"))
                .withType(PeripheralDeviceEnum.PRINTER.getCode())
                .withModel(ModuleMDCAdapter.get(monitorKey, "hardwareModel"))
                .withFirmwareVersion(ModuleMDCAdapter.get(monitorKey, "hardwareFirmwareVersion"))
                .withManufacturer(ModuleMDCAdapter.get(monitorKey, "hardwareManufacturer"))
                .withName(ModuleMDCAdapter.get(monitorKey, "hardwareProduct"))
                .withDriverType(ModuleMDCAdapter.getInt(monitorKey, "driverType"))
                .withDeprecatedNoOp(ZERO_FLAG)
                .withModuleType(100)
                .withEventTime(System.currentTimeMillis())
                .withPrintTimes(ONE_FLAG);
    }

    /**
     * Same device fields as newPrinterInfoBuilder but for environment events; only
     * reportNetworkStates uses it.
     */
    private EnvironmentMonitorInfo.EnvironmentMonitorInfoBuilder newEnvironmentInfoBuilder(Object monitorKey) {
        return EnvironmentMonitorInfo.EnvironmentMonitorInfoBuilder.builder()
                .setSdkVersion(Environment.getSdkVersion())
                .setPuid(ModuleMDCAdapter.get(monitorKey, "driverPuid"))
                .setSelectedBrand(ModuleMDCAdapter.get(monitorKey, "driverSelectBrand"))
                .setSelectedModel(ModuleMDCAdapter.get(monitorKey, "driverSelectModel"))
                .setBrand(ModuleMDCAdapter.get(monitorKey, "hardwareBrand"))
                .setType(PeripheralDeviceEnum.ENVIRONMENT_INFO.getCode())
                .setModel(ModuleMDCAdapter.get(monitorKey, "hardwareModel"))
                .setFirmwareVersion(ModuleMDCAdapter.get(monitorKey, "hardwareFirmwareVersion"))
                .setManufacturer(ModuleMDCAdapter.get(monitorKey, "hardwareManufacturer"))
                .setName(ModuleMDCAdapter.get(monitorKey, "hardwareProduct"))
                .setDriverType(ModuleMDCAdapter.getInt(monitorKey, "driverType"))
                .setModuleType(100)
                .setEventTime(System.currentTimeMillis())
                .setPrintTimes(ONE_FLAG);
    }

    /**
     * Reads the same ModuleMDCAdapter keys as the builders above and places them into the plan
     * builder's fields in the order shown; used only by reportDeviceManageSerial.
     */
    private PlanMonitorInfo.Builder newPlanInfoBuilder(Object monitorKey) {
        return new PlanMonitorInfo.Builder()
                .setSerialNumber(Environment.getSdkVersion())
                .setDeviceCode(ModuleMDCAdapter.get(monitorKey, "driverPuid"))
                .setMachineId(ModuleMDCAdapter.get(monitorKey, "driverSelectBrand"))
                .setIpAddress(ModuleMDCAdapter.get(monitorKey, "driverSelectModel"))
                .setOrderId(ModuleMDCAdapter.get(monitorKey, "hardwareBrand"))
                .setDevice(PeripheralDeviceEnum.PRINTER)
                .setStoreId(ModuleMDCAdapter.get(monitorKey, "hardwareModel"));
    }

    /**
     * Double-checked locking: the first null check avoids locking after creation, the second stops
     * two threads from both constructing an instance.
     */
    public static PrinterMonitorReporter getInstance() {
        if (instance == null) {
            synchronized (PrinterMonitorReporter.class) {
                if (instance == null) {
                    instance = new PrinterMonitorReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the Android USB attach and detach action names to the descriptions stored in
     * lastUsbInfos; isPlugAction recognises only these two, so any other action yields "" and
     * never counts toward the minimum interval.
     */
    private String usbActionDesc(String action) {
        if (StringUtil.equalsNullSafe("ACTION_USB_ATTACHED", action)) {
            return "插入";
        }
        if (StringUtil.equalsNullSafe("ACTION_USB_DETACHED", action)) {
            return "拔出";
        }
        return "";
    }

    /**
     * 打印机IP是否重新自动选择
     *
     * @param puid       设备的唯一标识
     * @param autoChange 重新选择是否成功，true 成功，false 失败
     * @param info       自动选择信息
     */
    public void reportAutoChangedIp(String puid, boolean autoChange, String info) {
        // Reported directly without caching; action is 0 when the automatic reselection succeeded
        // and 1 when it failed.
        long timestamp = System.currentTimeMillis();
        reportInfo(newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.AUTO_CHANGED_IP.name())
                .withDesc(info)
                .withAction(autoChange ? ZERO_FLAG : ONE_FLAG)
                .withEventTime(timestamp)
                .build());
    }

    /**
     * IP抢占
     *
     * @param puid    设备唯一标识
     * @param product 产品信息
     * @param message 描述信息
     */
    public void reportMonitorIpPreempt(String puid, String product, String message) {
        long timestamp = System.currentTimeMillis();
        // The product overrides the name read from the MDC, and the event goes through the cache
        // so repeats can be merged.
        PrinterMonitorInfo info = newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.MONITOR_IP_PREEMPT.name())
                .withName(product)
                .withErrMsg(message)
                .withEventTime(timestamp)
                .build();
        JobMonitorCacheInfo cacheInfo = new JobMonitorCacheInfo(info);
        cacheOrReport(cacheInfo);
    }

    /**
     * 丢包率与丢包延迟定时上报
     *
     * @param puid       设备唯一标识
     * @param lastscTime 定时器执行时间
     * @param lossRate   最大丢包率
     * @param maxRtt     最大延迟
     */
    public void reportNetworkLossAndRtt(String puid, long lastscTime, float lossRate, float maxRtt) {
        // Merges samples per puid within a window anchored at the first sample after a reset.
        // Example: the first sample at 10000 opens the window, so delta is 0 and action is 1; a
        // sample at 75000 gives delta 65000, so action becomes 0 and the window and this puid's
        // entry are cleared.
        int frequencies = 1;
        boolean shouldReport;
        synchronized (lastLossInfos) {
            LastMonitorInfo lastMonitorInfo = new LastMonitorInfo();
            if (lastLossInfos.containsKey(puid)) {
                LastMonitorInfo monitorInfo = lastLossInfos.get(puid);
                // Running maxima and the count are taken from the previous entry, so the reported
                // values cover every sample since the window opened.
                lossRate = Math.max(lossRate, monitorInfo.getLossRate());
                maxRtt = Math.max(maxRtt, monitorInfo.getMaxRtt());
                frequencies = monitorInfo.getFrequencies() + 1;
                lastMonitorInfo.setFrequencies(frequencies);
            } else {
                lastMonitorInfo.setFrequencies(1);
            }
            lastMonitorInfo.setMaxRtt(maxRtt);
            lastMonitorInfo.setLossRate(lossRate);
            lastLossInfos.put(puid, lastMonitorInfo);

            // The anchor is shared across puids, so one device's first sample opens the window for
            // all of them.
            if (lastLossTimestamp <= 0) {
                lastLossTimestamp = lastscTime;
            }
            // calcDuration returns 0 when the anchor is not positive, which keeps a freshly opened
            // window below the limit.
            long deltaTime = calcDuration(lastLossTimestamp, lastscTime);

            // 超过1分钟则清理累计的丢包/延迟数据
            shouldReport = deltaTime >= (DUPLICATE_WINDOW_MS) ? false : true;
            // The local lossRate, maxRtt and frequencies already hold the merged values, so the
            // closing report still carries the totals after the map entry is removed.
            if (!shouldReport) {
                // 清理数据
                lastLossTimestamp = -1;
                lastLossInfos.remove(puid);
            }
        }

        String messageFormat = "最后上报时间:{0}，最大丢包率为{1}，最大延迟为{2}，累计发生丢包/延迟事件{3}次";
        // MessageFormat applies locale number formatting to the float and int arguments.
        String message = MessageFormat.format(messageFormat, formatTime(lastscTime), lossRate, maxRtt, frequencies);

        // The action is 1 while the window is open and 0 on the sample that closes it;
        // cacheOrReport chooses between caching and immediate reporting using the built info's
        // result and the cache entry's immediate-report flags.
        PrinterMonitorInfo info = newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.NETWORK_LOSS_AND_RTT.name())
                .withPuid(puid)
                .withEventTime(lastscTime)
                .withErrMsg(message)
                .withActionTimes(frequencies)
                .withMaxLoss(lossRate)
                .withMaxRtt(maxRtt)
                .withAction(shouldReport ? ONE_FLAG : ZERO_FLAG)
                .build();
        cacheOrReport(new DriverMonitorCacheInfo(info));
    }

    /**
     * 某个打印任务JOB的解析
     *
     * @param puid     设备的唯一标识符
     * @param jobId    JOB任务ID
     * @param isSuccess 是否成功
     */
    public void reportPrinterJobResolve(String puid, String jobId, boolean isSuccess) {
        // Cash-box jobs are not tracked by any job-stage method.
        if (PrinterModuleMDCHelper.isCashBoxJob(jobId)) {
            return;
        }

        // The accumulator's total time is subtracted from both timestamps; when no accumulator
        // exists the subtraction is 0.
        TimeCalcUtil.TransmitTimeAccumulator accumulator = TimeCalcUtil.getAccumulator(jobId);
        long sTime = 0;
        if (accumulator != null) {
            sTime = accumulator.getTotalTime();
        }

        // 使用设备时间
        long timestamp = TimeUtils.nowMillis() - sTime;

        // jobType was stored by reportPrinterJobAdd under the job id.
        int jobType = ModuleMDCAdapter.getInt(jobId, "jobType");
        long deltaTime = System.currentTimeMillis() - sTime;
        // Cost runs from the schedule stage to this adjusted time. Example: schedule stored 5000,
        // device time 5800, accumulator 300, so timestamp is 5500 and cost is 500; a missing
        // schedule timestamp gives cost 0.
        PrinterMonitorInfo info = newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.PRINTER_JOB_RESOLVE.name())
                .withJobId(jobId)
                .withJobType(jobType)
                .withAction(isSuccess ? ZERO_FLAG : ONE_FLAG)
                .withEventTime(deltaTime)
                .withCostTime(calcDuration(ModuleMDCAdapter.getLong(jobId, "jobScheduleTimestamp"), timestamp))
                .build();

        // Stored for reportPrinterJobDraw, which measures its cost from this value.
        ModuleMDCAdapter.putLong(jobId, "jobParseTimestamp", timestamp);

        cacheOrReport(new JobMonitorCacheInfo(info));
    }

    /**
     * 调用钱箱的Pos参数定义
     *
     * @param brand 机型品牌名称
     * @param model 型号名称
     */
    public void reportMoneyboxOpenByPos(String brand, String model) {
        // Uses "" as the MDC key because no printer is involved, then overrides the brand and
        // model with the given POS values.
        reportInfo(newPrinterInfoBuilder("")
                .withSelectedBrand(brand)
                .withSelectedModel(model)
                .withNextTraceId(PeripheralActionEnum.MONEYBOX_OPEN_BY_POS.name())
                .withType(PeripheralDeviceEnum.PRINTER.getCode())
                .withAction(ZERO_FLAG)
                .withEventTime(System.currentTimeMillis())
                .build());
    }

    /**
     * 上报WQTZX配置
     *
     * @param period 配置值
     */
    public void reportWqtzxConfig(String period) {
        // A null key reads device fields under null; the config value is carried in the
        // description field.
        reportInfo(newPrinterInfoBuilder(null)
                .withDesc(period)
                .withNextTraceId("WQTZXConfig")
                .withEventTime(System.currentTimeMillis())
                .build());
    }

    /**
     * 绘制图片环节
     *
     * @param puid       设备唯一标识
     * @param jobId      JOB任务ID
     * @param renderType 渲染数据类型
     * @param dataSize   数据大小
     * @param isSuccess  是否成功
     */
    public void reportPrinterJobDraw(String puid, String jobId, ReceiptRenderType renderType, int dataSize, boolean isSuccess) {
        // Cash-box jobs are not tracked by any job-stage method.
        if (PrinterModuleMDCHelper.isCashBoxJob(jobId)) {
            return;
        }

        // As in the resolve stage, accumulated time from the job's accumulator is subtracted from
        // the timestamps.
        TimeCalcUtil.TransmitTimeAccumulator accumulator = TimeCalcUtil.getAccumulator(jobId);
        long sTime = 0;
        if (accumulator != null) {
            sTime = accumulator.getTotalTime();
        }

        // 计算耗时使用设备耗时
        long timestamp = TimeUtils.nowMillis() - sTime;

        int jobType = ModuleMDCAdapter.getInt(jobId, "jobType");
        long deltaTime = System.currentTimeMillis() - sTime;
        // Cost is measured from the resolve stage's jobParseTimestamp; a null render type is
        // reported as INSTRUCTION.
        PrinterMonitorInfo info = newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.PRINTER_JOB_DRAW.name())
                .withJobId(jobId)
                .withJobType(jobType)
                .withAction(isSuccess ? ZERO_FLAG : ONE_FLAG)
                .withEventTime(deltaTime)
                .withCostTime(calcDuration(ModuleMDCAdapter.getLong(jobId, "jobParseTimestamp"), timestamp))
                .withRenderingType(renderType == null ? ReceiptRenderType.INSTRUCTION.getType() : renderType.getType())
                .withRenderingDataSize(dataSize)
                .build();

        // Stored for the transfer stages, which measure their cost from this value.
        ModuleMDCAdapter.putLong(jobId, "jobRenderTimestamp", timestamp);

        cacheOrReport(new JobMonitorCacheInfo(info));
    }

    /**
     * 调度环节
     *
     * @param puid      设备唯一标识
     * @param jobId     JOB任务ID
     * @param isSuccess 是否成功
     */
    public void reportPrinterJobSchedule(String puid, String jobId, boolean isSuccess) {
        // Cash-box jobs are not tracked by any job-stage method.
        if (PrinterModuleMDCHelper.isCashBoxJob(jobId)) {
            return;
        }

        // 使用设备时间
        long timestamp = TimeUtils.nowMillis();

        // Unlike resolve and draw, no accumulator time is subtracted here.
        int jobType = ModuleMDCAdapter.getInt(jobId, "jobType");
        long deltaTime = System.currentTimeMillis();
        // Cost is measured from jobAddTimestamp, written by reportPrinterJobAdd after its own
        // report.
        PrinterMonitorInfo info = newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.PRINTER_JOB_SCHEDULE.name())
                .withJobType(jobType)
                .withJobId(jobId)
                .withAction(isSuccess ? ZERO_FLAG : ONE_FLAG)
                .withEventTime(deltaTime)
                .withCostTime(calcDuration(ModuleMDCAdapter.getLong(jobId, "jobAddTimestamp"), timestamp))
                .build();

        // Stored for reportPrinterJobResolve, which measures its cost from this value.
        ModuleMDCAdapter.putLong(jobId, "jobScheduleTimestamp", timestamp);

        cacheOrReport(new JobMonitorCacheInfo(info));
    }

    public void reportDeviceManageSerial(String puid,
                                         boolean newInterface,
                                         boolean throwException,
                                         String serialStr,
                                         long costTime) {

        // Reported directly as a plan event; count is 0 when an exception was thrown and 1
        // otherwise, and the description records "new" or "old" interface use.
        reportInfo(newPlanInfoBuilder(puid)
                .setAction(PeripheralActionEnum.DEVICE_MANAGE_SERIAL)
                .setDescription(newInterface ? "new" : "old")
                .setErrorDetail(serialStr)
                .setCount(throwException ? ZERO_FLAG : ONE_FLAG)
                .setDurationMs(costTime)
                .build());
    }

    /**
     * 传输环节
     *
     * @param puid      设备唯一标识
     * @param jobId     JOB任务ID
     * @param isSuccess 是否成功
     */
    public void reportPrinterJobTransfer(String puid, String jobId, boolean isSuccess) {
        // Cash-box jobs are not tracked by any job-stage method.
        if (PrinterModuleMDCHelper.isCashBoxJob(jobId)) {
            return;
        }

        // 使用设备时间
        long timestamp = TimeUtils.nowMillis();

        int jobType = ModuleMDCAdapter.getInt(jobId, "jobType");
        long deltaTime = System.currentTimeMillis();

        // 捕获指令大小
        int byteSize = PrinterModuleMDCHelper.takeTransmitDataSize(jobId);

        // Cost runs from the draw stage's jobRenderTimestamp to the current device time.
        PrinterMonitorInfo info = newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.PRINTER_JOB_TRANSFER.name())
                .withJobId(jobId)
                .withJobType(jobType)
                .withAction(isSuccess ? ZERO_FLAG : ONE_FLAG)
                .withTransmitDataSize(byteSize)
                .withEventTime(deltaTime)
                .withCostTime(calcDuration(ModuleMDCAdapter.getLong(jobId, "jobRenderTimestamp"), timestamp))
                .build();

        // Stored for reportPrinterJobFeedback, which measures its cost from this value.
        ModuleMDCAdapter.putLong(jobId, "jobTransmitTimestamp", timestamp);

        cacheOrReport(new JobMonitorCacheInfo(info));
    }

    /**
     * Same steps as reportPrinterJobTransfer, with the given message added as the error text.
     */
    public void reportPrinterJobTransferWithDesc(String puid, String jobId, boolean isSuccess, String message) {
        if (PrinterModuleMDCHelper.isCashBoxJob(jobId)) {
            return;
        }

        // 使用设备时间
        long timestamp = TimeUtils.nowMillis();

        int jobType = ModuleMDCAdapter.getInt(jobId, "jobType");
        long deltaTime = System.currentTimeMillis();

        // 捕获指令大小
        int byteSize = PrinterModuleMDCHelper.takeTransmitDataSize(jobId);

        PrinterMonitorInfo info = newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.PRINTER_JOB_TRANSFER.name())
                .withJobId(jobId)
                .withJobType(jobType)
                .withAction(isSuccess ? ZERO_FLAG : ONE_FLAG)
                .withTransmitDataSize(byteSize)
                .withEventTime(deltaTime)
                .withCostTime(calcDuration(ModuleMDCAdapter.getLong(jobId, "jobRenderTimestamp"), timestamp))
                .withErrMsg(message)
                .build();

        // Stored for reportPrinterJobFeedback, which measures its cost from this value.
        ModuleMDCAdapter.putLong(jobId, "jobTransmitTimestamp", timestamp);

        cacheOrReport(new JobMonitorCacheInfo(info));
    }

    /**
     * 记录win下usb错误信息
     *
     * @param endTime     错误捕获时间
     * @param errorResult 错误异常信息
     */
    public void recordWinUsbError(long endTime, String errorResult) {
        // Aggregates by stripped message. Example: the first error at 1000 stores start 1000, end
        // 1000 and count 1; the same message at 4000 keeps start 1000, sets end 4000 and count 2.
        // A null message is stored under "".
        WinUsbErrorInfo errorInfo = new WinUsbErrorInfo();
        String errorMessage = stripNativeMessage(errorResult);
        errorInfo.setErrorCode(errorMessage);
        errorInfo.setEndTime(endTime);
        // The map lock makes the read-then-put atomic, matching the lock attachWinUsbErrors takes
        // while expiring entries.
        synchronized (winUsbErrorInfos) {
            if (winUsbErrorInfos.containsKey(errorMessage)) {
                WinUsbErrorInfo information = winUsbErrorInfos.get(errorMessage);
                errorInfo.setFrequencies(information.getFrequencies() + 1);
                errorInfo.setStartTime(winUsbErrorInfos.get(errorMessage).getStartTime());
            } else {
                errorInfo.setStartTime(endTime);
                errorInfo.setFrequencies(1);
            }
            winUsbErrorInfos.put(errorMessage, errorInfo);
        }
    }

    /**
     * Synchronized with stop so the executor is not replaced while being shut down.
     */
    @Override
    public synchronized void start(ReporterChannel reporterChannel) {
        super.start(reporterChannel);
        // After stop calls shutdownNow the old executor cannot accept tasks, so a new one is built
        // before scheduling.
        if (!CommonUtils.isThreadPoolActive(reporterExecutor)) {
            reporterExecutor = new ScheduledThreadPoolExecutor(1,
                    new CustomThreadFactory("PrinterMonitorReporterExecutor"),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        // 定时上报缓存数据
        reporterExecutor.scheduleWithFixedDelay(new SafeRunnable() {
            @Override
            public void doRun() {
                flushCache();
                // Driver status snapshots are sent only while the Horn setting reads exactly
                // "open".
                String reportDriverStatus = HornUtil.getReportDriverStatus();
                if (StringUtil.equalsNullSafe("open", reportDriverStatus)) {
                    reportDriverStatuses();
                }
                reportNetworkStates();
            }
        }, 0, PERIOD_MINUTES, TimeUnit.MINUTES);
    }

    @Override
    public synchronized void stop() {
        super.stop();
        // shutdownNow interrupts a running flush and cancels future runs.
        if (CommonUtils.isThreadPoolActive(reporterExecutor)) {
            reporterExecutor.shutdownNow();
        }
        // Cached events are discarded, not reported, when the reporter stops.
        PrinterModuleMDCHelper.clearMonitorCacheInfos();
    }

    /**
     * 打印添加环节
     *
     * @param jobInfo   打印任务JOB
     * @param isSuccess 是否成功
     */
    public void reportPrinterJobAdd(PrintJob jobInfo, boolean isSuccess) {
        // Cash-box jobs are not tracked by any job-stage method.
        if (PrinterModuleMDCHelper.isCashBoxJob(jobInfo.getJobId())) {
            return;
        }

        // 使用设备时间
        long timestamp = TimeUtils.nowMillis();

        // -1 is stored when the job has no type, and later stages read that value back.
        int jobType = -1;
        if (jobInfo.getType() != null) {
            jobType = jobInfo.getType().getCode();
        }

        long deltaTime = System.currentTimeMillis();
        PrinterMonitorInfo info = newPrinterInfoBuilder(jobInfo.getPuid())
                .withNextTraceId(PeripheralActionEnum.PRINTER_JOB_ADD.name())
                .withJobId(jobInfo.getJobId())
                .withJobType(jobType)
                .withAction(isSuccess ? ZERO_FLAG : ONE_FLAG)
                .withEventTime(deltaTime)
                .build();

        // The add timestamp and job type are written after this report; the schedule stage reads
        // them afterward.
        cacheOrReport(new JobMonitorCacheInfo(info));

        // 记录添加时间和任务类型，供后续环节使用
        ModuleMDCAdapter.putLong(jobInfo.getJobId(), "jobAddTimestamp", timestamp);
        ModuleMDCAdapter.putInt(jobInfo.getJobId(), "jobType", jobType);
    }

    /**
     * 统计Android设备的USB插拔事件，按打印机设备聚合
     *
     * @param driverPuid       打印机的唯一标识
     * @param currentTimeMills USB插拔事件发生的时间
     * @param action           usb动作，插拔动作
     */
    public void reportDeviceStatusChange(String driverPuid, long currentTimeMills, String action) {
        // usbMinTime starts at -1, so a device's first event reports -1 as its minimum interval.
        int frequencies = 1;
        int usbMinTime = -1;

        // The lock covers the read, interval calculation and write of this device's entry and the
        // shared lastUsbTimestamp.
        synchronized (lastUsbInfos) {
            LastMonitorInfo lastMonitorInfo = new LastMonitorInfo();
            if (lastUsbInfos.containsKey(driverPuid)) {
                LastMonitorInfo monitorInfo = lastUsbInfos.get(driverPuid);
                // The cast to int narrows the interval returned by calcUsbMinTime.
                usbMinTime = (int) calcUsbMinTime(monitorInfo, usbActionDesc(action), currentTimeMills);

                frequencies = monitorInfo.getFrequencies() + 1;
                lastMonitorInfo.setFrequencies(frequencies);
            } else {
                lastMonitorInfo.setFrequencies(1);
            }
            // Updated after the interval is computed, so calcUsbMinTime compares against the
            // previous event, not this one.
            lastUsbTimestamp = currentTimeMills;

            lastMonitorInfo.setUsbMinTime(usbMinTime);
            lastMonitorInfo.setStatusInfo(usbActionDesc(action));
            lastMonitorInfo.setTime(currentTimeMills);

            lastUsbInfos.put(driverPuid, lastMonitorInfo);
        }

        // Example message after two events: count 2, minimum 300 ms, final state the description
        // of this action.
        String messageFormat = "最后上报时间{0}，在近5分钟Android USB插拔{1}次，最小插拔耗时{2}ms，上报的最终状态为:{3}";
        String message = MessageFormat.format(messageFormat,
                formatTime(currentTimeMills),
                frequencies,
                usbMinTime,
                usbActionDesc(action));

        PrinterMonitorInfo monitorInfo = newPrinterInfoBuilder(driverPuid)
                .withNextTraceId(PeripheralActionEnum.PRINTER_DEVICE_STATUS_CHANGE.name())
                .withPuid(driverPuid)
                .withEventTime(currentTimeMills)
                .withErrMsg(message)
                .withActionTimes(frequencies)
                .withUsbMinTime(usbMinTime)
                .build();

        // A driver cache entry lets later plug events for the same device replace this one until
        // the periodic flush.
        cacheOrReport(new DriverMonitorCacheInfo(monitorInfo));
    }

    /**
     * 打印机自动检查IP是否改变
     *
     * @param puid    设备的的唯一标识
     * @param success 是否检测成功
     */
    public void reportDetectIpChanged(String puid, boolean success) {
        long timestamp = System.currentTimeMillis();
        // Reported directly; action 0 marks a successful check and 1 a failed one.
        reportInfo(newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.DETECT_IP_CHANGED.name())
                .withAction(success ? 0 : 1)
                .withEventTime(timestamp)
                .build());
    }

    /**
     * 打印机自动检查 IP 是否冲突
     *
     * @param puid    设备的的唯一标识
     * @param success 是否检测成功
     */
    public void reportDetectIpConflict(String puid, boolean success) {
        long timestamp = System.currentTimeMillis();
        // Reported directly; action 0 marks a successful check and 1 a failed one.
        reportInfo(newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.DETECT_IP_CONFLICT.name())
                .withAction(success ? 0 : 1)
                .withEventTime(timestamp)
                .build());
    }

    /**
     * 监控打印机设备连接操作
     *
     * @param vendorId  设备标识
     * @param connected 是否连接成功，true连接成功，false 失败
     */
    public void reportDeviceConnect(String vendorId, boolean connected) {
        // vendorId is used as the MDC key for the device fields, and the result goes through the
        // cache so repeated connects can be merged.
        PrinterMonitorInfo monitorInfo = newPrinterInfoBuilder(vendorId)
                .withAction(connected ? 0 : 1)
                .withNextTraceId(PeripheralActionEnum.PRINTER_DEVICE_CONNECT.name())
                .withEventTime(System.currentTimeMillis())
                .build();
        cacheOrReport(new DriverMonitorCacheInfo(monitorInfo));
    }

    /**
     * 通过打印机打开钱箱时，上报数据
     *
     * @param printerPuid 触发钱箱操作的打印机的Puid
     * @param jobId       本次JOB的ID
     */
    public void reportMoneyboxOpenByPrinter(String printerPuid, String jobId) {
        // Reported directly; the action is always 0 for this event.
        reportInfo(newPrinterInfoBuilder(printerPuid)
                .withNextTraceId(PeripheralActionEnum.MONEYBOX_OPEN_BY_PRINTER.name())
                .withJobId(jobId)
                .withEventTime(System.currentTimeMillis())
                .withAction(ZERO_FLAG)
                .build());
    }

    /**
     * 上报打印机的状态变化情况
     *
     * @param driverPuid 打印机的唯一标识
     * @param preStatus  修改之前的状态对象
     * @param newStatus  修改之后的状态对象
     */
    public void reportDriverStatusChange(String driverPuid, DriverStatus preStatus, DriverStatus newStatus) {
        // Device time for cost measurement, while event time uses System.currentTimeMillis.
        long timestamp = TimeUtils.nowMillis();
        // Null statuses are reported as INIT. Cost is the time since the previous status report
        // for this driver, or 0 for the first one.
        PrinterMonitorInfo info = newPrinterInfoBuilder(driverPuid)
                .withNextTraceId(PeripheralActionEnum.PRINTER_DEVICE_STATUS_CHANGE.name())
                .withOldState(preStatus == null ? DriverStatus.INIT.getCode() : preStatus.getCode())
                .withNewState(newStatus == null ? DriverStatus.INIT.getCode() : newStatus.getCode())
                .withDesc(newStatus == null ? DriverStatus.INIT.getStatus() : newStatus.getStatus())
                .withCostTime(calcDuration(ModuleMDCAdapter.getLong(driverPuid, "driverLastStatusTimestamp"), timestamp))
                .withEventTime(System.currentTimeMillis())
                .build();

        // Adds Windows USB error text to USB drivers' reports only.
        attachWinUsbErrors(info);

        ModuleMDCAdapter.putLong(driverPuid, "driverLastStatusTimestamp", timestamp);
        // Stored for reportDriverStatuses, which re-reports this state on each periodic run.
        ModuleMDCAdapter.putInt(driverPuid, "driverStatus", info.getNewState());

        // 直接上报，不做缓存
        reportInfo(info);
    }

    /**
     * 打印反馈环节
     *
     * @param puid      设备唯一标识符
     * @param jobId     打印任务JOB的id
     * @param isSuccess 是否成功
     */
    public void reportPrinterJobFeedback(String puid, String jobId, boolean isSuccess) {
        // Cash-box jobs are not tracked by any job-stage method.
        if (PrinterModuleMDCHelper.isCashBoxJob(jobId)) {
            return;
        }

        // 使用设备时间
        long timestamp = TimeUtils.nowMillis();

        int jobType = ModuleMDCAdapter.getInt(jobId, "jobType");
        long deltaTime = System.currentTimeMillis();
        // Cost runs from the transfer stage's jobTransmitTimestamp; this stage stores no timestamp
        // of its own.
        PrinterMonitorInfo info = newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.PRINTER_JOB_FEEDBACK.name())
                .withJobId(jobId)
                .withJobType(jobType)
                .withAction(isSuccess ? ZERO_FLAG : ONE_FLAG)
                .withEventTime(deltaTime)
                .withCostTime(calcDuration(ModuleMDCAdapter.getLong(jobId, "jobTransmitTimestamp"), timestamp))
                .build();
        cacheOrReport(new JobMonitorCacheInfo(info));
    }

    /**
     * 某个打印任务JOB执行完毕
     *
     * @param puid      设备的唯一标识符
     * @param jobId     JOB任务ID
     * @param jobStatus 打印Job的状态
     */
    public void reportPrinterJobFinish(String puid, String jobId, JobStatus jobStatus) {
        // Cash-box jobs are not tracked by any job-stage method.
        if (PrinterModuleMDCHelper.isCashBoxJob(jobId)) {
            return;
        }

        int jobType = ModuleMDCAdapter.getInt(jobId, "jobType");

        String errorMessage = "";
        // The exception message is read under the puid, not the job id, and removed so it is not
        // attached to a later job.
        if (jobStatus == JobStatus.TIMEOUT || jobStatus == JobStatus.FAULT) {
            // 取出并清除异常信息
            errorMessage = ModuleMDCAdapter.get(puid, "jobExceptionMessage");
            ModuleMDCAdapter.remove(puid, "jobExceptionMessage");
        }

        // Action is 0 only for DONE; a null status is reported with the JOB_NOT_EXISTS code.
        PrinterMonitorInfo info = newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.PRINTER_JOB_FINISH.name())
                .withAction(CommonUtils.isEqualNullSafe(jobStatus, JobStatus.DONE) ? ZERO_FLAG : ONE_FLAG)
                .withJobId(jobId)
                .withJobType(jobType)
                .withEventTime(System.currentTimeMillis())
                .withJobStatus(jobStatus == null ? JobStatus.JOB_NOT_EXISTS.getCode() : jobStatus.getCode())
                .withErrMsg(errorMessage)
                .build();

        // The accumulator is removed only after the report, since later stages of this job no
        // longer need it.
        cacheOrReport(new JobMonitorCacheInfo(info));

        // 耗时统计数据回收
        TimeCalcUtil.removeAccumulator(jobId);
    }

    /**
     * 打印机IP变更相关事件跟踪
     *
     * @param puid    设备唯一标识符
     * @param success 是否修改IP成功
     * @param info    IP变更信息
     */
    public void reportIpChangedTrack(String puid, boolean success, String info) {
        long timestamp = System.currentTimeMillis();
        // Reported directly; action is 0 when the IP change succeeded and 1 otherwise.
        reportInfo(newPrinterInfoBuilder(puid)
                .withNextTraceId(PeripheralActionEnum.IP_CHANGED_TRACK.name())
                .withDesc(info)
                .withAction(success ? ZERO_FLAG : ONE_FLAG)
                .withEventTime(timestamp)
                .build());
    }

    /**
     * Null guard used by every direct report path and by flushCache.
     */
    private void reportInfo(PeripheralInfo info) {
        if(info == null){
            return;
        }
        report(info);
    }

    /**
     * Returns 0 when the start time was never stored or is not positive. Example: start 5000 and
     * end 5800 give 800; start 0 gives 0.
     */
    private long calcDuration(long sTime, long eTime) {
        if (sTime <= 0)
            return 0l;
        return eTime - sTime;
    }

    /**
     * replaceFirst treats the marker as a regular expression; its characters are literals there,
     * so only the first occurrence is removed.
     */
    private String stripNativeMessage(String errorMessage) {
        if (errorMessage == null) return "";
        return errorMessage.replaceFirst("=====Native_Message====", "");
    }

    /**
     * Accepts only the two descriptions produced by usbActionDesc.
     */
    private boolean isPlugAction(String actionName) {
        return StringUtil.equalsNullSafe("插入", actionName) || StringUtil.equalsNullSafe("拔出", actionName);
    }

    /**
     * Buffers a state for the puid; reportNetworkStates takes the buffer on each periodic run.
     */
    public void addNetworkState(String puid, NetworkState networkState) {
        EnvironmentInfoCache.addNetworkState(puid, networkState);
    }
}
