/*
 * Collects long-link TCP RTT, HTTP RTT and throughput samples into three bounded caches and, after
 * each accepted sample, decides whether to run a quality evaluation. An evaluation averages the
 * caches into a mode-2 LongLinkNetStatusData. It classifies that data by TCP RTT against the
 * configured thresholds, or marks it OFFLINE when no network is connected. It then hands the data
 * to the listener and zeroes the per-window sample counts. reset() empties the caches and makes
 * the next evaluation fire once enough TCP samples return.
 */
package com.dianping.nvnetwork.shark.monitor.longlink;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.shark.monitor.NetMonitorConfig;
import com.dianping.nvnetwork.shark.monitor.NetMonitorStatus;
import com.dianping.nvnetwork.shark.monitor.OnInternalNetStatusListener;
import com.dianping.nvnetwork.shark.monitor.RawNetDataCache;
import com.dianping.nvnetwork.shark.monitor.RawNetDataCell;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorUtil;

public class LongLinkNetDataProcess {
    private static final String TAG = "NetDataProcess";

    /**
     * 触发整体长连接评估间隔（毫秒）
     */
    public static final int TIME_WINDOW_MS = 10 * 1000;

    private static final int CELL_CAPACITY = 16;

    // 数据处理结果回调
    private OnInternalNetStatusListener listener;

    private final RawNetDataCache httpRttCache = new RawNetDataCache();
    private final RawNetDataCache tcpRttCache = new RawNetDataCache();
    private final RawNetDataCache throughputCache = new RawNetDataCache();
    /**
     * Starts at 0, so the first check after four TCP samples passes the time-window test.
     */
    private long lastEvalTime = 0L;
    /**
     * Set by reset(); while it is later than lastEvalTime, shouldEvaluate treats a reset as
     * pending.
     */
    private long startTime;
    private int tcpSampleCount;
    private int httpSampleCount;
    private int throughputSampleCount;

    private void evaluateAndNotify() {
        LongLinkNetStatusData evalNetStatusData = new LongLinkNetStatusData(2);
        long evaluateTime = evalNetStatusData.getTimestamp();
        int networkType = evalNetStatusData.getNetworkType();
        NetMonitorStatus finalStatus = NetMonitorStatus.UNKNOWN;

        if (NetMonitorUtil.isNetworkConnected()) {
            evalNetStatusData.tcpRtt = tcpRttCache.getAverage(evaluateTime, networkType);
            tcpRttCache.fillStatusData(evalNetStatusData, evaluateTime, networkType);
            evalNetStatusData.httpRtt = httpRttCache.getAverage(evaluateTime, networkType);
            evalNetStatusData.throughput = throughputCache.getAverage(evaluateTime, networkType);
            finalStatus = classifyStatus(evalNetStatusData);
        } else {
            finalStatus = NetMonitorStatus.OFFLINE;
        }

        Log.d(TAG, "触发长连质量评估, networkId = " + evalNetStatusData.getNetworkType()
                + ", TcpRTT = " + evalNetStatusData.getTcpRtt()
                + ", HttpRTT = " + evalNetStatusData.getHttpRtt()
                + ", ThroughPut = " + evalNetStatusData.getThroughput()
                + ", status = " + finalStatus);

        evalNetStatusData.status = finalStatus;
        // The listener is called without a check, so setListener must run before any sample can
        // trigger an evaluation.
        listener.onInternalStatusChanged(evalNetStatusData);

        // Recording the time and zeroing the counts opens a new window; without this the time test
        // would stay true and every later sample would re-evaluate.
        lastEvalTime = evaluateTime;
        tcpSampleCount = 0;
        httpSampleCount = 0;
        throughputSampleCount = 0;
    }

    private NetMonitorStatus classifyStatus(@NonNull LongLinkNetStatusData netStatusData) {
        // Averages below 1.0 give UNKNOWN before the thresholds are checked, so they are never
        // reported as GOOD.
        if (netStatusData.tcpRtt < 1.0) {
            return NetMonitorStatus.UNKNOWN;
        }
        // Both comparisons are strict: with thresholds 100 and 300, an average of 100 is MODERATE
        // and 300 is BAD.
        if (netStatusData.tcpRtt < NetMonitorConfig.getInstance().getThresholdLow()) {
            return NetMonitorStatus.GOOD;
        } else if (netStatusData.tcpRtt < NetMonitorConfig.getInstance().getThresholdHigh()) {
            return NetMonitorStatus.MODERATE;
        } else {
            return NetMonitorStatus.BAD;
        }
    }

    private void evaluateIfReady() {
        if (shouldEvaluate()) {
            evaluateAndNotify();
        }
    }

    // TCP样本足够时：距上次评估超时、上次评估后发生过重置、或新增TCP样本过半，则评估
    private boolean shouldEvaluate() {
        // Fewer than four TCP cells never trigger an evaluation, however much time has passed.
        if (tcpRttCache.size() < 4) {
            return false;
        }
        long now = NetMonitorUtil.currentTimeMillis();
        // Example: with eight TCP cells, five new TCP samples exceed 8 >> 1 = 4 and trigger
        // evaluation even inside the 10 s window.
        return now - lastEvalTime > TIME_WINDOW_MS
                || startTime - lastEvalTime > 0
                || tcpSampleCount > (tcpRttCache.size() >> 1);
    }

    public void reset() {
        tcpRttCache.clear();
        httpRttCache.clear();
        throughputCache.clear();
        // Stamping startTime after lastEvalTime makes shouldEvaluate fire as soon as the cleared
        // TCP cache holds four samples again.
        startTime = NetMonitorUtil.currentTimeMillis();
        tcpSampleCount = 0;
        httpSampleCount = 0;
        throughputSampleCount = 0;
    }

    public void addThroughputSample(double value) {
        if (value <= 0.0) return;
        throughputCache.addCell(new RawNetDataCell(value), 16);
        throughputSampleCount++;
        evaluateIfReady();
    }

    public void addHttpRttSample(double rtt) {
        // Non-positive values and anything above three minutes (180000 ms) are dropped without
        // counting or evaluating.
        if (rtt <= 0.0 || rtt > 3 * 60 * 1000) {
            return;
        }
        httpRttCache.addCell(new RawNetDataCell(rtt), 16);
        httpSampleCount++;
        evaluateIfReady();
    }

    public void addTcpRttSample(String serverKey, double rtt) {
        if (rtt <= 0.0 || rtt > 3 * 60 * 1000) {
            return;
        }
        // Only the TCP count feeds the half-cache test, so HTTP and throughput samples trigger
        // evaluation only through the time or reset tests.
        tcpRttCache.addCell(new RawNetDataCell(serverKey, rtt), 16);
        tcpSampleCount++;
        evaluateIfReady();
    }

    private LongLinkNetDataProcess() {
    }

    private static final class DataProcessHolder {
        /**
         * Holder class initialization creates the single instance on the first getInstance() call.
         */
        static final LongLinkNetDataProcess instance = new LongLinkNetDataProcess();
    }

    public static LongLinkNetDataProcess getInstance() {
        return DataProcessHolder.instance;
    }

    public void setListener(@NonNull OnInternalNetStatusListener listener) {
        this.listener = listener;
    }
}
