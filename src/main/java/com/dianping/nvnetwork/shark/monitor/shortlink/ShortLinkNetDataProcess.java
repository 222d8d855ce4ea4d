/*
 * Collects short-link TTFB samples in a bounded cache and turns them into a network quality status
 * that is sent to one listener. addRecord filters and stores each sample, then shouldEvaluate
 * decides whether evaluate runs. evaluate averages the cache for the current network type, grades
 * the result and notifies the listener. lastEvalTime, lastResetTime and addedCount throttle
 * evaluation, and setListener must be called before 8 samples have been stored.
 */
package com.dianping.nvnetwork.shark.monitor.shortlink;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.shark.monitor.NetMonitorConfig;
import com.dianping.nvnetwork.shark.monitor.NetMonitorStatus;
import com.dianping.nvnetwork.shark.monitor.OnInternalNetStatusListener;
import com.dianping.nvnetwork.shark.monitor.RawNetDataCache;
import com.dianping.nvnetwork.shark.monitor.RawNetDataCell;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorUtil;

public class ShortLinkNetDataProcess{

    private static final String TAG = "NetDataProcess";

    /**
     * Once more than this many milliseconds have passed since the last evaluation, a new one is
     * forced, provided the cache holds at least 8 samples.
     */
    public static final int MAX_INTERVAL_MS = 10 * 1000;

    private static final int CELL_CAPACITY = 32;

    /**
     * 当前缓存的数据类
     */
    private final RawNetDataCache cache = new RawNetDataCache();
    private long lastEvalTime;

    /**
     * 上一次清除数据的时间
     */
    private long lastResetTime;

    /**
     * 上次评估数据后，数据量的新增量
     */
    private int addedCount;

    private OnInternalNetStatusListener listener;

    /**
     * 数据评估方法，封装打印等逻辑
     */
    private void evaluate() {
        ShortLinkNetStatusData statusData = new ShortLinkNetStatusData(2);
        long currentTime = statusData.getTimestamp();
        int networkType = statusData.getNetworkType();
        NetMonitorStatus status = NetMonitorStatus.UNKNOWN;
        // When disconnected the cache is not read and ttfb keeps its default, while the status is
        // forced to OFFLINE.
        if(NetMonitorUtil.isNetworkConnected()){
            statusData.ttfb = cache.getAverage(currentTime, networkType);
            cache.fillStatusData(statusData, currentTime, networkType);
            status = classifyStatus(statusData);
        }else{
            status = NetMonitorStatus.OFFLINE;
        }
        Log.d(TAG, "触发短连质量评估, networkId = " + statusData.getNetworkType() + ", TTFB = " + statusData.getTtfb() + ", status = " + status);
        statusData.status = status;
        listener.onInternalStatusChanged(statusData);
        // Saving the time and clearing addedCount restarts both throttling conditions in
        // shouldEvaluate.
        lastEvalTime = currentTime;
        addedCount = 0;
    }

    /**
     * 根据已经填充完TTFB等数据的 {@link ShortLinkNetStatusData} 所提供的参数判断当前数据所属的状态档位
     * @param data 待评估的状态数据
     * @return {@link NetMonitorStatus} 记录的状态档位常量
     */
    private NetMonitorStatus classifyStatus(@NonNull ShortLinkNetStatusData data) {
        // Comparisons are strict, so a TTFB equal to the low threshold is MODERATE and one equal
        // to the high threshold is BAD, while anything under 1 counts as having no usable data.
        if (data.ttfb < 1) {
            return NetMonitorStatus.UNKNOWN;
        }
        if (data.ttfb < NetMonitorConfig.getInstance().getTtfbThresholdLow()) {
            return NetMonitorStatus.GOOD;
        }
        if (data.ttfb < NetMonitorConfig.getInstance().getTtfbThresholdHigh()) {
            return NetMonitorStatus.MODERATE;
        }

        return NetMonitorStatus.BAD;
    }

    private void tryEvaluate() {
        if (!shouldEvaluate()) {
            return;
        }
        evaluate();
    }

    /**
     * 判断是否要评估数据
     * @return 需要评估返回 {@code true} 反之返回 {@code false}
     */
    private boolean shouldEvaluate() {
        // 数据量未达到要求，不评估
        if (cache.size() < 8) {
            return false;
        }
        // Example: with 20 cached samples and 11 added since the last evaluation, 11 > 20 >> 1 =
        // 10, so evaluation runs even inside the 10 s window. The middle condition is true only if
        // reset ran after the last evaluation.
        long currentTime = NetMonitorUtil.currentTimeMillis();

        // 距上次评估超过 10s、清除后有新的数据或新增量超过一半时评估
        return currentTime - lastEvalTime > MAX_INTERVAL_MS
                || lastResetTime - lastEvalTime > 0
                || addedCount > cache.size() >> 1;
    }

    /**
     * 清空当前数据
     */
    public void reset() {
        cache.clear();
        // Because this time is later than lastEvalTime, the first shouldEvaluate that sees 8
        // samples again evaluates at once.
        lastResetTime = NetMonitorUtil.currentTimeMillis();
        addedCount = 0;
    }

    /**
     * 新增一条数据到末尾
     *
     * @param networkId 网络标识
     * @param val CGI 接口请求 TTFB 数据
     */
    public void addRecord(String networkId, double val) {
        // Non-positive samples and samples above 120000 are dropped and do not count toward
        // addedCount.
        if (val <= 0 || val > 120000) {
            return;
        }
        cache.addCell(new RawNetDataCell(networkId, val), CELL_CAPACITY);
        ++addedCount;
        tryEvaluate();
    }

    private static final class DataProcessHolder {
        /**
         * The JVM creates this once, when getInstance first loads the holder class.
         */
        static final ShortLinkNetDataProcess INSTANCE = new ShortLinkNetDataProcess();
    }

    private ShortLinkNetDataProcess() {
    }

    public static ShortLinkNetDataProcess getInstance() {
        return DataProcessHolder.INSTANCE;
    }

    public void setListener(@NonNull OnInternalNetStatusListener listener) {
        this.listener = listener;
    }
}
