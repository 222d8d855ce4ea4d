/*
 * Collects download-tunnel timing metrics and sends them to the monitor service. A process-wide
 * singleton keeps per-task timestamps set by recordStart, recordQueued and recordFinish, in that
 * order. From these it derives wait and total times and passes them to the report methods. Every
 * report except the PV first passes random sampling at the configured rate, then builds its own
 * MetricMonitorService with tags and a single value and sends it. setConfig must be called before
 * anything that reaches config, since those paths read it unguarded.
 */
package com.sankuai.statictunnel.LogAndMonitor;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.MetricMonitorService;
import com.sankuai.statictunnel.StaticTunnel;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.download.DownloadTask;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class STMonitor extends BaseMonitorService {
    private static final String TAG = "STMonitor";
    /**
     * Computed once when the class loads, so StaticTunnel.init must already have set the app id;
     * otherwise every tag carries "0".
     */
    private static final String appId = StaticTunnel.getAppId() + "";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile STMonitor instance;
    private TunnelConfig config;
    
    /**
     * Both maps are keyed by the DownloadTask itself, and only recordFinish removes a task, so a
     * task that never finishes keeps its entries.
     */
    private final Map<DownloadTask, Long> taskStartTimes = new ConcurrentHashMap<>();
    private final Map<DownloadTask, Long> queueEnterTimes = new ConcurrentHashMap<>();

    /**
     * False until setConfig copies raptorUpload into it; setUploadEnabled can override it, but a
     * later setConfig overwrites that again.
     */
    private boolean uploadEnabled;

    private Random random;

    private STMonitor() {
        // Reads context and app id from StaticTunnel, so the first getInstance must come after
        // StaticTunnel.init.
        super(StaticTunnel.getContext(), StaticTunnel.getAppId());
        random = new Random();
    }

    public static STMonitor getInstance() {
        if (instance == null) {
            synchronized (STMonitor.class) {
                if (instance == null) {
                    instance = new STMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * nextFloat is uniform in [0, 1), so the default rate 0.1 lets about one call in ten through;
     * a rate of 0 never reports, and 1 or more always does.
     */
    private boolean shouldReport() {
        float sample = random.nextFloat();
        if (sample >= config.metricUploadSamplingRate) {
            if (StaticTunnel.isDebug()) {
                Log.d(TAG, "needReport --> no upload");
            }
            return false;
        }
        return true;
    }

    public void setConfig(TunnelConfig config) {
        uploadEnabled = config.isRaptorUpload();
        this.config = config;
    }

    /**
     * 静态隧道网络指标
     */
    public void reportDownloadPv(String command, int httpCode, int recvBytes, int requestTime) {
        // Skips shouldReport; sampling is left to pv4, using the int raptor rate from the config
        // (default 10).
        super.pv4(0L, command, 0, 0, httpCode, 0, recvBytes, requestTime, null, null, config.getRaptorSamplingRate());
    }

    /**
     * 建连时间指标:标签 host、协议、http 状态码、ip 协议(ipv4/ipv6)
     */
    public void reportConnectTime(String host, String protocol, int responseCode, float connectTime, boolean ipv6) {
        if (!shouldReport()) {
            return;
        }
        MetricMonitorService monitorService = new MetricMonitorService(StaticTunnel.getSdkVersion(), StaticTunnel.getContext(), StaticTunnel.getUnionId());
        monitorService.addTags("url_host", host);
        monitorService.addTags("protocol", protocol);
        monitorService.addTags("app_id", appId);
        monitorService.addTags("http_code", responseCode + "");
        monitorService.addTags("ip_protocol", ipv6 ? "ipv6" : "ipv4");
        monitorService.addValues("download_connect_time", Collections.singletonList(connectTime));
        monitorService.send();
    }

    /**
     * 文件访问耗时指标:是否开启 CDN 恢复、是否开启 HttpDNS、http 状态码、耗时
     */
    public void reportResponseTime(int responseCode, float responseTime) {
        if (!shouldReport()) {
            return;
        }
        MetricMonitorService monitorService = new MetricMonitorService(StaticTunnel.getSdkVersion(), StaticTunnel.getContext(), StaticTunnel.getUnionId());
        monitorService.addTags("cdn_phoenix_on", config.isUseCdnRecovery() ? "1" : "0");
        monitorService.addTags("http_dns_on", config.isUseHttpDns() ? "1" : "0");
        monitorService.addTags("app_id", appId);
        monitorService.addTags("http_code", responseCode + "");
        monitorService.addValues("download_response_time", Collections.singletonList(responseTime));
        monitorService.send();
    }

    /**
     * TLS 握手耗时指标:TLS 版本号,app_id; 耗时
     */
    public void reportTlsHandshake(String tlsVersion, long handshakeTime) {
        if (!shouldReport()) {
            return;
        }
        MetricMonitorService monitorService = new MetricMonitorService(StaticTunnel.getSdkVersion(), StaticTunnel.getContext(), StaticTunnel.getUnionId());
        monitorService.addTags("app_id", appId);
        // TextUtils.isEmpty covers null as well as empty, so both are tagged "unknown".
        monitorService.addTags("tls_ver", TextUtils.isEmpty(tlsVersion) ? "unknown" : tlsVersion);
        monitorService.addValues("tls_handshake_time", Collections.singletonList((float) handshakeTime));
        monitorService.send();
    }

    @Override
    public String getCommand(String url) {
        // The result starts after the first "://" and ends before the first character with code
        // 63, or at the end if there is none. With no "://", the start index is -3 + 3 = 0, so
        // "host/path" comes back whole.
        if (url == null || url.length() == 0) {
            return "";
        }
        int queryIndex = url.indexOf(63);
        if (queryIndex < 0) {
            queryIndex = url.length();
        }
        int schemeIndex = url.indexOf("://");
        if (schemeIndex < 0) {
            schemeIndex = -3;
        }
        return url.substring(schemeIndex + 3, queryIndex);
    }

    /**
     * 队列等待时间
     */
    public void reportQueueWaitTime(DownloadTask.TaskPriority priority, long waitTime) {
        if (!shouldReport()) {
            return;
        }
        MetricMonitorService monitorService = new MetricMonitorService(StaticTunnel.getSdkVersion(), StaticTunnel.getContext(), StaticTunnel.getUnionId());
        monitorService.addTags("app_id", appId);
        monitorService.addTags("priority", priority.getName());
        monitorService.addTags("supportPriority", config.supportDownloadPriority ? "1" : "0");
        monitorService.addTags("chooseSTPriorityQueue", config.chooseStPriorityQueue ? "1" : "0");
        monitorService.addValues("static_tunnel_task_wait_time", Collections.singletonList((float) waitTime));
        monitorService.send();
    }

    /**
     * 队列大小
     */
    public void reportQueueSize(int runningCount, int waitQueueSize) {
        if (!shouldReport()) {
            return;
        }
        MetricMonitorService monitorService = new MetricMonitorService(StaticTunnel.getSdkVersion(), StaticTunnel.getContext(), StaticTunnel.getUnionId());
        monitorService.addTags("app_id", appId);
        monitorService.addTags("concurrent_count", String.valueOf(runningCount));
        monitorService.addValues("wait_queue_size", Collections.singletonList((float) waitQueueSize));
        monitorService.send();
    }

    public void recordStart(DownloadTask task) {
        long time = System.currentTimeMillis();
        taskStartTimes.put(task, time);
    }

    public void recordFinish(DownloadTask task, int responseCode, int totalSize) {
        // Both entries are removed up front, so the maps shrink even when nothing is reported.
        Long startTime = taskStartTimes.remove(task);
        Long enterTime = queueEnterTimes.remove(task);

        // Example: started at 1000 ms, queued at 1300 and finished at 2000 gives a PV cost of 1000
        // ms here and a response time of 700 ms below; both intervals are cast to int.
        if (startTime != null && startTime > 0) {
            int costTime = (int) (System.currentTimeMillis() - startTime);
            if (uploadEnabled) {
                reportDownloadPv(task.getDestination() != null ? task.getDestination() : "static_tunnel_download", responseCode, totalSize, costTime);
            }
        }

        // Besides the uploadEnabled check, reportResponseTime also applies shouldReport, so this
        // metric needs both.
        if (enterTime != null && enterTime > 0 && uploadEnabled) {
            int totalTime = (int) (System.currentTimeMillis() - enterTime);
            STLog.logInfo(TAG, "task download time:" + totalTime);
            reportResponseTime(responseCode, totalTime);
        }
    }

    /**
     * Wait time runs from recordStart to this call, so a task queued without a prior recordStart
     * reports no wait. This report ignores uploadEnabled and depends only on sampling.
     */
    public void recordQueued(DownloadTask task) {
        long time = System.currentTimeMillis();
        queueEnterTimes.put(task, time);

        Long startTime = taskStartTimes.get(task);
        if (startTime != null && startTime > 0) {
            long waitTime = time - startTime;
            STLog.logInfo(TAG, "task queue wait time:" + waitTime);
            reportQueueWaitTime(task.getPriority(), waitTime);
        }
    }

    @Override
    protected String getUnionid() {
        return StaticTunnel.getUnionId();
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }
}
