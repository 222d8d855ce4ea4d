/*
 * Collects timing and size metrics for a load as the loader reports events, then attaches the
 * result to the loaded resource or returns it on failure. Load-level fields and a list of
 * per-request timing records live in one shared base record. Download-task records live in a
 * concurrent map keyed by bundle name and version, each seeded from a copy of the base when a task
 * for that key is first enqueued. An enqueue appends a new request or task record, and later
 * events fill in only the last record in that list, so an event that arrives before any enqueue is
 * dropped. At the end, onLoadSuccess or buildMonitorData copies download details from the last
 * task record and derives costs from the first and last records.
 */
package com.meituan.met.mercury.load.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.met.mercury.load.bean.DDDMonitorData;
import com.meituan.met.mercury.load.core.DDDEventListener;
import com.meituan.met.mercury.load.core.DDLoadHornConfig;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDLoaderContext;
import com.meituan.met.mercury.load.core.DDLoaderException;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.repository.BaseLoadRequest;
import com.meituan.met.mercury.load.repository.task.AbstractDownloadTask;
import com.meituan.met.mercury.load.utils.DDLogger;
import com.meituan.met.mercury.load.utils.DDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DDDMetricsEventListener implements DDDEventListener {

    /**
     * Shared by every request this listener sees; copies of it seed the task records and the
     * record attached to cache-hit resources.
     */
    private final DDDMonitorData baseMonitorData;
    /**
     * One record per "name-version" key; putIfAbsent settles races when two threads create the
     * record for the same key.
     */
    private final ConcurrentHashMap<String, DDDMonitorData> taskMonitorMap;

    /**
     * Instances come only from create, which returns null when metrics are turned off.
     */
    private DDDMetricsEventListener() {
        baseMonitorData = new DDDMonitorData();
        taskMonitorMap = new ConcurrentHashMap<>();
    }

    /**
     * The static notify helpers look up the listener carried by the request or task and do nothing
     * when either is null, so callers need not check whether metrics are on.
     */
    public static void notifyRequestStart(BaseLoadRequest request) {
        if (request == null) {
            return;
        }
        DDDEventListener eventListener = request.getEventListener();
        if (eventListener != null) {
            eventListener.onRequestStart(request);
        }
    }

    /**
     * Forwards to onDownloadSuccess, which is where the task enqueue time is recorded and a new
     * task record appended.
     */
    public static void notifyDownloadTaskEnqueued(AbstractDownloadTask task) {
        if (task == null) {
            return;
        }
        DDDEventListener eventListener = task.getEventListener();
        if (eventListener != null) {
            eventListener.onDownloadSuccess(task);
        }
    }

    /**
     * Forwards to onRequestFailure, which appends a new request record stamped with the enqueue
     * time; onRequestStart and the end handlers touch only the last record, so this must run first
     * for each request.
     */
    public static void notifyRequestEnqueued(BaseLoadRequest request) {
        if (request == null) {
            return;
        }
        DDDEventListener eventListener = request.getEventListener();
        if (eventListener != null) {
            eventListener.onRequestFailure(request);
        }
    }

    /**
     * Forwards to onRequestCancel, which stamps the end time on the last request record.
     */
    public static void notifyRequestEnd(BaseLoadRequest request) {
        if (request == null) {
            return;
        }
        DDDEventListener eventListener = request.getEventListener();
        if (eventListener != null) {
            eventListener.onRequestCancel(request);
        }
    }

    /**
     * Forwards to onRequestSuccess, which stamps a copy of the base record and attaches it to each
     * resource in the list.
     */
    public static void notifyResourceHitCache(BaseLoadRequest request, List<DDResource> list) {
        if (request == null) {
            return;
        }
        DDDEventListener eventListener = request.getEventListener();
        if (eventListener != null) {
            eventListener.onRequestSuccess(request, list);
        }
    }

    @Override
    public void onStrategyChanged(DDLoadStrategy loadStrategy) {
        // Stamps loadStart and captures the current activity name and URI into the base record,
        // which later copies inherit.
        baseMonitorData.loadStart = System.currentTimeMillis();
        baseMonitorData.loadStrategy = loadStrategy;
        baseMonitorData.curResumedActivityName = DDLoaderContext.getCurResumedActivityName();
        baseMonitorData.curUriForActivity = DDLoaderContext.getCurUriForActivity();
    }

    @Override
    public void onRequestStart(BaseLoadRequest request) {
        if (request == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        DDLogger.logEvent(request.getBusiness(), "RequestStart-" + request, null);

        // Only the most recent request record is updated; if no enqueue has happened yet, the
        // start time is discarded.
        DDDMonitorData.RequestData data = DDUtils.getLast(baseMonitorData.requestData);
        if (data == null) {
            return;
        }
        data.requestStart = startTime;
    }

    @Override
    public void onRequestSuccess(BaseLoadRequest request, List<DDResource> list) {
        if (request == null) {
            return;
        }

        long successTime = System.currentTimeMillis();
        DDLogger.logEvent(request.getBusiness(), "RequestResourceHitCache-" + request, null);

        // Works on a copy so the resources get their own record; if the copy is null or has no
        // request records, nothing is attached.
        DDDMonitorData monitorData = baseMonitorData.copy();
        if (monitorData == null) {
            return;
        }
        DDDMonitorData.RequestData data = DDUtils.getLast(monitorData.requestData);
        if (data == null) {
            return;
        }
        data.requestEnd = successTime;

        // The list is iterated without a null check, so callers must pass a non-null list; null
        // elements are skipped.
        for (DDResource resource : list) {
            if (resource != null) {
                resource.setMonitorData(monitorData);
            }
        }
    }

    @Override
    public void onRequestFailure(BaseLoadRequest request) {
        if (request == null) {
            return;
        }

        long enqueueTime = System.currentTimeMillis();
        DDLogger.logEvent(request.getBusiness(), "RequestEnqueued-" + request, null);

        // Each enqueue adds one record, so a request enqueued twice leaves two records and
        // computeCosts measures from the first enqueue to the last end.
        DDDMonitorData.RequestData data = new DDDMonitorData.RequestData();
        data.requestEnqueued = enqueueTime;

        List<DDDMonitorData.RequestData> list = baseMonitorData.requestData;
        if (list == null) {
            list = new ArrayList<>();
            baseMonitorData.requestData = list;
        }
        list.add(data);
    }

    @Override
    public void onRequestCancel(BaseLoadRequest request) {
        if (request == null) {
            return;
        }

        long endTime = System.currentTimeMillis();
        DDLogger.logEvent(request.getBusiness(), "onRequestEnd-" + request, null);
        DDDMonitorData.RequestData data = DDUtils.getLast(baseMonitorData.requestData);
        if (data == null) {
            return;
        }
        data.requestEnd = endTime;
    }

    @Override
    public void onDownloadStart(AbstractDownloadTask task) {
        if (task == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        // Task records are found by bundle name and version, e.g. "foo" and "1.2" give "foo-1.2";
        // events for a key with no enqueued task are dropped.
        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onDownloadTaskStart-", null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        data.downloadTaskStart = startTime;
    }

    @Override
    public void onDownloadSuccess(AbstractDownloadTask task) {
        if (task == null) {
            return;
        }

        long successTime = System.currentTimeMillis();
        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "DownloadTaskEnqueued-", null);

        // The first enqueue for a key seeds its record from the base record, so it carries the
        // load start, strategy and request records as they stand at that moment.
        DDDMonitorData monitorData = taskMonitorMap.get(key);
        if (monitorData == null) {
            monitorData = baseMonitorData.copy();
            if (monitorData == null) {
                return;
            }
            // If another thread stored a record for the key in the meantime, that one is used and
            // this copy is discarded, so each key keeps one record.
            DDDMonitorData existing = taskMonitorMap.putIfAbsent(key, monitorData);
            if (existing != null) {
                monitorData = existing;
            }
        }
        DDDMonitorData.DownloadTaskMonitorData data = new DDDMonitorData.DownloadTaskMonitorData();
        data.downloadTaskEnqueued = successTime;

        // Appends under the record's lock because several tasks for the same key may enqueue at
        // once.
        synchronized (monitorData) {
            List<DDDMonitorData.DownloadTaskMonitorData> downloadTaskData = monitorData.downloadTaskData;
            if (downloadTaskData == null) {
                downloadTaskData = new ArrayList<>();
                monitorData.downloadTaskData = downloadTaskData;
            }

            downloadTaskData.add(data);
        }
    }

    @Override
    public void onDownloadFinish(AbstractDownloadTask task) {
        if (task == null) {
            return;
        }

        long endTime = System.currentTimeMillis();
        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onUnzipEnd-", null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        data.unzipEnd = endTime;
    }

    @Override
    public void onDownloadFileMd5Checked(AbstractDownloadTask task, long cost) {
        if (task == null) {
            return;
        }

        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onDownloadFileMd5Checked-" + cost, null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        data.downloadMD5Cost = cost;
    }

    @Override
    public void onFinalMd5Checked(AbstractDownloadTask task, long cost) {
        if (task == null) {
            return;
        }

        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onFinalMd5Checked-", null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        data.finalMD5Cost = cost;
    }

    @Override
    public void onDownloadFileStart(AbstractDownloadTask task) {
        if (task == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onDownloadFileStart-", null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        data.downloadFileStart = startTime;
    }

    @Override
    public void onUnzipStart(AbstractDownloadTask task) {
        if (task == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onUnzipStart-", null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        data.unzipStart = startTime;
    }

    @Override
    public void onPatchStart(AbstractDownloadTask task) {
        if (task == null) {
            return;
        }

        long startPatchTime = System.currentTimeMillis();
        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onPatchStart-", null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        data.patchStart = startPatchTime;
    }

    @Override
    public void onPatchEnd(AbstractDownloadTask task) {
        if (task == null) {
            return;
        }

        long endPatchTime = System.currentTimeMillis();
        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onPatchEnd-", null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        data.patchEnd = endPatchTime;
    }

    @Override
    public void onDownloadError(AbstractDownloadTask task, int code, String msg) {
        if (task == null) {
            return;
        }

        long endTime = System.currentTimeMillis();
        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onDownloadTaskEnd-", null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        // This handler is the only one here that sets downloadTaskEnd, the end point computeCosts
        // uses for downloadTaskCost, together with the code and message.
        data.downloadTaskEnd = endTime;
        data.code = code;
        data.message = msg;
    }

    @Override
    public void onDownloadCancel(AbstractDownloadTask task) {
        if (task == null) {
            return;
        }

        long endTime = System.currentTimeMillis();
        String key = joinKey(task.getBundleName(), task.getBundleVersion());
        DDLogger.logEvent(key, "onDownloadFileEnd-", null);

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(taskMonitorMap.get(key));
        if (data == null) {
            return;
        }
        // Besides the end time, this copies the downloaded length, bundle size and task type that
        // fillDownloadInfo later reads.
        data.downloadFileEnd = endTime;
        data.downloadedLength = task.getDownloadedLength();
        data.bundleSize = task.getBundleSize();
        data.taskType = task.getTaskType();
    }

    @Override
    public void onLoadSuccess(DDResource resource) {
        long successTime = System.currentTimeMillis();
        if (resource == null) {
            return;
        }
        // Prefers the record onRequestSuccess attached on a cache hit and falls back to the task
        // record for the resource's name and version.
        DDDMonitorData monitorData = resource.getMonitorData();
        String key = joinKey(resource.getName(), resource.getVersion());
        if (monitorData == null) {
            monitorData = taskMonitorMap.get(key);
        }
        if (monitorData == null) {
            return;
        }

        monitorData.loadEnd = successTime;
        monitorData.code = 0;

        // Download details are filled before downloadType is set for presets, so a preset resource
        // overwrites the type fillDownloadInfo copied.
        fillDownloadInfo(monitorData);
        computeCosts(monitorData);

        // Network is checked first: a resource reporting both network and preset gets "net", and
        // one reporting neither gets "cached".
        monitorData.source = resource.isFromNet() ? "net"
            : resource.isPreset() ? "preset" : "cached";
        if (resource.isPreset()) {
            monitorData.downloadType = "preset";
        }

        resource.setMonitorData(monitorData);

        DDLogger.logEvent(key, "onLoadSuccess", null);
    }

    @Override
    public DDDMonitorData buildMonitorData(boolean loadSuccess, Exception e) {
        long requestEnd = System.currentTimeMillis();
        // An empty key (no exception, not a DDLoaderException, or missing name or version) means
        // no task record can be matched.
        String key = buildErrorKey(e);

        Map<String, Object> map = new HashMap<>(1);
        // Success, no exception or no usable key each return a copy of the base record stamped
        // with loadEnd, without download details or costs; the result is null if the copy is null.
        if (loadSuccess
            || e == null
            || TextUtils.isEmpty(key)) {

            DDDMonitorData monitorData = baseMonitorData.copy();
            if (monitorData != null) {
                monitorData.loadEnd = requestEnd;
                map.put("monitorData", monitorData);
            }
            DDLogger.logEvent(key, "onLoadFail no Res", map);
            return monitorData;
        }

        // Otherwise the failing bundle's task record is reused when present, and its loadEnd,
        // download details and costs are written into it directly.
        DDDMonitorData monitorData = taskMonitorMap.get(key);
        if (monitorData == null) {
            monitorData = baseMonitorData.copy();
            if (monitorData == null) {
                return null;
            }
        }

        monitorData.loadEnd = requestEnd;
        fillDownloadInfo(monitorData);
        computeCosts(monitorData);

        map.put("monitorData", monitorData);
        DDLogger.logEvent(key, "onLoadFail", map);

        return monitorData;
    }

    /**
     * Copies type, downloaded length and bundle size from the last task record; a record with no
     * tasks is left unchanged.
     */
    private void fillDownloadInfo(DDDMonitorData monitorData) {
        if (monitorData == null) {
            return;
        }

        DDDMonitorData.DownloadTaskMonitorData data = lastDownloadTaskData(monitorData);
        if (data == null) {
            return;
        }
        monitorData.downloadType = data.taskType;
        monitorData.downloadLengthForSuccess = data.downloadedLength;
        monitorData.bundleSize = data.bundleSize;
    }

    /**
     * Each cost spans the first record's start to the last record's end, e.g. first request
     * enqueued at 1000 and last request ended at 1450 gives requestCost 450; with one record,
     * first and last are the same.
     */
    private void computeCosts(DDDMonitorData monitorData) {
        if (monitorData == null) {
            return;
        }

        List<DDDMonitorData.RequestData> requestDatas = monitorData.requestData;

        DDDMonitorData.RequestData firstRequestData = DDUtils.getFirst(requestDatas);
        DDDMonitorData.RequestData lastRequestData = DDUtils.getLast(requestDatas);
        if (firstRequestData != null
            && lastRequestData != null) {
            monitorData.requestCost = lastRequestData.requestEnd - firstRequestData.requestEnqueued;
        }

        List<DDDMonitorData.DownloadTaskMonitorData> taskDatas = monitorData.downloadTaskData;

        DDDMonitorData.DownloadTaskMonitorData firstDownloadTaskData = DDUtils.getFirst(taskDatas);
        DDDMonitorData.DownloadTaskMonitorData lastDownloadTaskData = DDUtils.getLast(taskDatas);
        if (firstDownloadTaskData != null
            && lastDownloadTaskData != null) {
            monitorData.downloadTaskCost =
                lastDownloadTaskData.downloadTaskEnd - firstDownloadTaskData.downloadTaskEnqueued;
        }
    }

    @Nullable
    private DDDMonitorData.DownloadTaskMonitorData lastDownloadTaskData(DDDMonitorData monitorData) {
        if (monitorData == null) {
            return null;
        }
        return DDUtils.getLast(monitorData.downloadTaskData);
    }

    /**
     * Returns null when enableDDDMetrics is off, so callers must null-check; each call builds a
     * separate listener with its own base record and task map.
     */
    public static DDDMetricsEventListener create() {
        if (!DDLoadHornConfig.enableDDDMetrics) {
            DDLogger.debug("disable DDDMetricsEventListener");
            return null;
        }

        DDLogger.debug("DDDMetricsEventListener create");
        return new DDDMetricsEventListener();
    }

    @NonNull
    private String buildErrorKey(Exception e) {
        // Returns "" rather than null so callers can test the key with TextUtils.isEmpty.
        if (e == null) {
            return "";
        }

        String bundleName = "";
        String version = "";
        if (e instanceof DDLoaderException) {
            DDLoaderException loaderException = (DDLoaderException) e;
            bundleName = loaderException.getBundleName();
            version = loaderException.getBundleVersion();
        }

        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(version)) {
            return "";
        }

        return joinKey(bundleName, version);
    }

    /**
     * String concatenation turns a null name or version into the text "null", e.g. "null-1.2".
     */
    private String joinKey(String name, String version) {
        return name + '-' + version;
    }
}
