/*
 * Fetches many configs in one merged POST and holds the retry helpers that the single fetcher also
 * uses. fetchBatch answers some requests at once: all of them when network policy forbids
 * fetching, and otherwise the cache-source and throttled ones. It groups the rest by config name
 * into PairController lists. requestBatch sends one JSON body built from those groups; on failure
 * it sets the static batchFailed flag, suppresses polling and answers every pair from cache. On
 * success each returned name gets a newly stored bean per pair, and names absent from the response
 * are finished as not modified.
 */
package com.meituan.android.common.horn2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;
import com.meituan.android.common.horn2.storage.ILocalStorage;
import com.meituan.android.common.horn2.storage.StorageBean;
import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HornFetcherBatch {
    private static final HornInnerReporter reporter = new HornInnerReporter("HornFetcherBatch", 3);
    private final ILocalStorage storage;
    private final HornManager manager;
    private final Context context;
    private final boolean isSilent;

    /**
     * Shared across instances and threads; requestBatch sets it to true on a failed batch and back
     * to false on a successful one.
     */
    public static volatile boolean batchFailed = false;
    public HornFetcherBatch(ILocalStorage storage, HornManager manager, Context context, boolean isPreload) {
        this.storage = storage;
        this.manager = manager;
        this.context = context;
        // Holds the isPreload flag; it chooses the service in requestMerged and, negated, the
        // oldDomain value of saved beans.
        this.isSilent = isPreload;
    }

    /**
     * Gives every pair under every name the same fetchType and a cached result; isNotModified is
     * passed through unchanged.
     */
    private void finishRecords(@NonNull Map<String, List<PairController>> pairs, String flag, boolean isNotModified) {
        final Iterator<String> iterator = pairs.keySet().iterator();
        while (iterator.hasNext()) {
            for (HornFetcherBatch.PairController pair : pairs.get(iterator.next())) {
                final MonitorRecord record = pair.record;
                record.setFetchType(flag);
                manager.applyCachedResult(record, pair.request, isNotModified);
            }
        }
    }

    @Nullable
    static Response<ResponseBody> executeOnce(Call<ResponseBody> call) {
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful() || response.code() == 304 || response.code() >= 500) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 正常请求、304 和 5xx 不重试，立即返回
     * 其它情况最多重试两次
     * */
    @Nullable
    static Response<ResponseBody> executeWithRetry(Call<ResponseBody> call) {

        // Each attempt executes a clone because a call object runs only once. Waits after failures
        // are 1000, 2000 and 3000 ms, so three IOExceptions cost about six seconds before null is
        // returned.
        for (int i = 0; i < 3; ++i) {
            try {
                Response<ResponseBody> response = call.clone().execute();
                if (response.isSuccessful() || response.code() == 304) {
                    return response;
                } else {
                    if (response.code() >= 500) {
                        return response;
                    } else {
                        sleepQuietly(i * 1000 + 1000);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                sleepQuietly(i * 1000 + 1000);
            }
        }
        return null;
    }

    /**
     * Suppresses polling for every request in the batch; requestBatch calls it before
     * finishRecords on failure.
     */
    private void cancelAll(@NonNull Map<String, List<PairController>> pairs) {
        final Iterator<String> iterator = pairs.keySet().iterator();
        while (iterator.hasNext()) {
            for (HornFetcherBatch.PairController pair : pairs.get(iterator.next())) {
                manager.suppressPolling(pair.request);
            }
        }
    }

    @VisibleForTesting
    public String buildRequestJson(@NonNull Map<String, List<PairController>> batches) throws JSONException {

        JSONObject object = new JSONObject();
        final Iterator<Map.Entry<String, List<PairController>>> iterator = batches.entrySet().iterator();
        while(iterator.hasNext()) {
            final Map.Entry<String, List<PairController>> next = iterator.next();
            final List<PairController> lastPair = next.getValue();
            final PairController lastController = lastPair.get(lastPair.size()-1);

            final HornConfigController controller = lastController.controller;
            JSONObject request = new JSONObject();
            // When the stored etag is null, org.json's put removes the key, so the entry carries
            // no etag.
            request.put("etag", lastController.bean.etag);
            // 组装query
            StringBuilder qs = new StringBuilder();
            if (controller.queryString != null) {
                qs.append(controller.queryString);
            }
            if (qs.length() > 0) {
                qs.append('&');
            }
            // isTestMode is set only on the last pair of each list; requestBatch later reads it
            // per pair when building the saved query.
            lastController.isTestMode = manager.hasStoredKey(next.getKey());
            qs.append("os=").append(lastController.isTestMode ? "android_test" : "android");
            request.put("query", qs.toString());
            object.put(next.getKey(), request.toString());
        }
        return object.toString();
    }

    public void fetchBatch(@NonNull List<HornConfigRequest> requestList, String source) {
        // The policy check comes first, so even cache-source requests are tagged
        // cache_low_priority here.
        if (!HornUtils.canFetchFromNetwork(context)) {
            for (HornConfigRequest request : requestList) {
                final MonitorRecord record = new MonitorRecord(request.controller.name);
                record.setSource(source);
                record.setFetchType("cache_low_priority");
                manager.applyCachedResult(record, request, false);
            }
            return;
        }
        // 检查过滤拉取
        final Map<String, List<PairController>> pairs = new HashMap<>();
        for (HornConfigRequest request : requestList) {
            final MonitorRecord record = new MonitorRecord(request.controller.name);
            record.setSource(source);
            if (request.isCacheSource()) {
                record.setFetchType("cache");
                manager.applyCachedResult(record, request, false);
                continue;
            }
            final StorageBean bean = storage.getStorageBean(request.controller.name, 0);
            // fetch throttle
            if (request.allowNetwork && manager.isFetchThrottled(bean, record)) {
                record.setFetchType("cache_duration");
                manager.applyCachedResult(record, request, false);
                continue;
            }

            // Duplicate names share one list, so the server is asked once per name but every
            // request still gets its own callback.
            List<PairController> list = pairs.get(request.controller.name);
            if (list == null) {
                list = new ArrayList<>(1);
                pairs.put(request.controller.name, list);
            }
            list.add(new PairController(request, record, bean));
        }
        // Nothing left to fetch, so no network call is made.
        if (pairs.isEmpty()) {
            return;
        }
        // A throwable from the connectivity check or the batch is reported and logged with code 1;
        // pairs not yet finished get no callback.
        try {
            if (NetWorkUtils.getNetworkType(context) == NetWorkUtils.NETWORK_NONE) {
                finishRecords(pairs, "no_net", false);
                return;
            }
            requestBatch(pairs, source);
        } catch (Throwable t) {
            reporter.report(t);
            TraceLog log = new TraceLog(TraceLogNode.BATCH_FETCH_NET)
                    .setMerge(true)
                    .setTypes(new ArrayList<>(pairs.keySet()));
            log.addExtra("code", 1).addExtra("info", t.toString());
            Inner.log(log.toString());
        }
    }

    @VisibleForTesting
    void requestBatch(@NonNull Map<String, List<PairController>> pairs, String source) throws JSONException {
        QueryGenerator generator = new QueryGenerator();
        // batch request
        final Response<ResponseBody> response = requestMerged(pairs, generator, source);
        // prepare log
        TraceLog log = new TraceLog(TraceLogNode.BATCH_FETCH_NET)
                .setMerge(true)
                .setTypes(new ArrayList<>(pairs.keySet()));
        // 处理网络失败
        boolean isFailed = false;
        if (response == null) {
            log.addExtra("code", 2).addExtra("info",
                    "response null, client net error");
            isFailed = true;
        } else if (!response.isSuccessful()) {
            log.addExtra("code", 3)
                    .addExtra("httpCode", response.code())
                    .addExtra("info", "httpCode: " + response.code());
            isFailed = true;
        } else {
            log.addExtra("code", 0);
        }
        Inner.log(log.toString());
        if (isFailed) {
            // horn batch fetch error
            batchFailed = true;
            cancelAll(pairs);
            finishRecords(pairs, "net_exception", false);
            return;
        }
        batchFailed = false;

        // 处理请求到的结果并缓存
        Map<String, String> result = HornUtils.jsonToMap(response.body().string());
        final Iterator<Map.Entry<String, String>> iterator = result.entrySet().iterator();

        while(iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();

            Map<String, String> map = HornUtils.jsonToMap(entry.getValue());
            final String name = entry.getKey();
            List<PairController> controllers = pairs.get(name);
            // Names in the response that were not requested are skipped.
            if (controllers == null) {
                continue;
            }
            final String etag = map.get("etag");
            final String data = map.get("data");
            for (PairController controller : controllers) {
                final MonitorRecord record = controller.record;
                record.setEtag(etag);
                record.setFetchType("net_batch");
                // Each pair gets its own bean, so the same content is saved once per duplicate
                // request.
                StorageBean bean = new StorageBean(name, 0);
                bean.loadFromMap(HornUtils.jsonToMap(data));
                bean.etag = etag;
                bean.query = generator.getQueryWithSuffix(controller.controller.queryString, controller.isTestMode);
                bean.oldDomain = !isSilent;
                storage.saveBean(bean);
                manager.applyNetResult(bean, record, controller.controller);
            }
            // Safe during the loop because the iteration runs over the result map; whatever stays
            // in pairs was not answered by the server.
            pairs.remove(name);
        }

        // Names the server left out are treated like a 304 and answered from cache with
        // isNotModified true.
        if (!pairs.isEmpty()) {
            // 对返回结果的未处理项执行回调
            finishRecords(pairs, "net_batch_304", true);
        }
    }

    @VisibleForTesting
    Response<ResponseBody> requestMerged(@NonNull Map<String, List<PairController>> pairs,
                                         @NonNull QueryGenerator generator, String source) throws JSONException {
        // 组合批量查询的请求体
        RequestBody requestBody = RequestBodyBuilder.build(buildRequestJson(pairs).getBytes(), "application/json");
        // The version check picks the retry policy: version 1 retries up to three times, and any
        // other version tries once.
        final Call<ResponseBody> call = manager.getService(isSilent)
                .mergeHorn("/hornNew?" + generator.getQueryWithSource(source), requestBody);

        if (manager.getCurrentVersion() == 1) {
            return executeWithRetry(call);
        } else {
            return executeOnce(call);
        }
    }

    /**
     * 配置转化为二元组HornConfigRequest、Record索引关系对
     * 映射结构：name -> PairController列表
     * */
    @VisibleForTesting
    static class PairController {
        private final HornConfigRequest request;
        private final HornConfigController controller;
        private final MonitorRecord record;
        /**
         * Stored snapshot read in fetchBatch; buildRequestJson sends its etag.
         */
        private final StorageBean bean;
        /**
         * Written by buildRequestJson and read by requestBatch to choose the saved query suffix.
         */
        private boolean isTestMode;
        @VisibleForTesting
        PairController(HornConfigRequest request, MonitorRecord record, StorageBean bean) {
            this.request = request;
            this.controller = request.controller;
            this.record = record;
            this.bean = bean;
        }
    }

    @VisibleForTesting
    static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
