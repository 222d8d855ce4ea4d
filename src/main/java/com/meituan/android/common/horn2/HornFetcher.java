/*
 * Fetches one named config either from cache or with a single network call, and records how the
 * result was obtained on a MonitorRecord. fetch picks the path: cache-source requests, network
 * disallowed by policy, or no connectivity all end in manager.applyCachedResult with a fetchType
 * tag, and otherwise fetchFromNetwork runs. fetchFromNetwork checks throttling, sends the stored
 * etag as If-None-Match on a /horn query, and on success saves a fresh StorageBean before calling
 * applyNetResult. Throwables escaping either method are logged and passed to the static reporter.
 */
package com.meituan.android.common.horn2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;
import com.meituan.android.common.horn2.storage.ILocalStorage;
import com.meituan.android.common.horn2.storage.StorageBean;
import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Single Config Fetcher
 */
class HornFetcher {

    /**
     * Shared by all instances, so at most five errors from this class in total reach the monitor
     * service.
     */
    private final static HornInnerReporter reporter = new HornInnerReporter("HornFetcher", 5);
    private final ILocalStorage storage;
    private final HornManager manager;
    /**
     * Selects the fallback service in fetchFromNetwork, and its negation is stored as oldDomain on
     * saved beans.
     */
    private final boolean isPreload;

    public HornFetcher(HornManager manager, ILocalStorage storage, boolean isPreload) {
        this.storage = storage;
        this.manager = manager;
        this.isPreload = isPreload;
    }

    // Network
    private void fetchFromNetwork(HornConfigRequest request, @NonNull MonitorRecord record) {

        // Single-config network path; each exit either applies a cached or network result or, on
        // the 404 branch, invalidates storage instead.
        TraceLog log = new TraceLog(TraceLogNode.SINGLE_FETCH_NET).setType(request.controller.name)
                .addExtra("callback", request.controller.callback.hashCode());
        // Read before the throttle check so that both the throttle decision and the If-None-Match
        // header use the same stored bean.
        final StorageBean targetBean = storage.getStorageBean(request.controller.name, 0);

        // fetch throttle
        if (request.allowNetwork && manager.isFetchThrottled(targetBean, record)) {
            // Throttled fetches are logged with code 2 and answered from cache with isNotModified
            // false.
            log.addExtra("code", 2).addExtra("info", "intercepted");
            Inner.log(log.toString());
            record.fetchType = "cache_duration";
            manager.applyCachedResult(record, request, false);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        // On a 2xx with no ETag header the record keeps this old etag while the saved bean gets
        // null.
        record.setEtag(targetBean.etag);
        headers.put("If-None-Match", record.getEtag());

        StringBuilder qs = new StringBuilder();
        qs.append("/horn?");
        QueryGenerator generator = new QueryGenerator();
        qs.append(generator.getQueryWithSource(request.source));

        // Also passed to getQueryWithSuffix so the saved query reflects the same os mode as the
        // request.
        final boolean hasStoredKey = manager.hasStoredKey(request.controller.name);
        qs.append('&').append("from=").append(URLEncoder.encode(request.controller.name));
        qs.append('&').append("os=").append(hasStoredKey ? "android_test" : "android");

        if (!TextUtils.isEmpty(request.controller.queryString)) {
            qs.append('&').append(request.controller.queryString);
        }
        // Example query: "/horn?" + source query + "&from=<encoded name>&os=android", then "&" +
        // the controller's queryString when it is non-empty.
        final Call<ResponseBody> call = manager.getFallbackService(isPreload).singleHorn(qs.toString(), headers);
        Response<ResponseBody> response;
        // The once-only path applies only in the main process; other processes, and the main
        // process once the service is ready, get up to three attempts.
        if (!manager.isServiceReady() && ProcessUtils.isMainProcess(InnerHorn.appContext)) {
            // Horn未完成初始化配置时，主进程仅请求一次
            response = HornFetcherBatch.executeOnce(call);
        } else {
            response = HornFetcherBatch.executeWithRetry(call);
        }
        // Both executors return only 2xx, 304 or 5xx responses, so null covers IO failures and
        // every other status code.
        if (response == null) {
            log.addExtra("code", 3).addExtra("info", "response null, client net error");
            Inner.log(log.toString());
            manager.suppressPolling(request);
            record.setFetchType("net_exception");
            manager.applyCachedResult(record, request, false);
            return;
        }
        boolean isSuccess = response.isSuccessful();
        log.addExtra("code", isSuccess ? 0 : 4);
        if (!isSuccess) {
            log.addExtra("httpCode", response.code()).addExtra("info", "httpCode: " + response.code());
        }
        Inner.log(log.toString());
        if (isSuccess) {
            String newEtag = null;
            // The header name match is case-sensitive, and if several ETag headers appear the last
            // one wins.
            for (Header header : response.headers()) {
                if ("ETag".equals(header.getName())) {
                    newEtag = header.getValue();
                    record.setEtag(newEtag);
                }
            }
            // The whole body becomes a flat string map loaded into a new bean at index 0, which
            // replaces the stored one.
            Map<String, String> map = HornUtils.jsonToMap(response.body().string());
            record.setFetchType("net_single");

            StorageBean bean = new StorageBean(request.controller.name, 0);
            bean.etag = newEtag;
            bean.query = generator.getQueryWithSuffix(request.controller.queryString, hasStoredKey);
            bean.loadFromMap(map);
            bean.oldDomain = !isPreload;
            storage.saveBean(bean);
            // Saved before applying, so anything reading storage during the callback already sees
            // the new values.
            manager.applyNetResult(bean, record, request.controller);
        } else {
            // A 304 means the stored bean is current, so the cached result is applied with
            // isNotModified true.
            if (response.code() == 304) {
                record.setFetchType("net_single_304");
                manager.applyCachedResult(record, request, true);
            } else if (response.code() == 404) {
                storage.invalidate(request.controller.name);
                manager.removeMeta(targetBean.key);
            } else {
                // Reached by 5xx responses, which both executors return without retrying.
                record.setFetchType("net_exception");
                manager.applyCachedResult(record, request, false);
            }
        }

    }

    /**
     * Entry point; the check order is cache source first, then network policy, then connectivity,
     * so a cache-source request never touches the network.
     */
    public void fetch(@NonNull HornConfigRequest request) {
        try {
            HornConfigController controller = request.controller;
            final MonitorRecord record = new MonitorRecord(controller.name);

            record.setSource(request.source);
            if (request.isCacheSource()) {
                record.setFetchType("cache");
                manager.applyCachedResult(record, request, false);
                return;
            }

            if (HornUtils.canFetchFromNetwork(InnerHorn.appContext)) {
                if (NetWorkUtils.getNetworkType(InnerHorn.appContext) != NetWorkUtils.NETWORK_NONE) {
                    fetchFromNetwork(request, record);
                } else {
                    record.setFetchType("no_net");
                    manager.applyCachedResult(record, request, false);
                }
            } else {
                record.setFetchType("cache_low_priority");
                manager.applyCachedResult(record, request, false);
            }

        } catch (Throwable t) {
            // The catch also covers exceptions from the apply callbacks; the error is logged with
            // code 1 and reported, and nothing is rethrown.
            TraceLog log = new TraceLog(TraceLogNode.SINGLE_FETCH_NET)
                    .setType(request.controller.name);
            log.addExtra("code", 1)
                    .addExtra("info", t.toString());
            Inner.log(log.toString());
            reporter.report(t);
        }
    }

}
