/*
 * Measures the app's mobile data use while it is in the background. It polls system traffic
 * counters every 32 seconds, adds each delta to persisted totals, and reports once those totals
 * reach a configurable limit. init runs only in debug or when Horn sampling enables it. It
 * registers the traces, a broadcast receiver and a foreground listener, then restores stored
 * totals and summaries on a worker thread and starts the polling loop. Background ticks enable
 * per-process traces by broadcast, take a baseline snapshot and then accumulate deltas in
 * calculateBgMobileBytes; reaching the limit sends an ordered broadcast whose final receiver
 * builds the report. Returning to the foreground broadcasts a reset and clears every counter,
 * summary and stored start time.
 */
package com.meituan.metrics.traffic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.android.common.metricx.utils.ProcessUtil;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.net.report.MetricsReportManager;
import com.meituan.metrics.traffic.trace.DetailUnit;
import com.meituan.metrics.traffic.trace.bg.BgBusinessMobileTrafficTrace;
import com.meituan.metrics.traffic.trace.bg.BgTrafficTrace;
import com.meituan.metrics.traffic.trace.bg.BgURLDetailTrafficTrace;
import com.meituan.metrics.traffic.trace.bg.DetailBgTrafficTraceReceiver;
import com.meituan.metrics.util.BasicTrafficUnit;
import com.meituan.metrics.util.ProcessLock;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//系统层面的后台移动流量统计
public class TrafficBgSysManager implements AppBus.OnForegroundListener {
    /**
     * Period of the polling loop, passed to scheduleRepeating in startSystemTrafficLoop, so a tick
     * runs every 32 seconds.
     */
    private final static long LOOP_INTERVAL_MS = 32000;
    private static final String TAG = "TrafficBgSysManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile TrafficBgSysManager INSTANCE;
    /**
     * Per-source traces keyed by name, filled in init and read from the loop, the executor and
     * broadcast paths, hence a concurrent map.
     */
    private final Map<String, BgTrafficTrace> traces = new ConcurrentHashMap<>();
    //每增加10M记录一次summary
    private static final long THRESHOLD_BYTES = 10 * 1024 * 1024;
    // bg traffic summary cache,for every huge  traffic add to summary list
    private LinkedList<HashMap<String, Long>> summaryList = new LinkedList<>();
    /**
     * calculateBgMobileBytes trims the list whenever it grows past this size, so at most 20
     * summaries are kept and reported.
     */
    private final int MAX_SUMMARY_SIZE = 20;
    //  key_bg_sys_trace cache
    private static final String KEY_BG_SYS_TRACE = "key_bg_sys_trace";
    /**
     * Used by the summary serializer in both directions.
     */
    private final Gson gson = new Gson();
    /**
     * Snapshot at which the last summary was recorded; a new summary is taken once background
     * mobile bytes grow more than THRESHOLD_BYTES past it. It is null until the first delta
     * computation and again after every reset.
     */
    BasicTrafficUnit summaryBaseUnit;
    /**
     * Horn config name and keys; onHornChanged writes these keys to a storage named HORN_NAME, and
     * isHornEnabled and getBgTrafficLimit read them back.
     */
    private final static String HORN_NAME = "metrics_bg_mobile_traffic_horn";
    private final static String ENABLE_KEY = "enable_bg_mobile_traffic";
    private final static String CONFIG_KEY = "bg_mobile_traffic_config";
    private final static String RATE_KEY = "bg_mobile_traffic_rate";
    private final static String LIMIT_KEY = "bg_mobile_traffic_limit";

    /**
     * 100 MiB, i.e. 104,857,600 bytes, used when no limit has been stored.
     */
    private final static long DEFAULT_LIMIT_BYTES = 100L * 1024 * 1024;

    /**
     * Drawn once per class load from [0, 1); isHornEnabled enables tracking only when the
     * configured rate is above it, so a rate of 0.3 enables about 30% of processes and the default
     * -1 enables none.
     */
    private static final double RANDOM_SAMPLE = Math.random();

    @VisibleForTesting
    SystemTrafficProvider trafficProvider;

    /**
     * A single thread, so flushes and dispatcher attachments queued by flushAndReset and
     * updateTraces run one at a time, in order.
     */
    private final ExecutorService executor = Jarvis.newSingleThreadExecutor("bg-traffic-trace");
    /**
     * Uptime in milliseconds at which the background period began; 0 means unset.
     */
    private long bgStartTime = 0L;
    private Context context;
    /**
     * Running totals built from the deltas. They are persisted after each computation and restored
     * in init, so they survive a process restart.
     */
    private long totalBgBytes;
    private long totalTxBgBytes;
    private long totalRxBgBytes;
    /**
     * Read once in init; a Horn update stored later takes effect only at the next init.
     */
    private long bgTrafficLimit;
    @VisibleForTesting
    BasicTrafficUnit lastUnit;
    private ProcessLock processLock;
    /**
     * Set when a tick sees the app in the background; lets the loop detect the return to the
     * foreground and reset only once.
     */
    private volatile boolean inBackground;
    /**
     * True once the enable-trace broadcast has gone out for the current background period;
     * resetData clears it so the next period sends it again.
     */
    private volatile boolean traceEnabled;
    // 是否初始化完成
    private volatile boolean initialized;

    /**
     * Returns 0 when storage was never created (init gated off) or nothing is stored;
     * initBgStartTime treats 0 as no saved start.
     */
    private long readBgStartTime() {
        long result = 0;
        if (storageCenter != null) {
            result = storageCenter.getLong("bg_time", 0);

        }
        return result;
    }

    private void saveBgStartTime(long bgTime) {
        if (storageCenter != null) {
            storageCenter.setLong("bg_time", bgTime);
        }
    }

    /**
     * Removes only the persisted summary list; the start time and totals are cleared separately
     * through setStoredLong and saveBgStartTime.
     */
    private void clearStorage() {
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(Metrics.getInstance().getContext(), "metrics_bg_sys_traffic_new", 1);
        cipStorageCenter.remove(KEY_BG_SYS_TRACE);
    }

    private CIPStorageCenter storageCenter;

    /**
     * Gson serializer for the persisted summary list. Malformed JSON is logged and yields null,
     * which loadTraceFromStorage replaces with an empty list.
     */
    private final ICIPSerializer<LinkedList<HashMap<String, Long>>> serializer = new ICIPSerializer<LinkedList<HashMap<String, Long>>>() {
        @Override
        public LinkedList<HashMap<String, Long>> deserializeFromString(String value) {
            LinkedList<HashMap<String, Long>> result = null;
            try {
                result = gson.fromJson(value, new TypeToken<LinkedList<HashMap<String, Long>>>() {
                }.getType());
            } catch (Throwable e) {
                Logger.getLogger().error(TAG, "deserializeFromString error:", e);
            }
            return result;
        }

        @Override
        public String serializeAsString(LinkedList<HashMap<String, Long>> hashMaps) {
            return gson.toJson(hashMaps);
        }
    };

    /**
     * Lazy singleton with double-checked locking on the class.
     */
    public static TrafficBgSysManager getInstance() {
        if (INSTANCE == null) {
            synchronized (TrafficBgSysManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TrafficBgSysManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Yields 0 when storage is absent, so restored totals start from zero in that case.
     */
    private long getStoredLong(String key) {
        if (storageCenter != null) {
            return storageCenter.getLong(key, 0);
        }
        return 0L;

    }

    private void setStoredLong(String key, long value) {
        if (storageCenter != null) {
            storageCenter.setLong(key, value);
        }
    }

    //读取summaryList缓存
    private void loadTraceFromStorage() {
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(Metrics.getInstance().getContext(), "metrics_bg_sys_traffic_new", 1);
        try {
            summaryList = cipStorageCenter.getObject(KEY_BG_SYS_TRACE, serializer, new LinkedList<>());
            if (summaryList != null) {
                return;
            }
        } catch (Throwable throwable) {
            Logger.getLogger().debug(TAG, "initBgSysTraceFromStorage error:", throwable);
        } finally {
            if (summaryList == null) {
                summaryList = new LinkedList<>();
            }
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(COMMAND);
        DetailBgTrafficTraceReceiver receiver = new DetailBgTrafficTraceReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * Runs only as the final receiver of requestReport's ordered broadcast. It builds the trace
     * JSON, then adds top-record fields and the minutes bucket to the option map and logs
     * everything through Babel, with totalBgBytes as the value.
     */
    private void reportData() {
        JSONObject response = new JSONObject();
        HashMap<String, Object> option = new HashMap<>();

        Logan.w("TrafficBgSysManager后台时间 上报开始时间" + bgStartTime, 3);
        Logan.w("TrafficBgSysManager后台时间 上报" + " 结束时间" + SystemClock.uptimeMillis(), 3);
        //退后台至今的分钟数
        long bgMinutes = TimeUnit.MILLISECONDS.toMinutes(SystemClock.uptimeMillis() - bgStartTime);
        try {
            response.put("bgMinutes",bgMinutes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putSummaryList(response);
        putTraceData(bgStartTime, response);

        Logger.getLogger().debug(TAG, "reportData bgStartTime:", bgStartTime);
        fillTopRecord(response, option);

        option.put("bgMinutesStatus", bucketBgMinutes(bgMinutes));
        Logger.getLogger().debug(TAG, "reportData option:", option);
        Logan.w("TrafficBgSysManageroption" + option, 3);
        option.put("trace", response);

        Logger.getLogger().debug(TAG, "reportData allBgMobileTrafficTrace:", response);
        Logan.w("TrafficBgSysManager数据上报 allBgMobileTrafficTrace" + response, 3);
        Babel.log(new Log.Builder("")
                .optional(option)
                .lv4LocalStatus(true)
                .reportChannel(MetricsReportManager.getInstance().getReportChannel())
                .tag("mobile.traffic.trace.background")
                .value(totalBgBytes)
                .build()
        );
    }
    // 初始化后台开始时间
    private void initBgStartTime() {
        // Reuses the stored start when it is nonzero and earlier than now, which covers a process
        // that restarted while still in the background. A stored 0, or a stored value above the
        // current uptime (uptime restarts on reboot), takes now instead. When the stored value
        // exactly equals now, bgStartTime is left as it was.
        long bgCurrentTime = SystemClock.uptimeMillis();
        long interTime = readBgStartTime();
        if (bgCurrentTime >= interTime && interTime != 0) {
            if (interTime < bgCurrentTime) {
                bgStartTime = interTime;
                Logan.w("TrafficBgSysManager为进程重启，马上入后台的情况" + interTime, 3);

            }
        } else {
            bgStartTime = bgCurrentTime;
            Logan.w("TrafficBgSysManager首次安装或者清除存储或者切前台" + bgCurrentTime, 3);

        }
        // Persisted so a restarted process can resume the same background period.
        saveBgStartTime(bgStartTime);
    }
    //重置数据
    private synchronized void resetData() {
        if (initialized) {
            Logger.getLogger().debug(TAG, "resetData isEnableTrace:", traceEnabled);

            Logan.w("TrafficBgSysManager数据重置" + traceEnabled, 3);

            if (traceEnabled) {
                traceEnabled = false;
            }
            lastUnit = null;
            totalBgBytes = 0;
            totalTxBgBytes = 0;
            totalRxBgBytes = 0;
            setStoredLong("metrics_bg_sys_traffic_new", 0);
            setStoredLong("metrics_bg_sys_traffic_tx_new", 0);
            setStoredLong("metrics_bg_sys_traffic_rx_new", 0);
            summaryList.clear();
            clearStorage();
            bgStartTime = 0;
            saveBgStartTime(0);
            summaryBaseUnit = null;

        }
    }
    // 写入 summaryList 字段
    private void putSummaryList(JSONObject jsonObject) {
        JSONArray summaryJsonArray = new JSONArray(summaryList);
        for (int i = 0; i < summaryJsonArray.length(); i++) {
            try {
                JSONObject summaryObject = summaryJsonArray.getJSONObject(i);
                long ts = summaryObject.getLong("ts");
                summaryObject.put("ts", TimeUtil.formatDateTime(ts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("bgSysSummaryList", summaryJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 广播通知各进程的后台 trace
    private void sendTraceBroadcast(String type) {
        try {
            Intent intent = new Intent();
            intent.putExtra(BROADCAST_TYPE, type);
            intent.setAction(COMMAND);
            context.sendBroadcast(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 汇总各 trace 的记录，按 trace 的 tag 写入
     */
    private void putTraceData(long bgStartTime, JSONObject allBgMobileTrafficTrace) {
        TrafficDispatcher trafficDispatcher = Metrics.getInstance().getConfig().getTrafficDispatcher();
        for (BgTrafficTrace trafficTrace : traces.values()
        ) {
            try {
                // 记录可能为 null
                Object jsonObject = trafficTrace.createRecord(bgStartTime, trafficDispatcher);
                if (jsonObject != null) {
                    allBgMobileTrafficTrace.put(trafficTrace.getTag(), jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grouping key for fillTopRecord. equals and hashCode use business, channel, enableBgPlay and
     * processName but not the up and down totals, so entries from the same source fall into one
     * group.
     */
    static class TrafficOptionalRecord {
        // 业务名称
        public String business;
        public String channel;
        // 是否允许后台播放
        public boolean enableBgPlay;
        // 进程
        public String processName;
        // 上行总流量
        public long upTotal;

        // 下行总流量
        public long downTotal;

        @Override
        public boolean equals(Object object) {
            if (this == object)
                return true;
            // type check and cast
            if (!(object instanceof TrafficOptionalRecord))
                return false;
            TrafficOptionalRecord record = (TrafficOptionalRecord) object;

            return !(enableBgPlay != record.enableBgPlay
                    || !Objects.equals(business, record.business)
                    || !Objects.equals(channel, record.channel)
                    || !Objects.equals(processName, record.processName));
        }

        @Override
        public int hashCode() {
            return Objects.hash(business, channel, enableBgPlay, processName);
        }
    }

    //可选的字段：流量最高的记录及上下行总量
    private void fillTopRecord(JSONObject allBgMobileTrafficTrace, HashMap<String, Object> option) {
        HashMap<TrafficOptionalRecord, DetailUnit> recordMap = new HashMap<>();
        //不包含详情页
        for (String business : traces.keySet()) {
            try {
                if (TextUtils.equals("URIDetail", business)) {
                    continue;
                }
                // A missing array or a non-object element is skipped, and a JSONException ends
                // only the current business.
                JSONArray jsonArray = allBgMobileTrafficTrace.optJSONArray("bg_" + business);
                // 跳过空值
                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        Object detail = jsonArray.get(j);
                        if (detail instanceof JSONObject) {
                            JSONObject jsonObjectDetail = (JSONObject) detail;
                            TrafficOptionalRecord detailTop = new TrafficOptionalRecord();
                            detailTop.business = business;
                            detailTop.channel = jsonObjectDetail.optString("channel");
                            detailTop.enableBgPlay = jsonObjectDetail.optBoolean("enableBgPlay");
                            detailTop.processName = jsonObjectDetail.optString("processName");
                            detailTop.upTotal = jsonObjectDetail.optLong("upTotal");
                            detailTop.downTotal = jsonObjectDetail.optLong("downTotal");
                            // A repeated key, for example two shark entries with the same process,
                            // channel and bgPlay flag, adds its down and up totals to the
                            // DetailUnit already stored instead of creating a second entry.
                            if (recordMap.containsKey(detailTop)) {
                                DetailUnit top = recordMap.get(detailTop);
                                if (top != null) {
                                    top.addBackgroundTraffic(
                                            detailTop.downTotal,
                                            detailTop.upTotal,
                                            false,
                                            true);
                                }
                            } else {
                                //临时值，方便排序取topX
                                DetailUnit detailUnit = new DetailUnit(detailTop.downTotal, detailTop.upTotal, false,true);
                                recordMap.put(detailTop, detailUnit);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //获取总流量最高的那个
        TrafficOptionalRecord topProcess = new TrafficOptionalRecord();
        long maxBgTotalBytes = 0;
        for (Map.Entry<TrafficOptionalRecord, DetailUnit> entry : recordMap.entrySet()) {
            TrafficOptionalRecord key = entry.getKey();
            DetailUnit value = entry.getValue();
            long totalBytes = value.bgMobileTotal;
            // Strict comparison means a tie keeps whichever group was seen first, and HashMap
            // iteration order is unspecified.
            if (totalBytes > maxBgTotalBytes) {
                maxBgTotalBytes = totalBytes;
                topProcess = key;
            }

        }
        // 流量占比最高进程
        option.put("topProcess", topProcess.processName);
        // 流量占比最高的业务
        option.put("topBusiness", topProcess.business);
        // 流量占比最高的通道
        option.put("topChannel", topProcess.channel);
        // 是否允许后台播放
        option.put("enableBgPlay", topProcess.enableBgPlay);
        // Up and down totals come from the system counters accumulated here, not from the
        // per-trace entries.
        option.put("upStream", totalTxBgBytes);
        option.put("downStream", totalRxBgBytes);
    }

    /**
     * Only the flushes are queued on the executor; resetData runs right away on the caller's
     * thread, so the reset can finish before the flushes run.
     */
    public void flushAndReset() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (BgTrafficTrace traffic : TrafficBgSysManager.getInstance().getTraces().values()) {
                    traffic.onFlush();
                }
            }
        });
        resetData();
    }

    /**
     * Calls setActive only on traces whose state differs from the requested one.
     */
    public void setAllTracesEnabled(boolean isEnabled) {
        Map<String, BgTrafficTrace> traces = TrafficBgSysManager
                .getInstance()
                .getTraces();
        for (BgTrafficTrace trafficTrace : traces.values()) {
            if (trafficTrace.isActive() != isEnabled) {
                trafficTrace.setActive(isEnabled);
            }
        }
    }

    @Override
    public void onForeground() {
        Logger.getLogger().debug(TAG, "onForeground 切到前台了:", initialized);
        sendTraceBroadcast(BROADCAST_DISABLE_CLEAN_RESET_TRACE);
        resetData();
    }

    /**
     * Action and type values shared by the senders in this class and the per-process receiver,
     * which acts on the type extra.
     */
    private static final String COMMAND = "bgTraffic";
    private static final String BROADCAST_TYPE = "type";
    private static final String BROADCAST_ENABLE_TRACE = "enableTrace";
    private static final String BROADCAST_SAVE_TRACE = "saveTrace";
    private static final String BROADCAST_DISABLE_SAVE_TRACE = "disableSaveTrace";
    private static final String BROADCAST_DISABLE_CLEAN_RESET_TRACE = "disableCleanResetTrace";


    @VisibleForTesting
    void onHornChanged(Context context, boolean enable, String s) {
        try {
            if (!enable || TextUtils.isEmpty(s) || context == null) {
                return;
            }
            CIPStorageCenter storageCenter = CIPStorageCenter.instance(context, HORN_NAME, 2);
            JSONObject jsonObject = new JSONObject(s).getJSONObject(CONFIG_KEY);
            boolean enableTrace = jsonObject.optBoolean(ENABLE_KEY, false);
            double rate = jsonObject.optDouble(RATE_KEY, -1);
            // 以B为单位
            long limitBytes = jsonObject.optLong(LIMIT_KEY, 100L * 1024 * 1024);
            storageCenter.setBoolean(ENABLE_KEY, enableTrace);
            storageCenter.setDouble(RATE_KEY, rate);
            storageCenter.setLong(LIMIT_KEY, limitBytes);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    //开关由 debug 或 horn 采样决定
    public void init(@NonNull Context context) {
        // Traces, the receiver and the foreground listener are set up on the caller's thread.
        // Restoring totals and starting the loop happen on a worker thread, so initialized becomes
        // true before that work finishes.
        if (Metrics.isDebug() || isHornEnabled(context)) {
            // 初始化全局环境
            this.context = context;


            storageCenter = CIPStorageCenter.instance(context, "metrics_bg_sys_traffic_new");
            bgTrafficLimit = getBgTrafficLimit(context);
            traces.put("mtWebview", new BgTrafficTrace("mtWebview"));
            traces.put("pike", new BgTrafficTrace("pike"));
            traces.put("shark", new BgTrafficTrace("shark"));
            traces.put("cronetMetrics", new BgTrafficTrace("cronetMetrics"));
            traces.put("IMSocket", new BgTrafficTrace("IMSocket"));
            traces.put("downloadManager", new BgTrafficTrace("downloadManager"));
            traces.put("novel", new BgBusinessMobileTrafficTrace("novel"));
            traces.put("vod", new BgBusinessMobileTrafficTrace("vod"));
            traces.put("URIDetail", new BgURLDetailTrafficTrace());
            traces.put("mtlive", new BgBusinessMobileTrafficTrace("mtlive"));
            registerReceiver();

            //注册前后台回调
            AppBus.getInstance().registerForegroundListener(this);
            // 子线程初始化
            Jarvis.obtainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //启动时已在后台
                        if (ProcessUtil.isBackground(context)) {
                            initBgStartTime();
                            getInstance().setAllTracesEnabled(true);
                        }

                        // An IOException anywhere in this block skips the remaining steps,
                        // including starting the loop; the finally block still logs the lock state
                        // if the lock was created.
                        processLock = ProcessLock.create(context, "bg_traffic_process.lock");
                        trafficProvider = SystemTrafficProviderFactory.createProvider(context);
                        totalBgBytes = getStoredLong("metrics_bg_sys_traffic_new");
                        totalTxBgBytes = getStoredLong("metrics_bg_sys_traffic_tx_new");
                        totalRxBgBytes = getStoredLong("metrics_bg_sys_traffic_rx_new");
                        //读取缓存的summary数据
                        loadTraceFromStorage();

                        Logan.w("TrafficBgSysManager获取到进程锁的进程" + ProcessUtils.getCurrentProcessName()
                                + "totalBgMobileBytes" + totalBgBytes +
                                "totalTxBgMobileBytes" + totalTxBgBytes +
                                "totalRxBgMobileBytes" + totalRxBgBytes, 3);
                        // 定时轮询，监听后台进程
                        startSystemTrafficLoop();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (processLock != null) {
                            processLock.logLockState();
                        }

                    }
                }
            });

            initialized = true;
        }
    }

    /**
     * Registers the Horn callback on every call and decides using only values stored earlier, so a
     * first launch with nothing stored returns false.
     */
    @VisibleForTesting
    boolean isHornEnabled(Context context) {
        //注册回调
        Horn.register(HORN_NAME, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                onHornChanged(context, b, s);
            }
        });
        CIPStorageCenter storageCenter = CIPStorageCenter.instance(context, HORN_NAME, 2);
        boolean enableTrace = storageCenter.getBoolean(ENABLE_KEY, false);
        double rate = storageCenter.getDouble(RATE_KEY, -1);
        // Both the stored flag and the rate above the per-process sample must hold; rate 0.5
        // against a sample of 0.7 stays disabled.
        return enableTrace && (rate > RANDOM_SAMPLE);
    }

    public Map<String, BgTrafficTrace> getTraces() {
        return traces;
    }

    /**
     * Re-attaches the current dispatcher to every trace on the single executor thread.
     */
    public void updateTraces() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, BgTrafficTrace> traces = TrafficBgSysManager.getInstance().getTraces();
                TrafficDispatcher trafficDispatcher = Metrics.getInstance().getConfig().getTrafficDispatcher();
                for (BgTrafficTrace trace : traces.values()) {
                    trace.onDispatcherAttached(trafficDispatcher);
                }
            }
        });
    }
    private void saveSummaryList(LinkedList<HashMap<String, Long>> summaryList) {
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(Metrics.getInstance().getContext(), "metrics_bg_sys_traffic_new", 1);
        cipStorageCenter.setObject(KEY_BG_SYS_TRACE, summaryList, serializer);

    }

    /**
     * An ordered broadcast runs reportData as its result receiver only after every registered
     * receiver has handled the disableSaveTrace type.
     */
    public void requestReport() {
        Intent intent = new Intent();
        intent.putExtra(BROADCAST_TYPE, BROADCAST_DISABLE_SAVE_TRACE);
        intent.setAction(COMMAND);
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reportData();
            }
        }, null, Activity.RESULT_OK, null, null);
    }

    @VisibleForTesting
    synchronized void calculateBgMobileBytes(BasicTrafficUnit lastUnit) {
        if (lastUnit != null) {
            Logger.getLogger().debug(TAG, "calculateBgMobileBytes 轮询系统的开始点，流量详情:", lastUnit);
            Logan.w("TrafficBgSysManager轮询系统的开始点流量详情" + lastUnit, 3);
            //流量差值取值
            BasicTrafficUnit currentUnit = new BasicTrafficUnit();
            trafficProvider.fillTrafficUnit(currentUnit, true);
            Logger.getLogger().debug(TAG, "calculateBgMobileBytes 轮询系统的结束点，流量详情:", currentUnit);
            Logan.w("TrafficBgSysManager轮询系统的结束点流量详情" + currentUnit, 3);
            long diffBgMobileBytes = 0;
            if (currentUnit.backgroundMobileBytes > 0 && lastUnit.backgroundMobileBytes > 0) {
                diffBgMobileBytes = currentUnit.backgroundMobileBytes - lastUnit.backgroundMobileBytes;
                if (diffBgMobileBytes <= 0) {
                    diffBgMobileBytes = 0;
                }
            }
            long diffTxBgMobileBytes = 0;
            if (currentUnit.txBgMobileBytes > 0 && lastUnit.txBgMobileBytes > 0) {
                diffTxBgMobileBytes = currentUnit.txBgMobileBytes - lastUnit.txBgMobileBytes;
                if (diffTxBgMobileBytes <= 0) {
                    diffTxBgMobileBytes = 0;
                }
            }
            long diffRxBgMobileBytes = 0;
            if (currentUnit.rxBgMobileBytes > 0 && lastUnit.rxBgMobileBytes > 0) {
                diffRxBgMobileBytes = currentUnit.rxBgMobileBytes - lastUnit.rxBgMobileBytes;
                if (diffRxBgMobileBytes <= 0) {
                    diffRxBgMobileBytes = 0;
                }
            }

            Logan.w("TrafficBgSysManager轮询系统diff值，diffBgMobileBytes " + diffBgMobileBytes + " diffTxBgMobileBytes " + diffTxBgMobileBytes + " diffRxBgMobileBytes " + diffRxBgMobileBytes, 3);
            Logger.getLogger().debug(TAG, "calculateBgMobileBytes 轮询系统diff值，diffBgMobileBytes:", diffBgMobileBytes,
                    "，diffTxBgMobileBytes:", diffTxBgMobileBytes,
                    "，diffRxBgMobileBytes:", diffRxBgMobileBytes);
            totalBgBytes = totalBgBytes + diffBgMobileBytes;
            totalTxBgBytes = totalTxBgBytes + diffTxBgMobileBytes;
            totalRxBgBytes = totalRxBgBytes + diffRxBgMobileBytes;
            // The first computation after a reset only sets the summary base and records nothing.
            if (summaryBaseUnit == null) {
                // 初始化
                summaryBaseUnit = currentUnit;
            } else {
                // For example, a base of 20 MiB and a current value of 31 MiB differ by 11 MiB,
                // which exceeds 10 MiB and records a summary; a difference of exactly 10 MiB does
                // not.
                if (currentUnit.backgroundMobileBytes - summaryBaseUnit.backgroundMobileBytes > THRESHOLD_BYTES) {
                    // 记录一条 summary 并持久化
                    HashMap<String, Long> longHashMap = new HashMap<>();
                    longHashMap.put("totalBytes", totalBgBytes);
                    longHashMap.put("txBytes", totalTxBgBytes);
                    longHashMap.put("rxBytes", totalRxBgBytes);
                    longHashMap.put("ts", TimeUtil.currentTimeMillis());
                    summaryList.add(longHashMap);
                    sendTraceBroadcast(BROADCAST_SAVE_TRACE);
                    Logger.getLogger().debug(TAG, "calculateBgMobileBytes 发送持久化数据广播");
                    Logan.w("TrafficBgSysManager发送持久化数据广播 ", 3);
                    // 如果超过20则需要移除掉一个
                    if (summaryList.size() > MAX_SUMMARY_SIZE) {
                        summaryList.removeFirst();
                    }
                    saveSummaryList(summaryList);
                    summaryBaseUnit = currentUnit;
                }
            }

            // Once the limit is reached, a report is requested and lastUnit is not advanced. Later
            // ticks skip this method because the totals are no longer below the limit, until a
            // reset clears them.
            if (totalBgBytes >= bgTrafficLimit) {
                //发送广播通知
                requestReport();

                Logger.getLogger().debug(TAG, "calculateBgMobileBytes 数据上报，超过阈值:", bgTrafficLimit,
                        "，轮询系统总流量", totalBgBytes);
                Logan.w("TrafficBgSysManager轮询系统总流量达到阈值，数据上报，totalBgMobileBytes " + totalBgBytes + " totalBgTrafficLimit " + bgTrafficLimit, 3);


            } else {
                this.lastUnit = currentUnit;
                Logger.getLogger().debug(TAG, "calculateBgMobileBytes 未达阈值不上报，轮询系统总流量:", totalBgBytes,
                        "，totalTxBgMobileBytes:", totalTxBgBytes,
                        "，totalRxBgMobileBytes:", totalRxBgBytes);
                Logan.w("TrafficBgSysManager轮询系统总流量未达阈值，totalBgMobileBytes" + totalBgBytes + " totalTxBgMobileBytes " + totalTxBgBytes + " totalRxBgMobileBytes " + totalRxBgBytes, 3);
            }
            // Persisted on every call so a restarted process resumes from these totals.
            setStoredLong("metrics_bg_sys_traffic_new", totalBgBytes);
            setStoredLong("metrics_bg_sys_traffic_tx_new", totalTxBgBytes);
            setStoredLong("metrics_bg_sys_traffic_rx_new", totalRxBgBytes);
        }
    }

    /**
     * Falls back to 100 MiB when Horn has never stored a limit.
     */
    private long getBgTrafficLimit(Context context) {
        CIPStorageCenter storageCenter = CIPStorageCenter.instance(context, HORN_NAME, 2);
        return storageCenter.getLong(LIMIT_KEY, DEFAULT_LIMIT_BYTES);
    }

    //处理进程内的轮询逻辑，确定traffic的状态
    private void startSystemTrafficLoop() {
        // First tick runs with no delay. Each background tick below the limit enables traces once
        // per period, takes a baseline on the first pass and computes a delta on later passes. The
        // first foreground tick after a background period broadcasts a reset and clears state.
        MetricsTrafficManager.executor.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                boolean isBg = ProcessUtil.isBackground(context);
                Logger.getLogger().debug(TAG, "updateSystemTrafficLoop 开始轮询 isBg:", isBg,
                        "，totalBgMobileBytes:", totalBgBytes, "，totalBgTrafficLimit:", bgTrafficLimit);
                Logan.w("TrafficBgSysManager开始轮询了: isBg" + isBg + "totalBgMobileBytes: " + totalBgBytes + " totalBgTrafficLimit: " + bgTrafficLimit, 3);

                if (isBg) {
                    inBackground = true;
                    //流量没有达到阈值的话
                    if (totalBgBytes < bgTrafficLimit) {
                        Logger.getLogger().debug(TAG, "updateSystemTrafficLoop 处于后台了");

                        Logan.w("TrafficBgSysManager处于后台 开始轮询计算", 3);

                        if (!traceEnabled) {
                            // A start time restored in init is kept; only an unset start is
                            // initialised here.
                            if (bgStartTime == 0) {
                                initBgStartTime();
                            }
                            //后台追踪打开
                            sendTraceBroadcast(BROADCAST_ENABLE_TRACE);
                            traceEnabled = true;
                        }
                        // The baseline tick measures nothing; the first delta comes 32 seconds
                        // later.
                        if (lastUnit == null) {
                            lastUnit = new BasicTrafficUnit();
                            trafficProvider.fillTrafficUnit(lastUnit, true);
                        } else {
                            calculateBgMobileBytes(lastUnit);
                        }
                    }
                } else if (inBackground) {
                    sendTraceBroadcast(BROADCAST_DISABLE_CLEAN_RESET_TRACE);
                    resetData();
                    inBackground = false;
                }
            }
        }, 0L, LOOP_INTERVAL_MS, "allProcessBg");
    }
    /**
     * Upper bounds are inclusive: 30 gives M_30, 31 gives M_60, 120 gives M_120 and 121 gives
     * M>120.
     */
    private String bucketBgMinutes(long bgMinutes){
        if(bgMinutes <= 30){
            return "M_30";
        }else if(bgMinutes <= 60){
            return "M_60";
        }else  if(bgMinutes <= 120){
            return "M_120";
        }else{
            return "M>120";
        }
    }


}
