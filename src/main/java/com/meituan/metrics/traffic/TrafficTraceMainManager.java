/*
 * Watches the device's cumulative daily traffic and, as that total crosses configured byte
 * thresholds, starts collecting a shared set of traffic traces, reports them at P1 and P0 levels,
 * and tracks how much traffic the current cold start has used. init must run first: it loads
 * persisted thresholds and dates, fills the trace map, reports or deletes trace data left from
 * earlier dates, and only then registers for traffic and config callbacks. Each traffic callback
 * goes through handleTracePipeline and then updateTrafficRecord, which writes per-cold-start rx/tx
 * to storage for the next start to read. Per-day flags are persisted through TrafficTraceUtil, so
 * a restart on the same day does not repeat a report.
 */
package com.meituan.metrics.traffic;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.CatchException;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.config.MetricXConfigBean;
import com.meituan.android.common.metricx.config.MetricXConfigManager;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.net.report.MetricsReportManager;
import com.meituan.metrics.traffic.trace.BusinessSummaryTrafficTrace;
import com.meituan.metrics.traffic.trace.MTLiveSummaryTrafficTrace;
import com.meituan.metrics.traffic.trace.NativeHostDetailTrafficTrace;
import com.meituan.metrics.traffic.trace.PageStackTrace;
import com.meituan.metrics.traffic.trace.PageTrafficTrace;
import com.meituan.metrics.traffic.trace.SysSummaryTrafficTrace;
import com.meituan.metrics.traffic.trace.URIDetailTrafficTrace;
import com.meituan.metrics.util.BasicTrafficUnit;
import com.meituan.metrics.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Eagerly created singleton; it receives system traffic, config and background callbacks only
 * after init has registered it.
 */
public class TrafficTraceMainManager implements TrafficSysManager.ISysTrafficListener,
        MetricXConfigManager.ConfigChangedListener, AppBus.OnBackgroundListener {

    // 上一次监听到的当日总流量、下行、上行流量大小
    private long lastTotal = 0;
    /**
     * Zero means no sample has been seen in this process yet, and updateTrafficRecord then counts
     * a zero delta instead of subtracting from zero.
     */
    private long lastRx = 0;
    private long lastTx = 0;

    // 本次冷启动消耗的下行、上行总流量大小
    private long totalRx = 0, totalTx = 0;

    /**
     * Keys in the "new_metrics_trace_config" storage, which lets thresholds and cold-start totals
     * survive into the next process.
     */
    private static final String collectThresholdKey = "collect_threshold";
    private static final String lastColdStartRxKey = "last_cold_start_rx";
    private static final String lastColdStartTxKey = "last_cold_start_tx";
    private static final String lastColdStartDateKey = "last_cold_start_date";
    private static final String over1GAlarmThresholdKey = "over_1G_alarm_threshold";

    /**
     * Byte thresholds where any negative value disables the check, since every comparison also
     * requires the value to be >= 0; P1 and P0 stay -1 until onConfigChanged sets them.
     */
    private static volatile long COLLECT_THRESHOLD = -1;
    private static volatile long P1_ALARM_THRESHOLD = -1;
    private static volatile long P0_ALARM_THRESHOLD = -1;
    private static volatile long OVER_1G_ALARM_THRESHOLD = -1;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes; a single traffic delta above this while collecting forces
     * an immediate save.
     */
    private static volatile long OVER_1G_INCREASE_THRESHOLD = 10 * 1024 * 1024;
    /**
     * Trace name to trace, read and written from traffic callbacks, the save task and reports, so
     * a concurrent map is used.
     */
    private static final ConcurrentHashMap<String, TrafficTrace> traces = new ConcurrentHashMap<>();

    /**
     * Each flag makes its step fire at most once; updateTrafficRecord resets the reported flags
     * when the day rolls over.
     */
    private static volatile boolean collectStarted = false;
    private static volatile boolean p1Reported = false;
    private static volatile boolean p0Reported = false;

    /**
     * Traces are saved every 30 s, with the first save 10 s after collection starts.
     */
    private static final long saveIntervalMs = 30 * 1000;
    private static final long saveInitialDelayMs = 10 * 1000;
    private static final String logTag = "TrafficTraceMainManager";
    /**
     * Shared reporter for exceptions raised while building or sending a trace report.
     */
    private static final CatchException catchException = new CatchException(logTag, 1, 5 * 60 * 1000L);
    private static final TrafficTraceMainManager instance = new TrafficTraceMainManager();
    /**
     * Set only at the end of the full init path; the early return in init leaves it false, so
     * traffic and background callbacks do nothing.
     */
    private static volatile boolean initialized = false;
    private CIPStorageCenter storage;
    /**
     * Holds the previous cold start's date until reportOver1GTrace replaces it with today's.
     */
    private String lastColdStartDate;

    private TrafficTraceMainManager() {
    }

    public void init() {
        storage = CIPStorageCenter.instance(Metrics.getInstance().getContext(), "new_metrics_trace_config", 2);
        String currentDate = TimeUtil.currentSysDate();
        // When P0 was already reported today and the over-1G feature is off, nothing is left to
        // report today, so init returns before registering any listener.
        p0Reported = TrafficTraceUtil.hasTraceFlag("P0", currentDate);
        if (p0Reported && getOver1GAlarmThreshold() < 0) {
            Logan.w(logTag + " init 超过1G上报开关未开，且今天已经P0告警完了，直接返回", 3);
            Logger.getLogger().debug(logTag, "init 超过1G上报开关未开，且今天已经P0告警完了，直接返回");
            return;
        }
        // Read before reportOver1GTrace, which uses it as the start of the date range and then
        // overwrites it.
        lastColdStartDate = getLastColdStartDate();
        p1Reported = TrafficTraceUtil.hasTraceFlag("P1", currentDate);
        // Defaults to 200 * 1024 * 1024 = 209715200 bytes until a config value has been stored.
        COLLECT_THRESHOLD = storage.getLong(collectThresholdKey, 200 * 1024 * 1024L);
        // The trace map must be filled before reportOver1GTrace, which reports from it and may
        // clear it.
        initTraces();
        reportOver1GTrace(currentDate);
        initialized = true;
        // Registration comes last so the first callbacks see thresholds, traces and dates already
        // loaded.
        TrafficListenerProxy.getInstance().addSysTrafficListener(this);
        MetricXConfigManager.getInstance().register(this);
    }

    /**
     * Refills the trace map if an earlier clear emptied it, restores persisted trace data into it,
     * schedules the repeating save and registers for background events so going to background also
     * saves.
     */
    private void startSaveTrace(String triggerReason) {
        if (traces.isEmpty()) {
            initTraces();
        }
        TrafficTraceUtil.restoreTraces(traces, true);
        MetricsTrafficManager.executor.scheduleRepeating(saveTask, saveInitialDelayMs, saveIntervalMs, triggerReason);
        AppBus.getInstance().registerBackgroundListener(this, false);
    }

    /**
     * The three gates are independent, so one callback can pass several. Example with config
     * values collect 200 MB and P1 500 MB: a first callback showing 600 MB starts collection,
     * saves, and reports P1 in the same call.
     */
    private void handleTracePipeline(long current_rx, long current_tx) {
        long total = current_rx + current_tx;
        Logger.getLogger().debug(logTag, "handleTracePipeline 变化感知，当日总流量大小:", total);

        String currentDate = TimeUtil.currentSysDate();
        if (total > COLLECT_THRESHOLD && COLLECT_THRESHOLD >= 0 && !collectStarted) {
            Logan.w(logTag + " handleTracePipeline 当日流量消耗超过阈值" + (COLLECT_THRESHOLD / 1024 / 1024) + "MB，开始抓trace", 3);
            Logger.getLogger().debug(logTag, "handleTracePipeline 当日流量消耗超过阈值", (COLLECT_THRESHOLD / 1024 / 1024), "MB，开始抓trace");
            // The persisted Collect flag lets a later process on the same date resume collecting
            // from onConfigChanged, and tells reportOver1GTrace which dates have data.
            TrafficTraceUtil.markTraceFlag("Collect", currentDate);
            startSaveTrace("triggerSaveTraceOnMainWhenStartCollect");
            collectStarted = true;
        }
        if (total > P1_ALARM_THRESHOLD && P1_ALARM_THRESHOLD >= 0 && !p1Reported) {
            Logan.w(logTag + " handleTracePipeline 当日P1上报，超过阈值" + (P1_ALARM_THRESHOLD / 1024 / 1024) + "MB", 3);
            Logger.getLogger().debug(logTag, "handleTracePipeline 当日P1上报，超过阈值", (P1_ALARM_THRESHOLD / 1024 / 1024), "MB");
            p1Reported = true;
            // Traces are saved before reportTrace reads them for the report.
            TrafficTraceUtil.saveTraces(traces);
            reportTrace("P1", currentDate, current_rx, current_tx);
        }
        if (total > P0_ALARM_THRESHOLD && P0_ALARM_THRESHOLD >= 0 && !p0Reported) {
            Logan.w(logTag + " handleTracePipeline 当日P0上报，超过阈值" + (P0_ALARM_THRESHOLD / 1024 / 1024) + "MB", 3);
            Logger.getLogger().debug(logTag, "handleTracePipeline 当日P0上报，超过阈值", (P0_ALARM_THRESHOLD / 1024 / 1024), "MB");
            p0Reported = true;
            TrafficTraceUtil.saveTraces(traces);
            reportTrace("P0", currentDate, current_rx, current_tx);
            // 超过1G上报关闭时，P0上报后不再需要继续抓trace
            if (getOver1GAlarmThreshold() < 0) {
                TrafficTraceUtil.clearTraces(traces, TimeUtil.currentSysDate(), true);
                TrafficListenerProxy.getInstance().removeSysTrafficListener(this);
                AppBus.getInstance().unregisterBackgroundListener(this);
                MetricsTrafficManager.executor.cancel(saveTask);
            }
        }
        // Runs on every callback, whether or not a gate passed, so the cold-start totals stay
        // current.
        updateTrafficRecord(currentDate, current_rx, current_tx);
    }

    // 上次冷启消耗流量超过阈值时上报各日期的trace，并按日期清理已保存的数据
    private void reportOver1GTrace(String currentDate) {
        // Negative disables the feature; the default from storage is 1 GB.
        long alarmThreshold = getOver1GAlarmThreshold();
        List<String> dates = TimeUtil.getDatesBetween(lastColdStartDate, currentDate);
        if (alarmThreshold < 0) {
            Logan.w(logTag + " reportOver1GTrace alarmThreshold配置小于0关闭该功能", 3);
            Logger.getLogger().debug(logTag, "reportOver1GTrace alarmThreshold配置小于0关闭该功能");
            // Feature off: deletes stored data for each earlier date that collected traces, and
            // keeps today's data for today's P1/P0 flow.
            for (String date : dates) {
                if (!date.equals(currentDate) && TrafficTraceUtil.hasTraceFlag("Collect", date)) {
                    Logan.w(logTag + " reportOver1GTrace 功能关闭，兜底清除非当日的所有数据库，清理日期:" + date, 3);
                    Logger.getLogger().debug(logTag, "reportOver1GTrace 功能关闭，兜底清除非当日的所有数据库，清理日期:", date);
                    persistTraces(date);
                }
            }
            lastColdStartDate = currentDate;
            storage.setString(lastColdStartDateKey, currentDate);
            return;
        }
        // Totals of the previous cold start, written by updateTrafficRecord in that process.
        long last_cold_start_rx = storage.getLong(lastColdStartRxKey, 0);
        long last_cold_start_tx = storage.getLong(lastColdStartTxKey, 0);
        long last_cold_start_total = last_cold_start_rx + last_cold_start_tx;
        // An empty list is only logged; the loops below then do nothing and the stored date still
        // advances to today.
        if (dates.isEmpty()) {
            Logan.w(logTag + " reportOver1GTrace 获取日期列表为空，不做任何处理，上次冷启日期:" + lastColdStartDate, 3);
            Logger.getLogger().debug(logTag, "reportOver1GTrace 获取日期列表为空，不做任何处理，上次冷启日期:", lastColdStartDate);
        }
        // Example: with the default 1073741824-byte threshold, a previous cold start of 900 MB rx
        // and 200 MB tx totals 1100 MB and is reported as "Total" for each date that collected
        // traces.
        if (last_cold_start_total > alarmThreshold) {
            for (String date : dates) {
                if (TrafficTraceUtil.hasTraceFlag("Collect", date)) {
                    reportTrace("Total", date, last_cold_start_rx, last_cold_start_tx);
                    if (date.equals(currentDate)) {
                        Logan.w(logTag + " reportOver1GTrace 上次冷启消耗流量" + (last_cold_start_total / 1024 / 1024) + "MB，超过" + (alarmThreshold / 1024 / 1024) + "MB，上报完清空当日trace，清空日期:" + date, 3);
                        Logger.getLogger().debug(logTag, "reportOver1GTrace 上次冷启消耗流量", (last_cold_start_total / 1024 / 1024), "MB，超过", (alarmThreshold / 1024 / 1024), "MB，上报完清空当日trace，清空日期:", date);
                        // Today's traces are cleared and the map refilled so collection for today
                        // starts fresh; earlier dates only need their stored data deleted.
                        TrafficTraceUtil.clearTraces(traces, date, true);
                        initTraces();
                    } else {
                        Logan.w(logTag + " reportOver1GTrace 上次冷启消耗流量" + (last_cold_start_total / 1024 / 1024) + "MB，超过" + (alarmThreshold / 1024 / 1024) + "MB，上报完清空所有数据库，清空日期:" + date, 3);
                        Logger.getLogger().debug(logTag, "reportOver1GTrace 上次冷启消耗流量", (last_cold_start_total / 1024 / 1024), "MB，超过", (alarmThreshold / 1024 / 1024), "MB，上报完清空所有数据库，清空日期:", date);
                        persistTraces(date);
                    }
                } else {
                    Logan.w(logTag + " reportOver1GTrace 该日期未开启过抓trace，无需上报:" + date, 3);
                }
            }
        } else {
            // Under the threshold and P0 already reported today: nothing is reported, and today's
            // traces are no longer needed.
            if (p0Reported) {
                for (String date : dates) {
                    if (date.equals(currentDate)) {
                        Logan.w(logTag + " reportOver1GTrace 当日P0已上报，上次冷启消耗流量" + (last_cold_start_total / 1024 / 1024) + "MB，未超过" + (alarmThreshold / 1024 / 1024) + "MB，不上报并清空当日trace，日期:" + date, 3);
                        Logger.getLogger().debug(logTag, "reportOver1GTrace 当日P0已上报，上次冷启消耗流量:", (last_cold_start_total / 1024 / 1024), "MB，未超过", (alarmThreshold / 1024 / 1024), "MB，不上报并清空trace，日期:", date);
                        TrafficTraceUtil.clearTraces(traces, date, true);
                        initTraces();
                    } else {
                        Logan.w(logTag + " reportOver1GTrace 当日P0已上报，上次冷启消耗流量" + (last_cold_start_total / 1024 / 1024) + "MB，未超过" + (alarmThreshold / 1024 / 1024) + "MB，不上报并清空所有数据库，日期:" + date, 3);
                        Logger.getLogger().debug(logTag, "reportOver1GTrace 当日P0已上报，上次冷启消耗流量:", (last_cold_start_total / 1024 / 1024), "MB，未超过", (alarmThreshold / 1024 / 1024), "MB，不上报并清空所有数据库，日期:", date);
                        persistTraces(date);
                    }
                }
            } else {
                // P0 not yet reported today: today's traces are kept for a possible P0 report,
                // while earlier dates' data is deleted.
                for (String date : dates) {
                    if (date.equals(currentDate)) {
                        Logan.w(logTag + " reportOver1GTrace 当日P0未上报，上次冷启消耗流量" + (last_cold_start_total / 1024 / 1024) + "MB，未超过" + (alarmThreshold / 1024 / 1024) + "MB，不上报且不清空当日trace，日期:" + date, 3);
                        Logger.getLogger().debug(logTag, "reportOver1GTrace 当日P0未上报，上次冷启消耗流量:", (last_cold_start_total / 1024 / 1024), "MB，未超过", (alarmThreshold / 1024 / 1024), "MB，不上报且不清空当日trace，日期:", date);
                    } else {
                        Logan.w(logTag + " reportOver1GTrace 当日P0未上报，上次冷启消耗流量" + (last_cold_start_total / 1024 / 1024) + "MB，未超过" + (alarmThreshold / 1024 / 1024) + "MB，不上报并清空所有数据库，日期:" + date, 3);
                        Logger.getLogger().debug(logTag, "reportOver1GTrace 当日P0未上报，上次冷启消耗流量:", (last_cold_start_total / 1024 / 1024), "MB，未超过", (alarmThreshold / 1024 / 1024), "MB，不上报并清空所有数据库，日期:", date);
                        persistTraces(date);
                    }
                }
            }
        }
        // Moves the stored date to today, so the next cold start's date range begins here.
        lastColdStartDate = currentDate;
        storage.setString(lastColdStartDateKey, currentDate);
    }

    /**
     * Returns the in-memory date first, otherwise the stored one, or "" if none was stored;
     * storage is opened lazily because this may run before init.
     */
    public String getLastColdStartDate() {
        if (!TextUtils.isEmpty(lastColdStartDate)) {
            return lastColdStartDate;
        }
        if (storage == null) {
            storage = CIPStorageCenter.instance(Metrics.getInstance().getContext(), "new_metrics_trace_config", 2);
        }
        return storage.getString(lastColdStartDateKey, "");
    }

    /**
     * Does nothing when the map already has entries, so traces are only re-created after a clear
     * has emptied it.
     */
    private void initTraces() {
        if (!traces.isEmpty()) {
            return;
        }
        traces.put("sysSummary", new SysSummaryTrafficTrace());
        traces.put("pageDetail", new PageTrafficTrace());
        traces.put("URIDetail", new URIDetailTrafficTrace());
        traces.put("nativeHostDetail", new NativeHostDetailTrafficTrace());
        traces.put("sharkSummary", new BusinessSummaryTrafficTrace("shark", true));
        traces.put("daxiangSummary", new BusinessSummaryTrafficTrace("IMSocket", true));
        traces.put("mtliveSummary", new MTLiveSummaryTrafficTrace());
        traces.put("pikeSummary", new BusinessSummaryTrafficTrace("pike", true));
        traces.put("cronetSummary", new BusinessSummaryTrafficTrace("cronetMetrics", true));
        traces.put("downloadManager", new BusinessSummaryTrafficTrace("downloadManager", true));
        traces.put("novel", new BusinessSummaryTrafficTrace("novel", false));
        traces.put("vod", new BusinessSummaryTrafficTrace("vod", false));
        traces.put("pageStack", new PageStackTrace());
        // The trace owned by MetricsTrafficManager is added under its own tag.
        TrafficTrace trace = MetricsTrafficManager.getInstance().getTrace();
        traces.put(trace.getTag(), trace);
    }

    // 处理当日消耗流量总量变化的逻辑，保存本次冷启动消耗的流量到存储中
    private void updateTrafficRecord(String date, long current_rx, long current_tx) {
        // The incoming values are cumulative for the day, so a total below lastTotal is read as
        // the counters restarting on a new day.
        long delta_rx, delta_tx;
        long current_total = current_rx + current_tx;
        if (current_total < lastTotal) {
            // A drop while still on the cold start's date is not treated as a rollover; the sample
            // is skipped and the last values stay unchanged.
            if (date.equals(lastColdStartDate)) {
                Logan.w(logTag + " updateTrafficRecord 当日total小于lastTotal，但当前日期和本次冷启动日期相等，当日total:" + current_total + "，lastTotal:" + lastTotal + "，本次冷启时间为:" + lastColdStartDate, 3);
                Logger.getLogger().debug(logTag, "updateTrafficRecord 当日total小于lastTotal，但当前日期和本次冷启动日期相等，当日total:", current_total, "，lastTotal:", lastTotal, "，本次冷启时间为:", lastColdStartDate);
                return;
            }
            Logan.w(logTag + " updateTrafficRecord 本次冷启已跨天，跨天前消耗总流量为" + (lastTotal / 1024 / 1024) + "MB，本次冷启时间为:" + lastColdStartDate, 3);
            Logger.getLogger().debug(logTag, "updateTrafficRecord 本次冷启已跨天，跨天前消耗总流量为", (lastTotal / 1024 / 1024), "MB，本次冷启时间为:", lastColdStartDate);
            // Carries collection onto the new date so the next cold start's reportOver1GTrace
            // covers it.
            if (collectStarted && !TrafficTraceUtil.hasTraceFlag("Collect", date)) {
                TrafficTraceUtil.markTraceFlag("Collect", date);
            }
            // Reported flags are cleared unless the new date already has them, letting P1 and P0
            // fire again on the new day.
            if (p1Reported && !TrafficTraceUtil.hasTraceFlag("P1", date)) {
                p1Reported = false;
            }
            if (p0Reported && !TrafficTraceUtil.hasTraceFlag("P0", date)) {
                p0Reported = false;
            }
            // After a rollover the counters restarted from zero, so the whole new value is new
            // traffic.
            delta_rx = current_rx;
            delta_tx = current_tx;
        } else {
            // Example: lastRx 50 MB and current_rx 58 MB give an 8 MB delta; the first sample,
            // with lastRx 0, adds nothing.
            delta_rx = lastRx != 0 ? current_rx - lastRx : 0;
            delta_tx = lastTx != 0 ? current_tx - lastTx : 0;
        }
        lastTotal = current_total;
        lastRx = current_rx;
        lastTx = current_tx;

        totalRx += delta_rx;
        totalTx += delta_tx;
        // Written on every sample so the next process can read this cold start's totals even if
        // this one ends abruptly.
        storage.setLong(lastColdStartRxKey, totalRx);
        storage.setLong(lastColdStartTxKey, totalTx);

        long deltaTotal = delta_rx + delta_tx;
        // Example: a 12 MB delta exceeds the 10 MB default, so traces are saved now instead of
        // waiting for the next scheduled save.
        if (collectStarted && OVER_1G_INCREASE_THRESHOLD >= 0 && deltaTotal > OVER_1G_INCREASE_THRESHOLD) {
            Logan.w(logTag + " updateTrafficRecord 30s内增长" + (deltaTotal / 1024 / 1024) + "MB，超过阈值" + (OVER_1G_INCREASE_THRESHOLD / 1024 / 1024) + "MB，持久化一次，本次冷启消耗总流量大小:" + ((totalRx + totalTx) / 1024 / 1024) + "MB，当日消耗总流量大小:" + (current_total / 1024 / 1024) + "MB，本次冷启时间为:" + lastColdStartDate, 3);
            Logger.getLogger().debug(logTag, "updateTrafficRecord 30s内增长", (deltaTotal / 1024 / 1024), "MB，超过阈值", (OVER_1G_INCREASE_THRESHOLD / 1024 / 1024), "MB，持久化一次，本次冷启消耗总流量大小:", ((totalRx + totalTx) / 1024 / 1024), "MB，当日消耗总流量大小:", (current_total / 1024 / 1024), "MB，本次冷启时间为:", lastColdStartDate);
            TrafficTraceUtil.saveTraces(traces);
        }
    }

    /**
     * One shared instance, so the same object can be scheduled, run on background and later
     * cancelled.
     */
    private final Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            TrafficTraceUtil.saveTraces(traces);
            Logger.getLogger().info(logTag, "saveTraceTask 保存一次trace");
        }
    };

    /**
     * Samples are ignored until init has completed.
     */
    @Override
    public void onSysTrafficChanged(BasicTrafficUnit trafficUnit) {
        if (!initialized) {
            return;
        }
        handleTracePipeline(trafficUnit.rxBytes, trafficUnit.txBytes);
    }

    /**
     * P1 and P0 are only held in memory, so in each process they stay -1 until config arrives.
     */
    @Override
    public void onConfigChanged(@NonNull MetricXConfigBean bean) {
        COLLECT_THRESHOLD = bean.traffic_collect_threshold;
        P1_ALARM_THRESHOLD = bean.traffic_p1_alarm_threshold;
        P0_ALARM_THRESHOLD = bean.traffic_p0_alarm_threshold;
        Map<String, Long> trafficOver1GConfig = bean.traffic_over_1G_config;
        // Over-1G values change only when the map has entries; a missing key becomes -1, which
        // disables that check.
        if (!trafficOver1GConfig.isEmpty()) {
            Long value1 = trafficOver1GConfig.get("alarm_threshold");
            Long value2 = trafficOver1GConfig.get("increase_threshold");
            OVER_1G_ALARM_THRESHOLD = value1 == null ? -1L : value1;
            OVER_1G_INCREASE_THRESHOLD = value2 == null ? -1L : value2;
        }
        // The collect and over-1G alarm thresholds are persisted so the next init can use them
        // before config arrives.
        storage.setLong(collectThresholdKey, COLLECT_THRESHOLD);
        storage.setLong(over1GAlarmThresholdKey, OVER_1G_ALARM_THRESHOLD);
        StringBuilder logSb = new StringBuilder();
        logSb.append(" onConfigChanged ");
        logSb.append("COLLECT_THRESHOLD:").append(COLLECT_THRESHOLD);
        logSb.append("，P1_ALARM_THRESHOLD:").append(P1_ALARM_THRESHOLD);
        logSb.append("，P0_ALARM_THRESHOLD:").append(P0_ALARM_THRESHOLD);
        logSb.append("，OVER_1G_ALARM_THRESHOLD:").append(OVER_1G_ALARM_THRESHOLD);
        logSb.append("，OVER_1G_INCREASE_THRESHOLD:").append(OVER_1G_INCREASE_THRESHOLD);
        Logger.getLogger().debug(logTag, logSb);
        Logan.w(logTag + logSb, 3);
        // When today is already flagged Collect, collection resumes without waiting for a new
        // threshold crossing; the task checks collectStarted again because a traffic callback may
        // have started collection in the meantime.
        if (TrafficTraceUtil.hasTraceFlag("Collect", TimeUtil.currentSysDate()) && COLLECT_THRESHOLD >= 0 && !collectStarted) {
            MetricsTrafficManager.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!collectStarted) {
                        Logan.w(logTag + " onConfigChanged 当日流量消耗超过阈值" + (COLLECT_THRESHOLD / 1024 / 1024) + "MB，开始抓trace", 3);
                        Logger.getLogger().debug(logTag, "onConfigChanged 当日流量消耗超过阈值", (COLLECT_THRESHOLD / 1024 / 1024), "MB，开始抓trace");
                        startSaveTrace("triggerSaveTraceOnMainWhenConfigChanged");
                        collectStarted = true;
                    }
                }
            }, "activateTraceOnMainWhenConfigChanged");
        }
    }

    /**
     * Runs the save once on the executor when the app goes to background.
     */
    @Override
    public void onBackground() {
        if (!initialized) {
            return;
        }
        MetricsTrafficManager.executor.execute(saveTask, "triggerSaveTraceOnMainWhenBackground");
    }

    /**
     * Default is 1024 * 1024 * 1024 = 1073741824 bytes; storage is opened lazily since this is
     * called at the start of init.
     */
    long getOver1GAlarmThreshold() {
        if (storage == null) {
            storage = CIPStorageCenter.instance(Metrics.getInstance().getContext(), "new_metrics_trace_config", 2);
        }
        return storage.getLong(over1GAlarmThresholdKey, 1024 * 1024 * 1024);
    }

    /**
     * Deletes the data kept for a date: each trace's storage for that date, that date's entries in
     * this manager's storage, and every storage named with the "metrics_trace_config_" prefix.
     */
    void persistTraces(String date) {
        for (TrafficTrace trace : traces.values()) {
            trace.clearTraceStorage(date);
        }
        Context context = Metrics.getInstance().getContext();
        TrafficCipUtilInstance cipUtilInstance = TrafficCipUtilInstance.getInstance();
        cipUtilInstance.removeByDate(storage, date);
        cipUtilInstance.deleteStorageByPrefix(context, "metrics_trace_config_");
    }

    /**
     * Sends the stored bucket map and day-begin timestamp for a date from the system traffic
     * storage, defaulting to "" and -1 when absent, under the "trafficVerification" tag.
     */
    void reportBucket(String key, String date) {
        CIPStorageCenter localCIPStorageCenter = CIPStorageCenter.instance(Metrics.getInstance().getContext(), SystemTrafficProvider.STORAGE_NAME, 2);
        TrafficCipUtilInstance cipUtilInstance = TrafficCipUtilInstance.getInstance();
        String lastBucketMap = (String) cipUtilInstance.getValue(localCIPStorageCenter, date, "systraffic_bucket", "");
        long lastTodayBeginTs = (Long) cipUtilInstance.getValue(localCIPStorageCenter, date, "systraffic_beginTs", -1L);
        HashMap<String, Object> optional = new HashMap<>();
        optional.put("lastBucketMap", lastBucketMap);
        optional.put("lastTodayBeginTs", lastTodayBeginTs);
        optional.put("metricsType", key);
        optional.put("date", date);
        Logger.getLogger().debug(logTag, "reportBucket optional:", optional);
        Babel.report(new Log.Builder("").optional(optional).lv4LocalStatus(true).reportChannel(MetricsReportManager.getInstance().getReportChannel()).tag("trafficVerification").build());
    }

    /**
     * The parameter shadows the field of the same name; the report includes both the reported date
     * and this.lastColdStartDate.
     */
    void reportTrace(String type, String lastColdStartDate, long currentRX, long currentTX) {
        JSONObject trace = new JSONObject();
        TrafficDispatcher trafficDispatcher = Metrics.getInstance().getConfig().getTrafficDispatcher();
        for (TrafficTrace nodeTrace : traces.values()) {
            // A trace that fails to produce its part is logged and left out, so the other traces
            // are still reported.
            try {
                trace.put(nodeTrace.getTag(), nodeTrace.fetchTraceForReport(lastColdStartDate, trafficDispatcher));
            } catch (Throwable throwable) {
                catchException.reportException(throwable);
                Logan.w(logTag + " reportTraceOnMainProcess fetchTraceForReport出错，trace:" + nodeTrace.getTag() + "，错误原因:" + throwable.getLocalizedMessage(), 3);
                Logger.getLogger().debug(logTag, "reportTraceOnMainProcess fetchTraceForReport出错，trace:", nodeTrace.getTag(), "，错误原因:", throwable.getLocalizedMessage());
            }
        }
        // 该日期已标记P2时按P2类型上报
        String reportType = TrafficTraceUtil.hasTraceFlag("P2", lastColdStartDate) ? "P2" : type;
        // Sum of the two values passed in, sent as both the "total" field and the log value.
        long totalTrafficKB = currentRX + currentTX;
        try {
            HashMap<String, Object> optional = new HashMap<>();
            optional.put("traceType", reportType);
            optional.put("trace", trace.toString());
            optional.put("date", lastColdStartDate);
            optional.put("upStream", currentTX);
            optional.put("downStream", currentRX);
            optional.put("total", totalTrafficKB);
            optional.put("lastColdStartDate", this.lastColdStartDate);
            optional.put("metricxSdkVersion", "12.22.408");
            Logger.getLogger().debug(logTag, "reportTraceOnMainProcess 告警类型:", type, "，总流量大小:", totalTrafficKB, "，上报optional:", optional);
            Babel.report(new Log.Builder("").optional(optional).lv4LocalStatus(true).reportChannel(MetricsReportManager.getInstance().getReportChannel()).tag("mobile.traffic.trace." + reportType).value(totalTrafficKB).build());
        } catch (Throwable throwable) {
            catchException.reportException(throwable);
            Logan.w(logTag + " reportTraceOnMainProcess babel上报出错:" + throwable.getLocalizedMessage(), 3);
            Logger.getLogger().debug(logTag, "reportTraceOnMainProcess babel上报出错:", throwable.getLocalizedMessage());
        }
        // The flag uses the requested type, not reportType, and is marked even when sending
        // failed, so this type will not be reported again for that date.
        TrafficTraceUtil.markTraceFlag(type, lastColdStartDate);

        // "Total" reports skip the bucket report; P1 and P0 send one under the same tag suffix as
        // the trace.
        if (!TextUtils.equals("Total", type)) {
            reportBucket("mobile.traffic.trace." + reportType, lastColdStartDate);
        }

        // Listeners get the requested type and the same JSON object that was sent.
        for (OnTraceReportListener listener : TrafficListenerProxy.getInstance().getTraceReportListeners()) {
            listener.onTraceReport(lastColdStartDate, type, totalTrafficKB, trace);
        }
    }

    public static TrafficTraceMainManager getInstance() {
        return instance;
    }

}
