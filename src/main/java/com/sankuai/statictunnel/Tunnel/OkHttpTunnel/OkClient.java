/*
 * Runs the tunnel's uploads and downloads over one OkHttpClient. configure must run before any
 * request: it builds that client with an optional disk cache, timeouts, a connection pool, a
 * per-call event listener, optional Phoenix interceptors and a custom DNS resolver, and upload and
 * download both use the field it sets. download registers each task's Call in activeCalls so
 * cancelDownload can cancel it, then turns the OkHttp Response into a DownloadResponse. bizKey is
 * written by download and read by the listener factory when a call is created, which tags that
 * call's metrics.
 */
package com.sankuai.statictunnel.Tunnel.OkHttpTunnel;

import com.meituan.android.httpdns.HttpDnsManager;
import com.meituan.android.httpdns.TextUtils;
import com.meituan.phoenix.Phoenix;
import com.meituan.phoenix.core.OkHttp3PhoenixInterceptorFactory;
import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.StaticTunnel;
import com.sankuai.statictunnel.Tunnel.TunnelClient;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.RequestMessage;
import com.sankuai.statictunnel.download.DownloadResponse;
import com.sankuai.statictunnel.download.DownloadTask;
import com.sankuai.statictunnel.upload.UploadTask;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkClient implements TunnelClient {

    private static final String TAG = "OkClient";

    private OkHttpClient client;

    /**
     * Tag of the most recent download; the listener factory prefers it over the configured biz id
     * when it is non-empty.
     */
    private String bizKey;

    /**
     * In-flight download calls keyed by task, held in a concurrent map so put and remove need no
     * extra lock. download adds entries; only cancelDownload and enqueueDownload remove them.
     */
    private final Map<DownloadTask, Call> activeCalls = new ConcurrentHashMap<>();

    /**
     * The body is passed on as an open stream and is not read here, so the response stays open
     * until the consumer reads or closes that stream.
     */
    private DownloadResponse toDownloadResponse(Response response) {
        DownloadResponse.Builder builder = new DownloadResponse.Builder();
        builder.setCode(response.code());
        builder.setMessage(response.message());
        // A response counts as cacheable only when OkHttp served it purely from cache. A
        // conditional revalidation has both a cache and a network response, so it counts as not
        // cacheable.
        builder.setCacheable(response.cacheResponse() != null && response.networkResponse() == null);
        if (null != response.body()) {
            builder.setStream(response.body().byteStream());
            builder.setContentLength(response.body().contentLength());
        }
        // Headers are copied by name with all their values, so a repeated header keeps every
        // value; names with no values are skipped.
        for (String key : response.headers().names()) {
            List<String> headerList = response.headers(key);
            if (headerList.size() > 0) {
                builder.addHeader(key, headerList);
            }
        }
        return builder.build();
    }

    /**
     * Any method other than POST, compared case-insensitively, becomes PUT: "post" gives POST,
     * while "GET" or a null method gives PUT.
     */
    private Request buildUploadRequest(RequestMessage requestMessage, RequestBody body) {
        Request.Builder reqBuilder = new Request.Builder();
        if ("POST".equalsIgnoreCase(requestMessage.method)) {
            reqBuilder.post(body);
        } else {
            reqBuilder.put(body);
        }
        reqBuilder.url(requestMessage.url);
        for (String key: requestMessage.headers.keySet()) {
            reqBuilder.addHeader(key, requestMessage.headers.get(key));
        }
        return reqBuilder.build();
    }

    /**
     * No method is set, so the builder's default GET is used. The URL and tag come from the task,
     * not from requestMessage.url; only the headers come from the message.
     */
    private Request buildDownloadRequest(DownloadTask downloadTask, RequestMessage requestMessage) {
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(downloadTask.getUrl());
        reqBuilder.tag(downloadTask.getUrl());
        for (String key: requestMessage.headers.keySet()) {
            reqBuilder.addHeader(key, requestMessage.headers.get(key));
        }
        return reqBuilder.build();
    }

    /**
     * Builds one HttpDnsManager per configure call and installs a resolver that uses either
     * HttpDNS or the system resolver for each lookup.
     */
    private void configureDns(OkHttpClient.Builder bd, final boolean useHttpDns, final boolean ipv4First) {
        final HttpDnsManager httpDnsManager = new HttpDnsManager.Builder().setLogger(new STLog.HttpDNSLog()).build(StaticTunnel.getContext());
        bd.dns(new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                try {
                    List<InetAddress> localRes = null;
                    if (useHttpDns) {
                        STLog.logFormatted(TAG, "http dns");
                        localRes = httpDnsManager.lookup(hostname);
                    } else {
                        STLog.logFormatted(TAG, "local dns");
                        localRes = Arrays.asList(InetAddress.getAllByName(hostname));
                    }
                    // Collections.sort is stable, so within one address family the resolver's
                    // original order is kept. Arrays.asList is fixed-size but supports set, so the
                    // in-place sort works.
                    if (ipv4First && localRes != null && localRes.size() > 1) {
                        Collections.sort(localRes, new Comparator<InetAddress>() {
                            @Override
                            public int compare(InetAddress o1, InetAddress o2) {
                                // Sorts by address byte length: for IPv4 (4 bytes) against IPv6
                                // (16 bytes), 4 - 16 = -12, so IPv4 comes first. Null entries
                                // count as length 0 and sort before both.
                                int o1Len = o1 == null ? 0 : (o1.getAddress() == null ? 0 : o1.getAddress().length);
                                int o2Len = o2 == null ? 0 : (o2.getAddress() == null ? 0 : o2.getAddress().length);
                                return o1Len - o2Len;
                            }
                        });
                    }
                    STLog.logFormatted(TAG, "dns ip list:" + localRes);
                    return localRes;
                } catch (NullPointerException e) {
                    UnknownHostException unknownHostException =
                        new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                    unknownHostException.initCause(e);
                    throw unknownHostException;
                }
            }
        });
    }

    /**
     * Adds one application interceptor per key, in list order, which is also the order they run
     * in. A null or empty list adds none.
     */
    private void addPhoenixInterceptors(OkHttpClient.Builder builder, List<String> keyList) {
        if (keyList != null && keyList.size() != 0) {
            for (String key: keyList) {
                builder.addInterceptor((Interceptor) Phoenix.with(key).createInterceptor(new OkHttp3PhoenixInterceptorFactory()));
            }
        }
    }

    @Override
    public void configure(final TunnelConfig config) {
        OkHttpClient.Builder bd = new OkHttpClient.Builder();
        int cacheSize = config.getCacheSizeKb();
        // The cache size is in KB; for example, 512 becomes 512 * 1024 = 524288 bytes. A size of 0
        // or less means no cache.
        if (cacheSize > 0) {
            File cacheDir;
            // An empty cache path selects a subfolder of the app cache directory. Without a
            // context, it falls back to a path relative to the working directory.
            if ("".equals(config.getCachePath())) {
                if (StaticTunnel.getContext() != null) {
                    cacheDir = new File(StaticTunnel.getContext().getCacheDir(), "static_tunnel_ok_cache");
                } else {
                    cacheDir = new File("static_tunnel_ok_cache");
                }
            } else {
                cacheDir = new File(config.getCachePath());
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            bd.cache(new Cache(cacheDir, cacheSize * 1024));
        }
        bd.connectTimeout(config.getConnectTimeout(), TunnelConfig.DEFAULT_TIME_UNIT);
        bd.readTimeout(config.getReadTimeout(), TunnelConfig.DEFAULT_TIME_UNIT);
        bd.writeTimeout(config.getWriteTimeout(), TunnelConfig.DEFAULT_TIME_UNIT);
        bd.connectionPool(new ConnectionPool(config.getMaxIdleConnections(), config.getKeepAliveDuration(), TunnelConfig.DEFAULT_TIME_UNIT));
        bd.callTimeout(config.getCallTimeout(), TunnelConfig.DEFAULT_TIME_UNIT);
        // OkHttp calls the factory when newCall creates a call, so bizKey is read at that moment.
        // This is why download sets bizKey and creates its call under the same lock.
        bd.eventListenerFactory(new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return new OkEventListener(call, TextUtils.isEmpty(bizKey) ? config.getBizId() : bizKey);
            }
        });
        if (config.isUseCdnRecovery()) {
            addPhoenixInterceptors(bd, config.getCdnRecoveryKeyList());
        }
        configureDns(bd, config.isUseHttpDns(), config.isIpv4First());
        // Replaces the client; calls already created keep the client they were made from.
        client = bd.build();
    }

    @Override
    public Response upload(RequestMessage requestMessage, RequestBody body, final UploadTask uploadTask) throws IOException {
        Call call = client.newCall(buildUploadRequest(requestMessage, body));
        uploadTask.call = call;
        if (uploadTask.isCanceled()) {
            return null;
        }
        Response res = call.execute();
        return res;
    }

    @Override
    public void cancelDownload(DownloadTask task) {
        Call call = activeCalls.remove(task);
        if (null != call) {
            STLog.logFormatted(TAG, "okclient cancel");
            call.cancel();
        }
    }

    @Override
    public DownloadResponse download(DownloadTask downloadTask, RequestMessage requestMessage) throws IOException {
        Call call;
        // Setting bizKey and calling newCall together under the lock ensures that concurrent
        // downloads each get a listener tagged with their own task's tag.
        synchronized (this) {
            bizKey = downloadTask.getTag();
            call = client.newCall(buildDownloadRequest(downloadTask, requestMessage));
        }
        STLog.logWarn("task:" + downloadTask.hashCode() + ";client:" + this.hashCode() + " begin execute download, " + "url:" + downloadTask.getUrl());
        // Registered before the blocking execute, so cancelDownload called during execute can
        // cancel the running call.
        activeCalls.put(downloadTask, call);
        Response res = call.execute();
        return toDownloadResponse(res);
    }

    @Override
    public void enqueueDownload(DownloadTask downloadTask) {
        activeCalls.remove(downloadTask);
    }
}
