/*
 * Collects config sync requests in a queue and pulls them in merged batches on a single background
 * thread. enqueue adds a request and, when it creates the queue, submits a run if start has been
 * called; start submits one run in any case. Each run swaps the queue for an empty list, drops
 * requests that no longer want syncing, posts one JSON body covering all types to the merge
 * endpoint, and answers each request through onSynced or onResult. A run leaves pendingRequests
 * null when nothing arrived meanwhile, so the next enqueue schedules again; otherwise it
 * reschedules itself.
 */
package com.meituan.android.common.horn2;

import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;
import com.meituan.android.common.horn2.storage.StorageBean;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class HornSyncFetcher {
    private @NonNull HornServiceController controller;
    /**
     * A single thread keeps runs serial, so syncPending never overlaps itself when driven by
     * submitSync.
     */
    private final ExecutorService executor = Jarvis.newSingleThreadExecutor("horn-sync");
    @GuardedBy("this") @VisibleForTesting List<ISyncRequest> pendingRequests;
    @VisibleForTesting HornInnerReporter reporter = new HornInnerReporter("HornSyncFetcher", 1);
    /**
     * Before start, enqueue only queues requests; start then drains everything queued so far.
     */
    private volatile boolean started = false;

    public HornSyncFetcher(@NonNull HornServiceController controller) {
        this.controller = controller;
    }

    public void start() {
        started = true;
        submitSync();
    }

    /**
     * Every request gets the same info map: code 1 after an exception, code 2 after a failed HTTP
     * status.
     */
    void failRequests(@NonNull List<ISyncRequest> pendingRequests, HashMap<String, Object> callbackInfo) {
        for(ISyncRequest request: pendingRequests) {
            request.onResult(callbackInfo);
        }
    }

    /**
     * Answers each request from the top-level entry keyed by its type. A missing type is reported
     * to the monitor service, when one exists, and fails with code 3. Otherwise the entry's data
     * and etag fill a new StorageBean, which is delivered unless the requested version is newer.
     * For example, target 5 against response 4 fails with code 4, while 5 against 5 or 6 syncs.
     */
    void parseResponse(@NonNull List<ISyncRequest> pendingRequests, @NonNull Set<String> testTypes, @NonNull String responseString, @NonNull QueryGenerator generator, @Nullable String requestBody) throws JSONException {
        JSONObject response = new JSONObject(responseString);
        for (ISyncRequest request : pendingRequests) {
            String type = request.type();
            JSONObject data = response.optJSONObject(type);
            if(data == null) {
                if(Inner.monitorService != null) {
                    final HashMap<String, Object> logData = new HashMap<>();
                    logData.put("type", request.type());
                    logData.put("isDebug", testTypes.contains(request.type()));
                    logData.put("requestBody", requestBody);
                    logData.put("responseBody", responseString);
                    Inner.monitorService.reportEvent("horn_server_miss", logData);
                }
                HashMap<String, Object> info = new HashMap<>();
                info.put("code", 3);
                info.put("info", "miss config in response");
                request.onResult(info);
            } else {
                StorageBean bean = new StorageBean(request.type(), 0);
                bean.loadFromMap(HornUtils.jsonToMap(data.optJSONObject("data")));
                bean.etag = data.optString("etag");
                // Test types get the test variant of the suffixed query.
                bean.query = generator.getQueryWithSuffix(request.getQuery(), testTypes.contains(request.type()));
                bean.oldDomain = false;
                if(request.getVersion() > bean.version) {
                    HashMap<String, Object> info = new HashMap<>();
                    info.put("code", 4);
                    info.put("info", "targetVersion > responseVersion");
                    info.put("targetVersion", request.getVersion());
                    info.put("responseVersion", bean.version);
                    request.onResult(info);
                } else {
                    Inner.log(new TraceLog(TraceLogNode.SYNC_SUCCESS).setType(request.type()).addExtra("targetVersion", request.getVersion()).addExtra("responseVersion", bean.version).toString());
                    request.onSynced(bean);
                }
            }
        }
    }

    /**
     * Only the call that creates the list schedules a run. Later calls just append, and a running
     * syncPending picks them up through its reschedule check.
     */
    public void enqueue(@NonNull ISyncRequest request) {
        boolean startImmediately = false;
        synchronized (this) {
            if(pendingRequests == null) {
                pendingRequests = new LinkedList<>();
                startImmediately = true;
            }
            pendingRequests.add(request);
        }
        if(startImmediately)
            scheduleIfStarted();
    }

    void pullMerge(@Nullable List<ISyncRequest> requests) throws JSONException, IOException {
        if(requests == null || requests.isEmpty())
            return;

        QueryGenerator generator = createQueryGenerator();
        generator.getQuery();
        String suffix = generator.getQueryWithSource("syncFetcher");

        JSONObject body = new JSONObject();
        Set<String> testTypes = new HashSet<>();
        ArrayList<String> types = new ArrayList<>();
        for(ISyncRequest request: requests) {
            JSONObject typeBody = new JSONObject();
            String query = request.getQuery();
            // Test mode records the type and appends os=android_test, so a=1 becomes
            // a=1&os=android_test and an empty query becomes os=android_test.
            if (request.isTestMode()) {
                testTypes.add(request.type());
                query = TextUtils.isEmpty(query) ? "os=android_test" : query + "&" + "os=android_test";
            }
            typeBody.put("query", query);
            long version = request.getVersion();
            // -1 means no target version, so configVersion is left out of that type's body.
            if (version != -1) {
                typeBody.put("configVersion", version);
            }
            // Types are keys, so two requests of one type share a single body entry, with the
            // later values winning. Both are answered from the same response entry.
            body.put(request.type(), typeBody);
            types.add(request.type());
        }
        String url = "/horn/pull/merge?os=android&"+suffix;
        String bodyString = body.toString();
        Response<ResponseBody> response = controller.getHorn3Api().mergePull(url, RequestBodyBuilder.build(bodyString.getBytes(), "application/json")).execute();
        Inner.log(new TraceLog(TraceLogNode.SYNC_PULL_MERGE_RESULT).setMerge(true).setTypes(types).addExtra("httpCode", response.code()).toString());
        // The try block closes the body after parsing. Any unsuccessful HTTP code fails every
        // request with code 2.
        if(response.isSuccessful()) {
            //关闭responseBody
            try(ResponseBody body3 = response.body()) {
                parseResponse(requests, testTypes, body3.string(), generator, bodyString);
            }
        } else {
            HashMap<String, Object> info = new HashMap<>();
            info.put("code", 2);
            info.put("httpCode", response.code());
            info.put("info", "httpCode: " + response.code());
            failRequests(requests, info);
        }
    }

    @VisibleForTesting
    void scheduleIfStarted() {
        if(started) {
            submitSync();
        }
    }

    /**
     * The queue is swapped under the lock so that enqueue can append to a fresh list while the
     * network call runs.
     */
    @VisibleForTesting
    void syncPending() {
        List<ISyncRequest> currentPendingRequest;
        boolean scheduleNext = false;
        synchronized (this) {
            currentPendingRequest = pendingRequests;
            pendingRequests = new LinkedList<>();
            scheduleNext = true;
        }
        try {
            if(currentPendingRequest != null) {
                Iterator<ISyncRequest> iterator = currentPendingRequest.iterator();
                while(iterator.hasNext()) {
                    ISyncRequest request = iterator.next();
                    // Requests that no longer need syncing are dropped without any callback.
                    if(!request.shouldSync()) {
                        iterator.remove();
                    }
                }
            }
            pullMerge(currentPendingRequest);
        } catch (Throwable t) {
            // Every failure answers the whole batch with code 1, but only exceptions other than
            // IOException reach the reporter.
            if(!(t instanceof IOException)) {
                reporter.report(t);
            }
            HashMap<String, Object> error = new HashMap<>();
            error.put("code", 1);
            error.put("info", t.toString());
            failRequests(currentPendingRequest, error);
        }
        // If requests arrived during the pull, another run is submitted; otherwise the list
        // returns to null so the next enqueue schedules one.
        synchronized (this) {
            scheduleNext = !pendingRequests.isEmpty();
            if(!scheduleNext) {
                pendingRequests = null;
            }
        }
        if(scheduleNext) {
            scheduleIfStarted();
        }
    }

    @VisibleForTesting
    QueryGenerator createQueryGenerator() {
        return new QueryGenerator();
    }

    public void submitSync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncPending();
            }
        });
    }

    /**
     * When driven by submitSync, these callbacks run on the horn-sync thread.
     */
    interface ISyncRequest {
        void onSynced(@NonNull StorageBean result);
        void onResult(@Nullable Map<String, Object> error);
        @NonNull String type();
        long getVersion();
        boolean shouldSync();
        @Nullable String getQuery();
        boolean isTestMode();
    }
}
