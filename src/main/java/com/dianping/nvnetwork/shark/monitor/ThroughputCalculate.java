/*
 * Estimates download throughput from the app-wide received-byte counter while enough requests
 * overlap. recordRequestBytes tracks requests by URL. Once at least requiredSampleCount are
 * pending, a sampling window opens, recording the time and byte count. When a request finishes and
 * the window holds enough bytes, the Kbps value goes to LongLinkNetDataProcess and a new window
 * opens. Requests pending over 3 s are pruned, and any removal or reset discards the open window.
 * TNNetMonitor calls every method from MonitorExecutor tasks.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.net.TrafficStats;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.shark.monitor.longlink.LongLinkNetDataProcess;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorUtil;
import com.dianping.nvtunnelkit.utils.SocketTrafficStatistics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class ThroughputCalculate {

    static final int             MIN_SAMPLE_BYTES    = 8 * 1000;   // 至少样本Bytes

    static final int             DEFAULT_SAMPLE_COUNT = 2;         // 默认样本请求数量

    /**
     * Upper bound for requiredSampleCount.
     */
    private static final int     MAX_SAMPLE_COUNT    = 5;

    private static final int     REQUEST_TIMEOUT_MS  = 3000;

    private static final int     MAX_PENDING_REQUESTS = 128;        // 最大追踪请求数量,防止发生请求未回调的情况导致队列堆积

    private static final int     PRUNE_INTERVAL_MS   = 1500;       // 清理缓存队列间隔

    /**
     * 0 means no sampling window is open.
     */
    private long                 sampleStartTime;

    private long                 sampleStartBytes;

    /**
     * Byte records for requests that started before this time are dropped in recordRequestBytes.
     */
    private long                 lastResetTime;

    /**
     * Kept between 1 and 5. While a window is open it grows with the pending count, and it returns
     * to the config value when the pending count falls below that value.
     */
    private int                  requiredSampleCount;

    private long                 lastPruneTime;

    /**
     * Entries are unique by URL, because additions first check contains or remove an existing
     * match.
     */
    private List<InternalRequest> pendingRequests    = new LinkedList<>();  // 进行中的请求

    ThroughputCalculate() {
        requiredSampleCount = readSampleCount();
    }

    /**
     * An untracked URL is ignored; a tracked one moves to the end with a fresh start time.
     */
    void refreshRequest(@NonNull String url) {
        InternalRequest internalRequest = new InternalRequest(url);
        pruneStaleRequests(internalRequest);
        if (pendingRequests.remove(internalRequest)) {
            // 已存在的请求移动到最后并刷新开始时间
            pendingRequests.add(internalRequest);
            internalRequest.startTime = getNowMillis();
        }
    }

    void finishRequest(@NonNull String url) {
        InternalRequest internalRequest = new InternalRequest(url);
        pruneStaleRequests(internalRequest);
        // Throughput is computed before the finished request is removed, so that request still
        // counts toward requiredSampleCount. After a successful sample the window restarts at
        // once.
        double realThroughputKbps = calculateKbps();
        if (realThroughputKbps > 0) {
            LongLinkNetDataProcess.getInstance().addThroughputSample(realThroughputKbps);
            Log.d("ThroughputCalculate", "downstreamKbps = " + realThroughputKbps + " Kbps");
            resetSampling();
            startSampling();
        }
        if (pendingRequests.remove(internalRequest)) {
            // 移除成功,检查未在请求数量
            if (pendingRequests.size() < requiredSampleCount) {
                resetSampling();
            }
            return;
        }
        // Reached only for an untracked URL; it may still open a window if enough requests are
        // pending.
        startSampling();
    }

    void recordRequestBytes(@NonNull String url, long startTime) {
        // 早于上次重置时间的请求，重置计算
        if (startTime < lastResetTime) {
            resetSampling();
            return;
        }
        InternalRequest internalRequest = new InternalRequest(url);
        pruneStaleRequests(internalRequest);
        if (!pendingRequests.contains(internalRequest)) {
            pendingRequests.add(internalRequest);
            internalRequest.startTime = getNowMillis();
            // avoid overflow
            trimOverflow();
        }
        startSampling();
    }

    public void reset() {
        pendingRequests.clear();
        resetSampling();
        lastResetTime = getNowMillis();
    }

    private static long getNowMillis() {
        return NetMonitorUtil.currentTimeMillis();
    }

    private int getBytesThreshold() {
        return NetMonitorConfig.getInstance().getMinThroughputWinRevSize();
    }

    private void updateSampleCount() {
        // Example: required 2 with 4 pending becomes 4; with 7 pending it is capped at 5.
        requiredSampleCount = Math.min(Math.max(requiredSampleCount, pendingRequests.size()), MAX_SAMPLE_COUNT);
    }

    /**
     * to avoid overflow
     */
    private void trimOverflow() {
        // Over 128 pending entries, everything is dropped instead of only the oldest.
        if (pendingRequests.size() > MAX_PENDING_REQUESTS) {
            pendingRequests.clear();
            resetSampling();
        }
    }

    /**
     * Returns 0 when no window is open, too few requests are pending, no time has passed or too
     * few bytes arrived. Bytes × 8 / ms gives kilobits per second. Example: 40,000 bytes in 200 ms
     * gives 320,000 / 200 = 1600 Kbps, and the result is rounded up.
     */
    private double calculateKbps() {
        if (sampleStartTime <= 0) {
            return 0;
        }
        if (pendingRequests.size() < requiredSampleCount) {
            return 0;
        }
        // 样本耗时
        long sampleElapsedTime = getNowMillis() - sampleStartTime;
        if (sampleElapsedTime <= 0) {
            return 0;
        }
        // 样本字节大小
        long sampleBytes = getBytesReceived() - sampleStartBytes;

        Log.d("ThroughputCalculate", "bytesReceived = " + sampleBytes);

        // 字节数阈值：不小于此值才计算
        if (sampleBytes < getBytesThreshold()) {
            return 0;
        }
        // 下行吞吐速度
        double downstreamKbps = (sampleBytes * 8 * 1.0) / sampleElapsedTime;
        // 此值足够低，可以判定弱网，无需冗余计数
        if (downstreamKbps < 1.5) {
            pendingRequests.clear();
            resetSampling();
            return 0;
        }
        return Math.ceil(downstreamKbps);
    }

    /**
     * Also lowers requiredSampleCount back to the config value when fewer requests are pending
     * than that value.
     */
    private void resetSampling() {
        sampleStartTime = 0;
        sampleStartBytes = 0;
        adjustSampleCount();
    }

    private int readSampleCount() {
        // Clamps the config value to 1..5; for example 0 becomes 1 and 9 becomes 5.
        return Math.min(Math.max(NetMonitorConfig.getInstance().getMinThroughputWinReqSize(), 1), MAX_SAMPLE_COUNT);
    }

    /**
     * With a window open, this only lets the required count grow. Otherwise it opens a window once
     * enough requests are pending.
     */
    private void startSampling() {
        if (sampleStartTime > 0) {
            updateSampleCount();
            return;
        }
        // sampleCount 不够直接返回
        if (pendingRequests.size() < requiredSampleCount) {
            return;
        }
        sampleStartTime = getNowMillis();  // 获取此刻的时间戳,开始记录
        sampleStartBytes = getBytesReceived();  // 获取此刻的网络字节数,开始记录
    }

    /**
     * The UID counter covers all traffic of the app, so any bytes received during the window
     * count. A value of 0 or less, or any throwable, switches to the socket counter.
     */
    private long getBytesReceived() {
        // 获取不到时降级使用 Socket 统计
        long uidRxBytes;
        try {
            uidRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            if (uidRxBytes <= 0) {
                uidRxBytes = SocketTrafficStatistics.getReceivedBytes();
            }
        } catch (Throwable t) {
            uidRxBytes = SocketTrafficStatistics.getReceivedBytes();
        }
        return uidRxBytes;
    }

    /**
     * prune requests that are not finished for more than {@link #REQUEST_TIMEOUT_MS} milliseconds
     */
    private void pruneStaleRequests(@NonNull InternalRequest internalRequest) {
        long nowMillis = getNowMillis();
        int removed = 0;
        int trackedIndex = pendingRequests.indexOf(internalRequest);
        if (trackedIndex >= 0 && nowMillis - pendingRequests.get(trackedIndex).startTime > REQUEST_TIMEOUT_MS) {
            pendingRequests.remove(internalRequest);
            removed++;
        }
        if (nowMillis - lastPruneTime > PRUNE_INTERVAL_MS && !pendingRequests.isEmpty()) {
            lastPruneTime = getNowMillis();
            List<InternalRequest> stale = new ArrayList<>(2);
            for (InternalRequest request : pendingRequests) {
                if (request != null && nowMillis - request.startTime > REQUEST_TIMEOUT_MS) {
                    stale.add(request);
                    removed++;
                }
            }
            pendingRequests.removeAll(stale);
        }
        if (removed > 0) {
            resetSampling();
        }
    }


    private void adjustSampleCount() {
        int sampleCount = readSampleCount();
        if (pendingRequests.size() < sampleCount) {
            requiredSampleCount = sampleCount;
        }
    }

    /**
     * Identity is the URL alone; startTime is excluded from equals and hashCode, so a fresh
     * instance finds the tracked entry for the same URL.
     */
    static class InternalRequest {

        public String url;

        public long   startTime;

        public InternalRequest(@NonNull String uniqueUrl) {
            this.url = uniqueUrl;
            this.startTime = getNowMillis();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof InternalRequest) {
                return url.equals(((InternalRequest) obj).url);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }
    }
}
