/*
 * Sends locate-SDK counters and timings to a metric monitor proxy created for SDK id 378. init
 * stores a Context, creates the proxy once and caches the first three segments of the app version.
 * Each public report method is synchronized: it adds one value under its own metric key, may add
 * tags or an extra, then sends. Most sends attach package name, city id and full version name,
 * while the GPS-filter and SP-error reports omit the city id. Until init has created the proxy,
 * every report silently does nothing because each helper returns early on a null proxy.
 */
package com.meituan.android.common.pos.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.pos.ApplicationInfo;
import com.meituan.android.common.pos.logcollect.LocateLogCollectManager;
import com.meituan.sankuai.navisdk.shadow.proxy.MetricMonitorServiceProxy;

import java.util.Collections;
import java.util.List;

/**
 * 定位 Raptor 上报工具类
 */
public class RaptorUtil {
    /**
     * Created eagerly when the class loads, and volatile so the double-checked read in getInstance
     * sees a fully built object.
     */
    private static volatile RaptorUtil instance = new RaptorUtil();

    /**
     * Returns the shared object; the locked second check stops two threads from each building one
     * if the field is null. The public constructor still lets callers create separate instances.
     */
    public static RaptorUtil getInstance() {
        if (instance == null) {
            synchronized (RaptorUtil.class) {
                if (instance == null) {
                    instance = new RaptorUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Set by init and read by every ApplicationInfo lookup when tags are built, so sends only make
     * sense after init.
     */
    private Context context = null;

    /**
     * raptor sdkId 378
     */
    public static final int SDK_ID = 378;

    /**
     * Stays null until init; every helper checks it, which turns all reports into no-ops before
     * initialization.
     */
    private MetricMonitorServiceProxy metricMonitor = null;

    /**
     * 版本号前三段
     */
    private String versionPrefix = null;

    /**
     * Each key here names a separate metric; every report method adds exactly one value under its
     * own key per call.
     */
    private final String s3LogSuccessKey = "locatenavi_s3_log_success";

    /**
     * 初始化次数
     */
    private final String initTimesKey = "locatenavi_init_times";

    /**
     * 加载 so 成功次数
     */
    private final String loadSoSuccessTimesKey = "locatenavi_loadso_success_times";

    private final String realStartLogTimesKey = "locatenavi_real_start_log_times";

    private final String startLogTimesKey = "locatenavi_start_log_times";

    /**
     * so 加载时间间隔
     */
    private final String soLoadTimeGapKey = "locatenavi_so_load_time_gap";

    /**
     * 创建 cellular 日志次数
     */
    private final String createCellularLogKey = "locatenavi_ceate_cellular_log";

    /**
     * 压缩 cellular 日志次数
     */
    private final String compressCellularLogKey = "locatenavi_compress_cellular_log";

    /**
     * 上传 cellular 日志成功次数
     */
    private final String uploadCellularLogSuccessKey = "locatenavi_upload_success_cellular_log";

    /**
     * 创建 wifi 日志次数
     */
    private final String createWifiLogKey = "locatenavi_ceate_wifi_log";

    /**
     * 压缩 wifi 日志次数
     */
    private final String compressWifiLogKey = "locatenavi_compress_wifi_log";

    /**
     * 上传 wifi 日志成功次数
     */
    private final String uploadWifiLogSuccessKey = "locatenavi_upload_success_wifi_log";

    /**
     * 删除 wifi 日志数量
     */
    private final String deleteWifiLogKey = "locatenavi_delete_wifi_log";

    /**
     * 日志格式错误次数
     */
    private final String notFormatLogKey = "locatenavi_not_format_log";

    /**
     * 0 大小日志次数
     */
    private final String zeroSizeLogKey = "locatenavi_0_size_log";

    /**
     * SP 错误
     */
    private final String spErrorKey = "locatenavi_sp_error";

    /**
     * 过滤 GPS 点
     */
    private final String filterGpsPointKey = "locatenavi_filter_gps_point";

    public RaptorUtil() {
    }

    /**
     * 初始化上报服务
     *
     * @param context Context
     */
    public void init(Context context) {
        // Context must be stored before loadVersionPrefix, which reads it through
        // ApplicationInfo.getInstance(context).
        this.context = context;
        // The prefix is computed on the shared instance and skipped once it is non-empty, so later
        // init calls keep the first result.
        instance.loadVersionPrefix();
        // Only the first init builds the proxy; later calls keep it even with another Context,
        // while the context field is still replaced.
        if (metricMonitor == null) {
            metricMonitor = new MetricMonitorServiceProxy(SDK_ID, context);
        }
    }

    private void loadVersionPrefix() {
        if (!TextUtils.isEmpty(versionPrefix)) return;
        String[] versionList = ApplicationInfo.getInstance(context).getVersionName().split("\\.");
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 3 && i < versionList.length; i++) {
            if (i != 0) sb.append(".");
            sb.append(versionList[i]);
        }
        versionPrefix = sb.toString();
    }

    /**
     * Counter-style reports add 1.0 per event, so the backend total counts occurrences.
     */
    public synchronized void reportZeroSizeLog() {
        addValues(zeroSizeLogKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportCompressCellularLog() {
        addValues(compressCellularLogKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportCompressWifiLog() {
        addValues(compressWifiLogKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportCreateCellularLog() {
        addValues(createCellularLogKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportCreateWifiLog() {
        addValues(createWifiLogKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportDeleteWifiLog(int num) {
        // The count itself is the value, e.g. deleting 3 files sends 3.0 rather than 1.0.
        addValues(deleteWifiLogKey, Collections.singletonList(num * 1.0f));
        sendBaseMetrics();
    }

    /**
     * 过滤 GPS 点上报
     *
     * @param isForceOn 是否强制开启
     * @param isOn      是否开启
     * @param timeStamp 作为 uuid 标签上报
     */
    public synchronized void reportFilterGpsPoint(boolean isForceOn, boolean isOn, String timeStamp) {
        addValues(filterGpsPointKey, Collections.singletonList(1.0f));
        addTag("uuid", timeStamp);
        // The extra reads like "isForceOn: true isOn: false"; this report uses sendPackageMetrics,
        // so no province tag is attached.
        addExtra("isForceOn: " + isForceOn + " isOn: " + isOn);
        sendPackageMetrics();
    }

    public synchronized void reportInitTimes() {
        addValues(initTimesKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportLoadSoSuccess() {
        addValues(loadSoSuccessTimesKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    /**
     * 日志格式错误计数
     */
    public synchronized void reportNotFormatLog() {
        addValues(notFormatLogKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportRealStartLog() {
        addValues(realStartLogTimesKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportSoLoadTimeGap(long gap) {
        // The long gap is widened to float; values above 16,777,216 may be rounded to the nearest
        // representable float.
        addValues(soLoadTimeGapKey, Collections.singletonList(gap * 1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportS3LogSuccess() {
        addValues(s3LogSuccessKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    /**
     * SP 错误上报
     *
     * @param position 问题代码位置
     */
    public synchronized void reportSpError(int position) {
        addValues(spErrorKey, Collections.singletonList(1.0f));
        // The position goes as a string tag, e.g. 7 becomes "7", so errors can be split by code
        // location.
        addTag("position", String.valueOf(position));
        sendPackageMetrics();
    }

    public synchronized void reportStartLog() {
        addValues(startLogTimesKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportUploadCellularSuccess() {
        addValues(uploadCellularLogSuccessKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    public synchronized void reportUploadWifiSuccess() {
        addValues(uploadWifiLogSuccessKey, Collections.singletonList(1.0f));
        sendBaseMetrics();
    }

    /**
     * 基础信息上报 Raptor
     */
    private void sendBaseMetrics() {
        // Adds the common tags right before send; province is the city id held by
        // LocateLogCollectManager, and packageVersion is the full version name, not the cached
        // prefix.
        if (metricMonitor == null) return;
        addTag("packageName", ApplicationInfo.getInstance(context).getPackageName());
        addTag("province", LocateLogCollectManager.getInstance().getCityId());
        addTag("packageVersion", ApplicationInfo.getInstance(context).getVersionName());
        metricMonitor.send();
    }

    /**
     * Same as sendBaseMetrics but without the province tag.
     */
    private void sendPackageMetrics() {
        if (metricMonitor == null) {
            return;
        }
        addTag("packageName", ApplicationInfo.getInstance(context).getPackageName());
        addTag("packageVersion", ApplicationInfo.getInstance(context).getVersionName());
        metricMonitor.send();
    }

    /**
     * Like addTag and addExtra, returns quietly when init has not created the proxy, so early
     * report calls are dropped, not queued.
     */
    private void addValues(String tag, List<Float> values) {
        if (metricMonitor == null) return;
        metricMonitor.addValues(tag, values);
    }

    private void addTag(String key, String value) {
        if (metricMonitor == null) return;
        metricMonitor.addTags(key, value);
    }

    private void addExtra(String extra) {
        if (metricMonitor == null) {
            return;
        }
        metricMonitor.addExtra(extra);
    }
}
