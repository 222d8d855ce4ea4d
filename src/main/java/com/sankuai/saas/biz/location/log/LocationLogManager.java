/*
 * Queues location fixes and exception events as LocationLog rows in an ObjectBox store and uploads
 * them in batches. initBox must run before any record or report call, since each of those uses the
 * box. Each record call writes a row, counts the rows on the database scheduler, and starts an
 * upload once the count reaches the configured queue size. An upload reads all rows, posts them as
 * one JSON body, and on success deletes exactly the rows it posted. The uploading flag stops a
 * second upload from starting while one is running.
 */
package com.sankuai.saas.biz.location.log;

import android.content.Context;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.meituan.android.time.SntpClock;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.location.LocationReporterConfig;
import com.sankuai.saas.biz.location.api.Api;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.framework.BundlePlatform;

import io.objectbox.Box;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;

public class LocationLogManager {
    /**
     * Null until initBox runs.
     */
    private Box<LocationLog> box;
    /**
     * Taken by reportPendingLogs before it starts; cleared on success, on error, or when there is
     * nothing to upload.
     */
    private AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * Counting runs on the database scheduler, so the recording thread does not wait. If the count
     * fails, the failure is only logged and the new row stays queued.
     */
    private void checkIfOverflowed() {

        Observable<Long> countObservable = Observable.fromCallable(() -> {
            return countLogs();
        });
        countObservable.subscribeOn(PosSchedulers.getDbScheduler())
                .subscribe(lastCount -> {
                    onCountLoaded(lastCount);
                }, bizError -> {
                    reportCountError(bizError);
                });
    }

    /**
     * The single instance is created when getInstance first touches this holder class.
     */
    private static class INSTANCE_HOLDER {
        private static final LocationLogManager INSTANCE = new LocationLogManager();
    }

    public static LocationLogManager getInstance() {
        return INSTANCE_HOLDER.INSTANCE;
    }

    private Long countLogs() throws Exception {
        return box.count();
    }

    private List<LocationLog> getAllLogs() {
        return box.getAll();
    }

    private void removeLogs(List<LocationLog> objects) {
        box.remove(objects);
    }

    public void initBox(Context context) {
        // The application context is used so the store does not keep the passed-in context. Each
        // call builds a new store.
        box = MyObjectBox.builder().androidContext(context.getApplicationContext()).build().boxFor(LocationLog.class);
    }

    /**
     * logType 1 marks an exception row. Its location fields stay null, so the cursor writes
     * nothing for them, and the time comes from SntpClock rather than from a fix.
     */
    public void recordException(int exceptionType) {
        LocationLog log = new LocationLog();
        log.riderAccountId = BundlePlatform.getService(TrantorAccountService.class).getUserId();
        log.logType = 1;
        log.exceptionType = exceptionType;
        log.uuid = SaContext.getUuidAndReportIfEmpty();
        log.phoneOS = "android";
        log.manufacturer = SaContext.getDeviceModel();
        log.utime = SntpClock.currentTimeMillis();
        //持久化
        box.put(log);
        checkIfOverflowed();
    }

    /**
     * logType 0 marks a location row. Readings are stored as String.valueOf text, so a latitude of
     * 31.2 becomes "31.2". utime is the fix's own time.
     */
    public void recordLocation(EMPLocation location) {
        LocationLog log = new LocationLog();
        log.riderAccountId = BundlePlatform.getService(TrantorAccountService.class).getUserId();
        log.logType = 0;
        log.latitude = String.valueOf(location.getLatitude());
        log.longitude = String.valueOf(location.getLongitude());
        log.accuracy = String.valueOf(location.getAccuracy());
        log.speed = String.valueOf(location.getSpeed());
        log.bearing = String.valueOf(location.getBearing());
        log.uuid = SaContext.getUuidAndReportIfEmpty();
        log.phoneOS = "android";
        log.manufacturer = SaContext.getDeviceModel();
        log.utime = location.getTime();
        log.locationIsUsed = true;
        //持久化
        box.put(log);
        checkIfOverflowed();
    }

    public void reportPendingLogs() {
        // Returns at once if another upload holds the flag; otherwise this call takes it.
        if (!uploading.compareAndSet(false, true)) {
            return;
        }
        // For an empty list, flatMap produces an empty stream. Neither onReportSuccess nor
        // onReportError then runs, so only the completion handler clears the flag.
        Observable<Pair<List<LocationLog>, Object>> observable = Observable.fromCallable(() -> {
            return loadAllLogsForUpload();
        }).flatMap(logs -> {
            return LocationLogManager.buildPatchLogRequest(logs);
        });

        observable.subscribeOn(PosSchedulers.getDbScheduler())
                .subscribe(pair -> {
                    onReportSuccess(pair);
                }, bizError -> {
                    onReportError(bizError);
                }, () -> {
                    // 无日志时只会直接完成，需复位上传标记
                    uploading.set(false);
                });
    }

    private List loadAllLogsForUpload() throws Exception {
        uploading.set(true);
        return getAllLogs();
    }

    /**
     * Serializes all logs under the key locatingLogList with fastjson and posts them to the
     * configured log URL. zip pairs the response with the same list, so the success path deletes
     * only the rows that were sent.
     */
    private static Observable buildPatchLogRequest(List logs) {
        if (CollectionUtils.isEmpty(logs)) {
            return Observable.empty();
        }
        LocationReporterConfig config = LocationReporterConfig.getInstance();
        String url = config.getLogReportUrl();
        Map<String, Object> body = new HashMap<>();
        body.put("locatingLogList", logs);
        Observable<String> request = BundlePlatform.getService(ApiService.class)
                .getApi("https://location-api.example", Api.class)
                .reportPatchLog(url, RequestBodyBuilder.build(JSON.toJSONString(body),
                        "application/json; charset=utf-8"));
        return Observable.zip(Observable.just(logs), request, Pair::new);
    }

    private void onReportSuccess(Pair<List<LocationLog>, Object> pair) {
        uploading.set(false);
        // Removing only the sent objects keeps rows recorded during the upload queued for the next
        // batch.
        removeLogs(pair.first);
    }

    /**
     * The rows stay in the box, so the next record call that finds the count at or above the queue
     * size retries them.
     */
    private void onReportError(Throwable bizError) {
        uploading.set(false);
        box.closeThreadResources();
        IMessage message = BundlePlatform.getService(CodeLogService.class).obtainMessage();
        message.setType(1)
                .setScene("location")
                .setModule("reporter")
                .setEvent("patchLogReport")
                .setTitle("日志上报失败")
                .putValue("result", bizError.getMessage())
                .setLevel(2);
        message.report();
    }

    private void onCountLoaded(Long lastCount) {
        // With a queue size of 50, the 50th row and every later one triggers an upload attempt
        // until rows are removed.
        if (lastCount >= LocationReporterConfig
                .getInstance().getQueueSize()) {
            reportPendingLogs();
        }
    }

    /**
     * No upload is attempted here; only a message is reported.
     */
    private static void reportCountError(Throwable bizError) {
        //获取日志数量失败
        IMessage message = BundlePlatform.getService(CodeLogService.class).obtainMessage();
        message.setType(1)
                .setScene("location")
                .setModule("reporter")
                .setEvent("reportIfOverflowed")
                .setTitle("日志上报失败")
                .putValue("result", "获取count失败" + bizError.getMessage())
                .setLevel(2);
        message.report();
    }
}
