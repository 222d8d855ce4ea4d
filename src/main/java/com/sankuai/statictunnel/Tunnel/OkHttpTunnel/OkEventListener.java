/*
 * Times each phase of one OkHttp call, builds a single '|'-separated log line, and reports phase
 * durations to STMonitor under metric names suffixed with "_" plus the biz key. OkClient's factory
 * creates one instance per call, so the timing fields and log belong to that call alone. Each
 * start callback stores System.currentTimeMillis in a field, and the matching end callback
 * subtracts it, so the durations rely on OkHttp firing start before end. The accumulated log is
 * written once, by callEnd at warn level or by callFailed together with the exception.
 */
package com.sankuai.statictunnel.Tunnel.OkHttpTunnel;

import android.text.TextUtils;

import com.dianping.monitor.NetworkInfoHelper;
import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.LogAndMonitor.STMonitor;
import com.sankuai.statictunnel.StaticTunnel;
import com.sankuai.statictunnel.common.ConstantCode;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class OkEventListener extends EventListener {

    private static final String TAG = "OkEventListener";
    private static final String timeUnit = "ms";
    private long callStartTime;
    private long dnsStartTime;
    private long secureStartTime;
    /**
     * Reset to 0 by connectEnd and connectFailed, so each connectStart is measured once; an end
     * with no new start reports a duration of 0.
     */
    private long connectStartTime;
    private long requestHeadersStartTime;
    private long requestBodyStartTime;
    private long responseHeadersStartTime;
    private long responseBodyStartTime;
    private final STMonitor monitor;
    /**
     * Static, so it is shared by every listener and built from the context available when the
     * class loads.
     */
    private static NetworkInfoHelper networkHelper = new NetworkInfoHelper(StaticTunnel.getContext());

    StringBuilder log = new StringBuilder();

    private final String suffix;

    public OkEventListener(Call call, final String bizKey) {
        monitor = STMonitor.getInstance();
        log.append("call:").append(call.hashCode()).append('|');
        // An empty biz key leaves the metric names unchanged. For example, "img" makes
        // "static_tunnel_dns" become "static_tunnel_dns_img".
        suffix = TextUtils.isEmpty(bizKey) ? "" : "_" + bizKey;
        STLog.logInfo(TAG, "OkEventListener..");
    }

    /**
     * Reports under the unsuffixed name "static_tunnel_cdn_cache", using response-header time as
     * the cost. Codes are -2000 for URLs that are not checked, -2001 for a miss, and 200 for a
     * hit. Throwable is caught so a reporting failure never propagates into OkHttp's call.
     */
    private void recordCdnCache(Call call, Response res, long costTime) {
        try {
            String url = call.request().url().toString();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // only qcloud URLs are checked for a CDN cache hit
            int code = -2000;
            if (url.contains("qcloud.dpfile.com")) {
                List<String> cacheInfo = res.headers("X-Cache-Lookup");
                if (cacheInfo == null || cacheInfo.size() <= 0) {
                    code = -2001; // cache miss
                } else {
                    String cacheHitInfo = cacheInfo.get(0);
                    // Only the first X-Cache-Lookup value is checked. Any non-null value other
                    // than "Hit From Upstream" counts as a hit.
                    if (cacheHitInfo != null && !cacheHitInfo.equals("Hit From Upstream")) {
                        code = 200; // cache hit
                    } else {
                        code = -2001;
                    }
                }
            }
            monitor.reportDownloadPv("static_tunnel_cdn_cache", code, 0, (int)costTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Durations of 0 or less are dropped, so a connect end with no recorded start is never
     * reported. A null or empty host is reported as "unknow".
     */
    private void recordConnect(Call call, int code, long millTime, Protocol protocol, boolean isIpv6) {
        if (millTime <= 0) {
            return;
        }
        try {
            String host = call.request().url().host();
            monitor.reportConnectTime(TextUtils.isEmpty(host) ? "unknow" : host, protocol != null ? protocol.toString() : "unknow", code, millTime, isIpv6);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean isIpv6(InetAddress inetAddress) {
        return inetAddress instanceof Inet6Address;
    }

    @Override public void callEnd(Call call) {
        // Total time measured from callStart; the whole accumulated log for the call is then
        // written at warn level.
        long time = System.currentTimeMillis() - callStartTime;
        log.append("call time:").append(time).append(timeUnit).append('|');
        STLog.logWarn(log.toString());
        STLog.logInfo(TAG, "callEnd");
    }

    @Override public void callFailed(Call call, IOException ioe) {
        // No duration is recorded on failure; instead, the message and current network
        // availability and type are added to the log.
        log.append("call failed, exception:").append(ioe.getMessage()).append('|')
            .append("isNetworkConnected:").append(networkHelper.isNetworkAvailable(StaticTunnel.getContext())).append('|')
            .append("network info:").append(networkHelper.getNetworkTypeName());
        STLog.logException(log.toString(), ioe);
        STLog.logInfo(TAG, "callFailed");
    }

    @Override public void callStart(Call call) {
        callStartTime = System.currentTimeMillis();
        STLog.logInfo(TAG, "callStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // A call that reuses a pooled connection gets no DNS or connect events, so these metrics
        // cover only fresh connections.
        long time = 0L;
        if (connectStartTime > 0L) {
            time = System.currentTimeMillis() - connectStartTime;
            connectStartTime = 0L;
        }
        log.append("connect time:").append(time).append(timeUnit).append(";protocol:").append(protocol).append('|');
        monitor.reportDownloadPv("static_tunnel_connect" + suffix, 200, 0, (int)time);
        // An unresolved socket address returns null from getAddress, and instanceof on null is
        // false, so it is reported as not IPv6.
        recordConnect(call, 200, time, protocol, isIpv6(inetSocketAddress.getAddress()));
        STLog.logInfo(TAG, "connectEnd address: " + inetSocketAddress.getAddress() + ";time: " + time);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        long time = 0L;
        if (connectStartTime > 0L) {
            time = System.currentTimeMillis() - connectStartTime;
            connectStartTime = 0L;
        }
        log.append("connect failed,protocol:").append(protocol).append(", exception:").append(ioe.getMessage()).append('|');
        // The failure code comes from ConstantCode.getErrorCode for the exception, while success
        // paths use 200.
        recordConnect(call, ConstantCode.getErrorCode(ioe), time, protocol, isIpv6(inetSocketAddress.getAddress()));
        STLog.logInfo(TAG, "connectFailed, connect time:" + time);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (inetSocketAddress != null) {
            log.append("connectStart address:").append(inetSocketAddress.toString()).append('|');
        }
        connectStartTime = System.currentTimeMillis();
    }

    @Override public void dnsEnd(Call call, String s, List<InetAddress> inetAddresses) {
        long time = System.currentTimeMillis() - dnsStartTime;
        log.append("dns time:").append(time).append(timeUnit).append('|');
        monitor.reportDownloadPv("static_tunnel_dns" + suffix, 200, 0, (int)time);
        STLog.logInfo(TAG, "dnsEnd");
    }

    @Override public void dnsStart(Call call, String s) {
        dnsStartTime = System.currentTimeMillis();
        STLog.logInfo(TAG, "dnsStart");
    }

    @Override public void requestBodyEnd(Call call, long byteCount) {
        long requestBodyTime = System.currentTimeMillis() - requestBodyStartTime;
        // The request metric runs from headers start to body end, covering both. It fires only for
        // requests with a body, so plain GET downloads never report it.
        long requestTime = System.currentTimeMillis() - requestHeadersStartTime;
        log.append("requestBodyTime:").append(requestBodyTime).append('|');
        monitor.reportDownloadPv("static_tunnel_request" + suffix, 200, 0, (int)requestTime);
        STLog.logInfo(TAG, "requestBodyEnd");
    }

    @Override public void requestBodyStart(Call call) {
        requestBodyStartTime = System.currentTimeMillis();
        STLog.logInfo(TAG, "requestBodyStart");
    }

    @Override public void requestHeadersEnd(Call call, Request request) {
        long requestHeaderTime = System.currentTimeMillis() - requestHeadersStartTime;
        log.append("requestHeaderTime:").append(requestHeaderTime).append('|');
        STLog.logInfo(TAG, "requestHeadersEnd");
    }

    @Override public void requestHeadersStart(Call call) {
        requestHeadersStartTime = System.currentTimeMillis();
        STLog.logInfo(TAG, "requestHeadersStart");
    }

    @Override public void responseBodyEnd(Call call, long byteCount) {
        // Total time runs from request headers start to response body end; for example, headers
        // starting at 1000 and body ending at 1350 give 350. Both byteCount and time are cast to
        // int.
        long totalTime = System.currentTimeMillis() - requestHeadersStartTime;
        log.append("responseBodySize:").append(byteCount).append('|')
                .append("responseBodyTime:").append(System.currentTimeMillis() - responseBodyStartTime).append(timeUnit).append('|');
        monitor.reportDownloadPv("static_tunnel_response" + suffix, 200, (int)byteCount, (int)totalTime);
        STLog.logInfo(TAG, "responseBodyEnd");
    }

    @Override public void responseBodyStart(Call call) {
        responseBodyStartTime = System.currentTimeMillis();
        STLog.logInfo(TAG, "responseBodyStart");
    }

    @Override public void responseHeadersEnd(Call call, Response response) {
        long headersTime = System.currentTimeMillis() - responseHeadersStartTime;
        log.append("responseHeaderTime:").append(headersTime).append('|');
        // The response-header wait time is what the CDN cache metric is reported with.
        recordCdnCache(call, response, headersTime);
        STLog.logInfo(TAG, "responseHeadersEnd");
    }

    @Override public void responseHeadersStart(Call call) {
        responseHeadersStartTime = System.currentTimeMillis();
        STLog.logInfo(TAG, "responseHeadersStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        long secureTime = System.currentTimeMillis() - secureStartTime;
        String tlsVersion = "";
        // A null handshake leaves the TLS version empty. The duration is reported both as a phase
        // metric and as a TLS handshake metric.
        if (handshake !=null) {
            tlsVersion = handshake.tlsVersion().javaName();
        }
        log.append("secure connect time:").append(secureTime).append(timeUnit).append(";tlsVersion:").append(tlsVersion).append('|');
        monitor.reportDownloadPv("static_tunnel_secure" + suffix, 200, 0, (int)secureTime);
        monitor.reportTlsHandshake(tlsVersion, secureTime);
        STLog.logInfo(TAG, "secureConnectEnd, tlsVer: " + tlsVersion);
    }

    @Override public void secureConnectStart(Call call) {
        secureStartTime = System.currentTimeMillis();
        STLog.logInfo(TAG, "secureConnectStart");
    }
}
