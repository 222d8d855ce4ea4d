/*
 * Buffers location fixes in memory and posts them in batches as JSON, and separately posts
 * location exceptions to an error endpoint. reportLocation appends each fix to reportBodies and,
 * once the buffer holds batchSize entries, calls flushBatch. flushBatch snapshots and clears the
 * buffer, sends the snapshot on the io scheduler, and puts it back at the front if the send fails.
 * Report URL, time window and batchSize come from stored configuration via reloadConfig. Every
 * read or write of reportBodies holds that list's monitor.
 */
package com.sankuai.saas.biz.location;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.time.SntpClock;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.location.api.Api;
import com.sankuai.saas.biz.location.api.Api.ReportBody;
import com.sankuai.saas.biz.location.log.LocationLogManager;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.location.LocationReporter;
import com.sankuai.saas.foundation.location.LocationService;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.foundation.location.utils.LocationConfigurationImpl;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.navi.safety.NaviSafetyReporter;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.biz.location.util.RetryWithDelay;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class BatchLocationReporterImpl implements LocationReporter<EMPLocation> {

    /**
     * Storage keys read by reloadConfig and written by the setters, so values set at run time are
     * what the next reloadConfig reads.
     */
    private static final String startTimeKey = "kLocationReporterStartTime";
    private static final String endTimeKey = "kLocationReporterEndTime";
    private static final String reporterUrlKey = "kBatchLocationReporterUrl";
    private static final String moduleName = "batchReporter";
    private String startTime;
    private String endTime;
    private String reportUrl;
    /**
     * Pending fixes not yet sent, and also the lock for every access to itself, because fixes are
     * appended by callers while failed batches are put back from the Rx callbacks.
     */
    private final List<ReportBody> reportBodies = new ArrayList<>();
    /**
     * Fixes needed to trigger a flush; the constructor's reloadConfig call replaces the 10.
     */
    private int batchSize = 10;

    BatchLocationReporterImpl() {
        reloadConfig();
    }

    /**
     * Error path of the extra-params send: logs and raises exception type 5 but, unlike
     * onBatchFailed, does not put the batch back.
     */
    private void handleReportFailure(Throwable t) {
        logReportFailure(t.getMessage());
        reportLocationException(5);
    }

    /**
     * No report URL or distance reporting disabled drops the buffer; outside the time window stops
     * locating and keeps the buffer; otherwise the buffer is snapshotted and sent.
     */
    private void flushBatch() {
        if (TextUtils.isEmpty(reportUrl) || !LocationConfigurationImpl.getInstance().isEnableLocationDistanceReport()) {
            synchronized (reportBodies) {
                reportBodies.clear();
            }
            return;
        }

        if (!isWithinTimeWindow(startTime, endTime)) {
            BundlePlatform.getService(LocationService.class).stopLocating();
            return;
        }

        // Copy and clear in one locked step, so fixes added during the request go into the next
        // batch and are not sent twice.
        List<ReportBody> batchCopy;
        synchronized (reportBodies) {
            batchCopy = new ArrayList<>(reportBodies);
            reportBodies.clear();
        }

        Map<String, Object> payload = new HashMap<>();
        payload.put("storeId", BundlePlatform.getService(TrantorAccountService.class).getStoreId());
        payload.put("cityId", BundlePlatform.getService(TrantorAccountService.class).getCityId());
        payload.put("locationInfoList", batchCopy);

        // A response goes to onBatchReported and an error to onBatchFailed, both with the snapshot
        // so it can be re-queued.
        Observable.fromCallable(() -> {
                    return buildBatchBody(payload);
                }).subscribeOn(Schedulers.io())
                .flatMap(requestBody -> batchReport2(requestBody))
                .subscribe(
                        response -> onBatchReported(batchCopy, response),
                        throwable -> onBatchFailed(batchCopy, throwable)
                );
        // Runs right after subscribing, without waiting for the upload or depending on its result.
        NaviSafetyReporter.reportNaviPosition(payload);
    }

    /**
     * True when start or end is unset; false when either is not three colon-separated parts or
     * fails to parse. All three are parsed with one HH:mm:ss pattern, so only time of day is
     * compared, with both bounds exclusive. Example: start 08:00:00 and end 20:00:00 give true at
     * 12:30:00 and false at exactly 08:00:00; a window of 22:00:00 to 06:00:00 gives false at
     * every time.
     */
    private boolean isWithinTimeWindow(String start, String end) {
        String now = DateUtils.formatDate("HH:mm:ss", DateUtils.getCurrentDate());
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return true;
        }
        String[] startParts = start.split(":");
        String[] endParts = end.split(":");
        if (startParts.length != 3 || endParts.length != 3) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        try {
            Date startD = sdf.parse(start);
            Date endD = sdf.parse(end);
            Date nowD = sdf.parse(now);
            return nowD.after(startD) && nowD.before(endD);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Used both for rejected responses and for thrown errors; the text goes under result.
     */
    private void logReportFailure(String message) {
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setType(1)
                .setScene("location")
                .setEvent("REPORT_ERROR")
                .setModule(moduleName)
                .setTitle("位置批量上报失败")
                .putValue("result", message)
                .setLevel(2)
                .report();
    }

    private void logReportSuccess() {
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setType(0)
                .setScene("location")
                .setEvent("REPORT_SUCCESS")
                .setModule(moduleName)
                .setTitle("位置批量上报成功")
                .setReportValue(1.0F)
                .setLevel(2)
                .report();
    }

    /**
     * Passes reportUrl to Api.batchReport on an Api built for LocationReporterConfig.BASE_URL.
     */
    private Observable<String> batchReport2(RequestBody requestBody) {
        return BundlePlatform.getService(ApiService.class)
                .getApi(LocationReporterConfig.BASE_URL, Api.class)
                .batchReport(reportUrl, requestBody);
    }

    /**
     * A null emission counts as success; any non-null text counts as a rejection, so the snapshot
     * is re-queued and the text logged.
     */
    private void onBatchReported(List<ReportBody> batchCopy, String response) {
        if (response != null) {
            synchronized (reportBodies) {
                // Inserting at index 0 keeps older fixes ahead of any added while the request was
                // in flight.
                reportBodies.addAll(0, batchCopy);
            }
            logReportFailure(response);
        } else {
            logReportSuccess();
        }
    }

    /**
     * Error path of flushBatch: re-queues the snapshot ahead of newer fixes, logs, and raises
     * exception type 5.
     */
    private void onBatchFailed(List<ReportBody> batchCopy, Throwable t) {
        synchronized (reportBodies) {
            reportBodies.addAll(0, batchCopy);
        }
        logReportFailure(t.getMessage());
        reportLocationException(5);
    }

    /**
     * Logs that an exception report could not be posted once retrying gave up.
     */
    private static void logExceptionReportFailure(Throwable t) {
        IMessage msg = BundlePlatform.getService(CodeLogService.class).obtainMessage();
        msg.setType(1)
                .setScene("location")
                .setModule(moduleName)
                .setEvent("exceptionReport")
                .setTitle("位置批量上报失败")
                .putValue("result", t.getMessage())
                .setLevel(2);
        msg.report();
    }

    /**
     * Declared to throw, so a serialization failure inside fromCallable reaches the subscriber's
     * error handler.
     */
    private static RequestBody buildBatchBody(Map payload) throws Exception {
        return RequestBodyBuilder.build(JSON.toJSONString(payload), "application/json; charset=utf-8");
    }

    /**
     * extra is null when the one-argument reportLocationException was used; utime comes from
     * SntpClock.
     */
    private static JSONObject buildErrorPayload(int exceptionType, JSONObject errorInfo) throws Exception {
        JSONObject body = new JSONObject();
        body.put("exceptionType", exceptionType);
        body.put("riderAccountId", BundlePlatform.getService(TrantorAccountService.class).getUserId());
        body.put("uuid", SaContext.getUuidAndReportIfEmpty());
        body.put("phoneOS", "android");
        body.put("manufacturer", SaContext.getDeviceModel());
        body.put("utime", SntpClock.currentTimeMillis());
        body.put("extra", errorInfo);
        return body;
    }

    /**
     * Reads the URL at call time. reportLocationException gets here only when isEnabled is true,
     * which requires loadConfig to have parsed a config, and that also fills this URL with its
     * default when absent.
     */
    private static Observable<String> postError(JSONObject body) {
        String url = LocationReporterConfig.getInstance().getErrorReportUrl();
        RequestBody requestBody = RequestBodyBuilder.build(JSON.toJSONString(body), "application/json; charset=utf-8");
        return BundlePlatform.getService(ApiService.class)
                .getApi(LocationReporterConfig.BASE_URL, Api.class)
                .reportError(url, requestBody);
    }

    private static RequestBody buildLocationBody(Map payload) throws Exception {
        return RequestBodyBuilder.build(JSON.toJSONString(payload), "application/json; charset=utf-8");
    }

    /**
     * Same request as batchReport2; retrying is added by retryWhen in
     * reportLocationWithExtraParams.
     */
    private Observable<String> batchReportWithRetry(RequestBody requestBody) {
        return BundlePlatform.getService(ApiService.class)
                .getApi(LocationReporterConfig.BASE_URL, Api.class)
                .batchReport(reportUrl, requestBody);
    }

    /**
     * Logs success or the rejection text only; nothing is re-queued.
     */
    private void onErrorReported(String result) {
        if (result != null) {
            logReportFailure(result);
        } else {
            logReportSuccess();
        }
    }

    /**
     * Re-reads the time window and URL, null when never stored, and sets batchSize to
     * reportDistance / minDistance using integer division. Example: 100 and 30 give 3; 50 and 100
     * give 0, and a size of 0 makes every reportLocation call flush. A minDistance of 0 throws
     * ArithmeticException, and a non-numeric value throws NumberFormatException.
     */
    public BatchLocationReporterImpl reloadConfig() {
        WeaklyConfigService configService = BundlePlatform.getService(WeaklyConfigService.class);
        startTime = configService.getString(startTimeKey, null);
        endTime = configService.getString(endTimeKey, null);
        reportUrl = configService.getString(reporterUrlKey, null);
        int distance = Integer.parseInt(LocationConfigurationImpl.getInstance().getMinDistance());
        int reportDistance = Integer.parseInt(LocationConfigurationImpl.getInstance().getReportDistance());
        batchSize = reportDistance / distance;
        return this;
    }

    @Override
    public void reportLocation(EMPLocation location) {
        // Recorded before buffering, so the fix is logged even if flushBatch later drops it.
        LocationLogManager.getInstance().recordLocation(location);
        boolean shouldFlush;
        // The append and the size check share one lock; flushBatch runs after release and takes
        // the lock itself. Example: with batchSize 3, the third buffered fix triggers a flush.
        synchronized (reportBodies) {
            ReportBody body = new ReportBody();
            body.accuracy = String.valueOf(location.getAccuracy());
            body.bearing = String.valueOf(location.getBearing());
            body.latitude = String.valueOf(location.getLatitude());
            body.longitude = String.valueOf(location.getLongitude());
            body.provider = location.getProvider();
            body.speed = String.valueOf(location.getSpeed());
            body.time = DateUtils.formatMillis("yyyy-MM-dd HH:mm:ss", location.getTime());
            reportBodies.add(body);
            shouldFlush = reportBodies.size() >= batchSize;
        }
        if (shouldFlush) {
            flushBatch();
        }
    }

    /**
     * Sends everything buffered at once, with extraParams attached when non-null, regardless of
     * batchSize and without the time-window check. A failed or rejected send is only logged, so
     * the snapshot is not put back.
     */
    @Override
    public void reportLocationWithExtraParams(@Nullable EMPLocation location, @Nullable Map<String, Object> extraParams) {
        if (TextUtils.isEmpty(reportUrl) || !LocationConfigurationImpl.getInstance().isEnableLocationDistanceReport()) {
            synchronized (reportBodies) {
                reportBodies.clear();
            }
            return;
        }

        List<ReportBody> batchCopy;
        synchronized (reportBodies) {
            batchCopy = new ArrayList<>(reportBodies);
            reportBodies.clear();
        }

        Map<String, Object> payload = new HashMap<>();
        payload.put("storeId", BundlePlatform.getService(TrantorAccountService.class).getStoreId());
        payload.put("cityId", BundlePlatform.getService(TrantorAccountService.class).getCityId());
        payload.put("locationInfoList", batchCopy);
        if (extraParams != null) {
            payload.put("extraParams", extraParams);
        }

        Observable.fromCallable(() -> buildLocationBody(payload)).subscribeOn(Schedulers.io())
                .flatMap(requestBody -> batchReportWithRetry(requestBody))
                .retryWhen(new RetryWithDelay(3, 1000))
                .subscribe(
                        response -> onErrorReported(response),
                        throwable -> handleReportFailure(throwable)
                );
        NaviSafetyReporter.reportNaviPosition(payload);
    }

    /**
     * Each setter updates the field and persists it under its key for reloadConfig; all return
     * this for chaining.
     */
    public BatchLocationReporterImpl setReportUrl(String url) {
        this.reportUrl = url;
        BundlePlatform.getService(WeaklyConfigService.class).putString(reporterUrlKey, url);
        return this;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public BatchLocationReporterImpl setEndTime(String endTime) {
        this.endTime = endTime;
        BundlePlatform.getService(WeaklyConfigService.class).putString(endTimeKey, endTime);
        return this;
    }

    public BatchLocationReporterImpl setStartTime(String startTime) {
        this.startTime = startTime;
        BundlePlatform.getService(WeaklyConfigService.class).putString(startTimeKey, startTime);
        return this;
    }

    /**
     * Rebuilds locations from the buffered string fields under the lock into a new list; the time
     * field is not restored.
     */
    public List<EMPLocation> getLocations() {
        List<EMPLocation> result = new ArrayList<>();
        synchronized (reportBodies) {
        for (ReportBody dto : reportBodies) {
                MtLocation location = new MtLocation(dto.provider);
                location.setLatitude(Double.parseDouble(dto.latitude));
                location.setLongitude(Double.parseDouble(dto.longitude));
                location.setBearing(Float.parseFloat(dto.bearing));
                location.setAccuracy(Float.parseFloat(dto.accuracy));
                location.setSpeed(Float.parseFloat(dto.speed));
                result.add(new EMPLocation(location));
            }
            return result;
        }
    }

    @Override
    public void reportLocationException(int exceptionType) {
        reportLocationException(exceptionType, null);
    }

    @Override
    public void reportLocationException(int exceptionType, JSONObject errorInfo) {
        // While disabled nothing runs, not even recordException. Otherwise each retry re-runs
        // buildErrorPayload with a fresh utime, success emissions are ignored, and a final error
        // is only logged.
        if (!LocationReporterConfig.getInstance().isEnabled()) return;
        Observable.fromCallable(() -> buildErrorPayload(exceptionType, errorInfo))
                .flatMap(body -> postError(body))
                .retryWhen(new RetryWithDelay(3, 1000))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Actions.empty(),
                        throwable -> logExceptionReportFailure(throwable)
                );
        LocationLogManager.getInstance().recordException(exceptionType);
    }

    public static BatchLocationReporterImpl getInstance() {
        return InnerHolder.instance;
    }

    /**
     * Holder idiom: instance is created when InnerHolder is first initialized, on the first
     * getInstance call.
     */
    private static class InnerHolder {
        private final static BatchLocationReporterImpl instance =
                new BatchLocationReporterImpl();
    }
}
