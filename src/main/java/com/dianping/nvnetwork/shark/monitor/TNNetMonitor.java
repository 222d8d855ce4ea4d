/*
 * Singleton that coordinates network-quality monitoring. It gathers request timings, response
 * codes, throughput and ping results and queues them to long-link and short-link processors on
 * MonitorExecutor. Computed status comes back through onInternalStatusChanged, goes through
 * NetDataCalculator, is cached per network type and, when the assessment changes, is pushed to
 * NetStatusProvider. Recording calls do nothing until startMonitoring has run with monitoring
 * enabled. Connectivity changes reset every collector, publish a cached, UNKNOWN or OFFLINE status
 * and trigger immediate pings.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.shark.monitor.longlink.LongLinkNetDataProcess;
import com.dianping.nvnetwork.shark.monitor.longlink.LongLinkNetStatusData;
import com.dianping.nvnetwork.shark.monitor.longlink.LongLinkPingManager;
import com.dianping.nvnetwork.shark.monitor.longlink.LongLinkRequestResultPolicy;
import com.dianping.nvnetwork.shark.monitor.shortlink.ShortLinkNetDataProcess;
import com.dianping.nvnetwork.shark.monitor.shortlink.ShortLinkNetStatusData;
import com.dianping.nvnetwork.shark.monitor.shortlink.ShortLinkPingManager;
import com.dianping.nvnetwork.shark.monitor.shortlink.ShortLinkRequestResultPolicy;
import com.dianping.nvnetwork.shark.monitor.util.CategoryUtil;
import com.dianping.nvnetwork.shark.monitor.util.ConnectStateUtil;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorLog;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorUtil;
import com.meituan.metrics.traffic.report.NetLogManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TNNetMonitor implements OnInternalNetStatusListener {

    private static final String TAG      = "TNNetMonitor";

    /**
     * Delay before the connectivity listener is registered after start.
     */
    private static final int    DELAY_MS = 3000;

    private static volatile TNNetMonitor INSTANCE;

    private volatile NetDataCalculator   dataCalculator;

    private volatile NetDataCache        dataCache;

    /**
     * Latest calculator output; null until the first update and read by the getters without
     * locking.
     */
    private volatile OutputNetStatusData currentStatus;

    private final Context                context;

    /**
     * Set once by startMonitoring and never cleared.
     */
    private final AtomicBoolean          started           = new AtomicBoolean();

    private final LongLinkPingManager    longLinkPingManager;

    private final LongLinkRequestResultPolicy longLinkResultPolicy;

    private final ShortLinkPingManager   shortLinkPingManager;

    private final ShortLinkRequestResultPolicy shortLinkResultPolicy;

    private final ThroughputCalculate    throughputCalculate;

    /**
     * Status last pushed to NetStatusProvider; starting at UNKNOWN means the first computed
     * non-UNKNOWN status triggers a notification.
     */
    private volatile NetMonitorStatus    status            = NetMonitorStatus.UNKNOWN;   // 默认未知

    private TNNetMonitor(Context context) {
        this.context = context;
        NetMonitorUtil.init(context);
        NetMonitorConfig config = NetMonitorConfig.getInstance();

        // Registered at construction, so log entries arrive before startMonitoring; the record
        // methods drop them until isMonitoring is true.
        NetLogManager.addListener(new NetRequestListener(this));

        // 初始化ping管理类
        longLinkPingManager = new LongLinkPingManager(config.getPingInterval(), config.getPingTimeout(),
                config.getPingCount(), this);
        shortLinkPingManager = new ShortLinkPingManager(config.getPingInterval(), config.getPingTimeout(),
                config.getPingCount(), this);

        // 长链网络状态处理器
        LongLinkNetDataProcess.getInstance().setListener(this);
        // 短链网络状态处理器
        ShortLinkNetDataProcess.getInstance().setListener(this);

        // 长链请求结果策略
        longLinkResultPolicy = new LongLinkRequestResultPolicy(this, longLinkPingManager);
        // 短链请求结果策略
        shortLinkResultPolicy = new ShortLinkRequestResultPolicy(this, shortLinkPingManager);

        // 吞吐量计算类
        throughputCalculate = new ThroughputCalculate();

        // 数据计算
        dataCalculator = NetDataCalculator.getInstance();
        dataCache = new NetDataCache();
    }

    public static TNNetMonitor getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TNNetMonitor.class) {
                if (INSTANCE == null) {
                    // The application context is kept, and only the first caller's context is
                    // used; later calls ignore theirs.
                    INSTANCE = new TNNetMonitor(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Synchronized so that processor callbacks and the connectivity handler apply updates one at a
     * time. The calculator output replaces currentStatus before it is cached and compared with the
     * last pushed status.
     */
    private synchronized void updateStatus(BaseNetStatusData statusData) {

        currentStatus = dataCalculator.update(statusData);
        // 存入缓存
        dataCache.putOutput(currentStatus);
        NetMonitorStatus newStatus = currentStatus.getStatus();
        if (newStatus != status) {
            NetMonitorLog.log("网络质量评估结果变更, " + status + " ==> " + newStatus + ", source = "
                    + (currentStatus != null ? currentStatus.getSource() : 0));
            Log.d(TAG, "质量评估结果从" + status + "变更为" + newStatus);
            status = newStatus;
            NetStatusProvider.getInstance().updateStatus(newStatus);
        }
        // Only samples with source 2 schedule a follow-up ping 20000 ms later, on the link
        // matching the data's class.
        if (statusData.getSource() == 2) {
            if (statusData instanceof LongLinkNetStatusData) {
                longLinkPingManager.schedulePing(20000);
            }
            if (statusData instanceof ShortLinkNetStatusData) {
                shortLinkPingManager
                    .schedulePing(NetMonitorConfig.getInstance().getShortLinkPingUrl(), 20000);
            }
        }

    }

    public void startMonitoring(final String url) {
        if (!NetMonitorConfig.getInstance().isEnabled()) {
            return;
        }
        // compareAndSet makes the pings start and the listener get scheduled once, even under
        // concurrent calls. A call while disabled leaves started false, so a later call can still
        // start.
        if (started.compareAndSet(false, true)) {
            longLinkPingManager.start();
            shortLinkPingManager.start(url);
            MonitorExecutor.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    registerConnectListener();
                }
            }, DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 长链请求耗时
     */
    public void recordLongLinkTtfb(double time) {
        // The check runs on the caller's thread; the work is queued so that processor state
        // changes happen in MonitorExecutor tasks.
        if (!isMonitoring()) {
            return;
        }
        MonitorExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LongLinkNetDataProcess.getInstance().addHttpRttSample(time);
            }
        });

    }

    /**
     * 短链请求耗时
     */
    public void recordShortLinkTime(final String url, final double value) {
        if (!isMonitoring()) {
            return;
        }
        MonitorExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ShortLinkNetDataProcess.getInstance().addRecord(url, value);
            }
        });
    }

    /**
     * 长链请求耗时
     */
    public void recordLongLinkTime(final String url, final double value) {
        if (!isMonitoring()) {
            return;
        }
        MonitorExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LongLinkNetDataProcess.getInstance().addTcpRttSample(url, value);
            }
        });
    }

    /**
     * 是否ping慢
     */
    public boolean isPingSlow(String url) {
        // SHORT_LINK_1 is judged by longLinkPing against the ping threshold, and SHORT_LINK_2 by
        // shortLinkPing against the HTTP ping threshold. Any other category, or no status yet,
        // gives false. Comparisons are strictly greater-than.
        boolean isPingSlow = false;
        if (currentStatus != null) {
            int type = CategoryUtil.getCategory(url);
            if (type == RawNetDataCell.TYPE_SHORT_LINK_1) {
                isPingSlow = currentStatus.longLinkPing > NetMonitorConfig.getInstance().getPingTpHigh();
            } else if (type == RawNetDataCell.TYPE_SHORT_LINK_2) {
                isPingSlow = currentStatus.shortLinkPing > NetMonitorConfig.getInstance().getHttpPingTpHigh();
            }
        }
        return isPingSlow;
    }

    /**
     * 是否长链长连接高延迟
     */
    public boolean isResponseSlow(String url) {
        // LONG_LINK_1 compares longLinkLatency with getThresholdHigh, and LONG_LINK_2 compares
        // longLinkResponse with getTtfbThresholdHigh. Any other category, or no status yet, gives
        // false.
        boolean isTtfpLong = false;
        if (currentStatus != null) {
            int type = CategoryUtil.getCategory(url);
            if (type == RawNetDataCell.TYPE_LONG_LINK_1) {
                isTtfpLong = currentStatus.longLinkLatency > NetMonitorConfig.getInstance().getThresholdHigh();
            } else if (type == RawNetDataCell.TYPE_LONG_LINK_2) {
                isTtfpLong = currentStatus.longLinkResponse > NetMonitorConfig.getInstance().getTtfbThresholdHigh();
            }
        }
        return isTtfpLong;
    }

    /**
     * These getters return 0 until the first status has been computed.
     */
    public double getLongLinkLatency() {
        return currentStatus != null ? currentStatus.longLinkLatency : 0;
    }

    public double getLongLinkResponse() {
        return currentStatus != null ? currentStatus.longLinkResponse : 0;
    }

    public double getShortLinkPing() {
        return currentStatus != null ? currentStatus.shortLinkPing : 0;
    }

    public double getLongLinkPing() {
        return currentStatus != null ? currentStatus.longLinkPing : 0;
    }

    /**
     * 开始记录请求
     */
    public void recordRequestStart(@NonNull final String url) {
        // Only refreshes a request already tracked; tracking itself begins in recordRequestBytes.
        if (!isMonitoring()) {
            return;
        }
        MonitorExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                throughputCalculate.refreshRequest(url);
            }
        });
    }

    /**
     * 记录短链响应码
     */
    public void recordResponseCode(@NonNull final String host,@NonNull final int statusCode) {
        if (!isMonitoring()) {
            return;
        }
        // The host is passed as the key to the short-link result policy together with the code.
        MonitorExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                shortLinkResultPolicy.recordResult(statusCode, host);
            }
        });
    }

    /**
     * 结束记录请求
     */
    public void recordRequestEnd(@NonNull final String url) {
        if (!isMonitoring()) {
            return;
        }
        MonitorExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                throughputCalculate.finishRequest(url);
            }
        });
    }

    public void recordLongLinkResult(@NonNull final String url, @NonNull final String host,final int resultCode) {
        if (!isMonitoring()) {
            return;
        }
        // Only the result code reaches the long-link policy.
        MonitorExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                longLinkResultPolicy.onRequestResult(resultCode);
            }
        });
    }

    public void recordRequestBytes(@NonNull final String url, final long startTime) {
        if (!isMonitoring()) {
            return;
        }
        MonitorExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                throughputCalculate.recordRequestBytes(url, startTime);
            }
        });
    }

    /**
     * Config is re-read on every call, so disabling it stops recording even after a start.
     */
    private boolean isMonitoring() {
        return NetMonitorConfig.getInstance().isEnabled() && started.get();
    }

    /**
     * On every connectivity change, throughput tracking, result policies and both processors are
     * reset. When connected, the last cached status for the current network type is republished
     * with source 8, or UNKNOWN if none is cached. Both pings are then scheduled with delay 0.
     * When disconnected, OFFLINE is published.
     */
    private void registerConnectListener() {
        ConnectStateUtil.register(context, "shark",
                new ConnectStateUtil.ConnectStateListener() {
                    @Override
                    public void onConnectStateChanged(int connectionType, int networkType,
                                  boolean isConnectedOrConnecting) {
                        NetMonitorLog.log("net status has changed, connectionType=" + connectionType
                                + ", subNetworkType=" + networkType + ", isConnected="
                                + isConnectedOrConnecting);
                        MonitorExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                throughputCalculate.reset();
                                longLinkResultPolicy.clearResults();
                                shortLinkResultPolicy.reset();
                                LongLinkNetDataProcess.getInstance().reset();
                                ShortLinkNetDataProcess.getInstance().reset();
                                if (isConnectedOrConnecting) {
                                    // NetDataCache is keyed by network type, so the cached status
                                    // of a previously used network is restored when returning to
                                    // it.
                                    BaseNetStatusData data = dataCache.getOutput(NetMonitorUtil.getNetworkType());
                                    if (data != null) {
                                        // 网络回复更新状态,使用上一次的网络质量
                                        updateStatus(new OutputNetStatusData(
                                            8,
                                            data.getStatus()));
                                    } else {
                                        updateStatus(new OutputNetStatusData(
                                            8,
                                            NetMonitorStatus.UNKNOWN));
                                    }
                                    longLinkPingManager.schedulePing(0);
                                    shortLinkPingManager
                                        .schedulePing(NetMonitorConfig.getInstance().getShortLinkPingUrl(), 0);
                                } else {
                                    updateStatus(new OutputNetStatusData(
                                        8,
                                        NetMonitorStatus.OFFLINE));
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onInternalStatusChanged(BaseNetStatusData statusData) {
        updateStatus(statusData);
    }

    /**
     * Package-private for NetStatusProvider; may return null before the first update.
     */
    OutputNetStatusData getCurrentStatus() {
        return currentStatus;
    }

    public void startMonitoringDefault() {
        startMonitoring(NetMonitorConfig.getInstance().getShortLinkPingUrl());
    }
}
