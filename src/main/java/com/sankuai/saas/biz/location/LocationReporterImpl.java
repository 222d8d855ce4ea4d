/*
 * Sends single location fixes to a configured endpoint and reports location failures, all through
 * one shared, lazily created instance. A daily time window and a report URL are read from
 * WeaklyConfigService at construction, and the chained setters write them back. reportLocation
 * checks that config, builds a request body from the fix, and posts it on the io scheduler with
 * retries. The outcome is logged through CodeLogService. A final failure becomes exception type 5
 * through reportLocationException, whose own failures are only logged, so they cannot loop back.
 */
package com.sankuai.saas.biz.location;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meituan.android.time.SntpClock;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.location.api.Api;
import com.sankuai.saas.biz.location.log.LocationLogManager;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.location.LocationReporter;
import com.sankuai.saas.foundation.location.LocationService;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.navi.safety.NaviSafetyReporter;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.biz.location.util.RetryWithDelay;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import rx.Observable;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * @title 定位上报实现
 */
public class LocationReporterImpl implements LocationReporter<EMPLocation> {

    private static final String moduleName = "reporter";
    private static final String startTimeKey = "kLocationReporterStartTime";
    private static final String endTimeKey = "kLocationReporterEndTime";
    private static final String urlKey = "kLocationReporterUrl";

    /**
     * The JVM initializes InnerHolder on the first getInstance call, so the instance and its
     * loadConfig read are created lazily and only once.
     */
    private static class InnerHolder {
        private static final LocationReporterImpl INSTANCE = new LocationReporterImpl();
    }

    public static LocationReporterImpl getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * Window bounds in HH:mm:ss form and the report path. They are null until configured, and an
     * empty url makes reportLocation stop locating.
     */
    private String startTime;
    private String endTime;
    private String url;

    LocationReporterImpl() {
        loadConfig();
    }

    /**
     * 加载config
     */
    public LocationReporterImpl loadConfig() {
        // Re-reads all three values, so calling it again replaces the in-memory values with the
        // stored ones; keys that are absent yield null.
        WeaklyConfigService weaklyConfig = BundlePlatform.getService(WeaklyConfigService.class);
        startTime = weaklyConfig.getString(startTimeKey, null);
        endTime = weaklyConfig.getString(endTimeKey, null);
        url = weaklyConfig.getString(urlKey, null);
        return this;
    }

    /**
     * Each setter updates the field and the stored value under its key, so a later loadConfig
     * reads it back. It returns this for chaining, as startLocatingWithParams does.
     */
    public LocationReporterImpl setEndTime(String endTime) {
        this.endTime = endTime;
        BundlePlatform.getService(WeaklyConfigService.class).putString(endTimeKey, endTime);
        return this;
    }

    public LocationReporterImpl setStartTime(String startTime) {
        this.startTime = startTime;
        BundlePlatform.getService(WeaklyConfigService.class).putString(startTimeKey, startTime);
        return this;
    }

    public LocationReporterImpl setUrl(String url) {
        this.url = url;
        BundlePlatform.getService(WeaklyConfigService.class).putString(urlKey, url);
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 是否在时间区间内（精确到秒），未配置区间时视为在区间内
     */
    private boolean isWithinTimeRange(String startTime, String endTime) {
        // The window is a time of day only: now and both bounds are parsed with the same HH:mm:ss
        // pattern onto the same epoch day, so only hours, minutes and seconds are compared. A
        // missing bound means no restriction.
        String now = DateUtils.formatDate("HH:mm:ss", DateUtils.getCurrentDate());
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return true;
        }
        String[] startSplit = startTime.split(":");
        String[] endSplit = endTime.split(":");
        // Each bound must have exactly three colon-separated parts; "08:00" gives two, so the fix
        // counts as outside the window.
        if (startSplit.length != 3 || endSplit.length != 3) {
            return false;
        }
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date now_time;
        boolean belong = false;
        try {
            Date start_time = sdf.parse(startTime);
            Date end_time = sdf.parse(endTime);
            now_time = sdf.parse(now);
            // Both bounds are exclusive: with 08:00:00 to 20:00:00, a time of 12:30:00 gives true,
            // while exactly 08:00:00 or 20:00:00 gives false. A parse error leaves belong false.
            belong = now_time.after(start_time) && now_time.before(end_time);
        } catch (Exception e) {
        }
        return belong;
    }

    @Override
    public void reportLocation(EMPLocation location) {
        // Without a URL, or outside the window, the fix is not sent and locating is stopped
        // through LocationService, rather than only this fix being skipped.
        if (TextUtils.isEmpty(url) || !isWithinTimeRange(startTime, endTime)) {
            BundlePlatform.getService(LocationService.class).stopLocating();
            return;
        }
        final Api.ReportBody body = new Api.ReportBody();
        body.accuracy = String.valueOf(location.getAccuracy());
        body.bearing = String.valueOf(location.getBearing());
        body.latitude = String.valueOf(location.getLatitude());
        body.longitude = String.valueOf(location.getLongitude());
        body.provider = location.getProvider();
        body.time = DateUtils.formatMillis("yyyy-MM-dd HH:mm:ss", location.getTime());
        body.storeId = BundlePlatform.getService(TrantorAccountService.class).getStoreId();
        // Network fixes carry "-1" as their speed; other providers send the fix's speed as text.
        if (body.provider.equals("network")) {
            body.speed = "-1";
        } else {
            body.speed = String.valueOf(location.getSpeed());
        }
        // fromCallable defers the chain until subscription, so each resubscription caused by
        // retryWhen with RetryWithDelay(3, 1000) runs requestReport again. The work runs on the io
        // scheduler, and reportLocation returns without waiting.
        Observable observable = Observable.fromCallable(() -> passThrough(body))
                .flatMap((requestBody) -> requestReport(requestBody))
                .retryWhen(new RetryWithDelay(3, 1000))
                .subscribeOn(Schedulers.io());
        observable.subscribe(result -> handleReportResult((String) result), (e) -> {
            handleReportFailure((Throwable) e);
        });
        //上报安全报告
        NaviSafetyReporter.reportSingleNaviPosition(body);
        // The safety report and the log record run right after subscribing, whatever the network
        // outcome turns out to be.
        LocationLogManager.getInstance().recordLocation(location);
    }

    @Override
    public void reportLocationWithExtraParams(@Nullable EMPLocation location, @Nullable Map<String, Object> extraParams) {
        // 单点上报不处理扩展字段
    }

    @Override
    public void reportLocationException(int exceptionType) {
        reportLocationException(exceptionType, null);
    }

    @Override
    public void reportLocationException(int exceptionType, JSONObject extra) {

        // When LocationReporterConfig is disabled nothing is sent, and recordException is also
        // skipped because the return comes first.
        if (!LocationReporterConfig.getInstance().isEnabled()) {
            return;
        }
        Observable.fromCallable(() -> {
            return buildErrorBody(exceptionType, extra);
        }).flatMap(body -> {
            return postErrorReport(body);
        }).retryWhen(new RetryWithDelay(3, 1000))
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), e -> {
                    reportErrorFailure(e);
                });
        LocationLogManager.getInstance().recordException(exceptionType);
    }

    /**
     * Combines the exception type with account, device and SNTP time data. extra is stored as
     * given, and it is null when called from the one-argument overload.
     */
    private static JSONObject buildErrorBody(int exceptionType, JSONObject extra) throws Exception {
        JSONObject body = new JSONObject();
        body.put("exceptionType", exceptionType);
        body.put("riderAccountId", BundlePlatform.getService(TrantorAccountService.class).getUserId());
        body.put("uuid", SaContext.getUuidAndReportIfEmpty());
        body.put("phoneOS", "android");
        body.put("manufacturer", SaContext.getDeviceModel());
        body.put("utime", SntpClock.currentTimeMillis());
        body.put("extra", extra);
        return body;
    }

    private static Observable<String> postErrorReport(final JSONObject body) {
        // The path comes from LocationReporterConfig on every call, not from this class's url
        // field. The body is serialized with fastjson into a UTF-8 JSON request.
        String reportUrl = LocationReporterConfig.getInstance().getErrorReportUrl();
        return BundlePlatform.getService(ApiService.class)
                .getApi("https://location-api.example", Api.class)
                .reportError(reportUrl, RequestBodyBuilder.build(JSON.toJSONString(body), "application/json; charset=utf-8"));
    }

    /**
     * Only logs and does not call reportLocationException, so a failing error report ends here.
     */
    private static void reportErrorFailure(Throwable throwable) {
        IMessage message = BundlePlatform.getService(CodeLogService.class).obtainMessage();
        message.setType(1).setScene("location").setModule(moduleName).setEvent("exceptionReport").setTitle("位置上报失败").putValue("result", throwable.getMessage()).setLevel(2);
        message.report();
    }

    private Observable requestReport(final Api.ReportBody params) {
        String basePath = url;
        return BundlePlatform.getService(ApiService.class)
                .getApi("https://location-api.example", Api.class)
                .report(basePath, params);
    }

    /**
     * A null result is logged as a success, and any non-null result is logged as a failed report
     * carrying that value.
     */
    private static void handleReportResult(String result) {
        if (result != null) {
            IMessage message = BundlePlatform.getService(CodeLogService.class).obtainMessage();
            message.setType(1).setScene("location").setEvent("REPORT_ERROR").setModule(moduleName).setTitle("位置上报失败").putValue("result", result).setReportValue(1.0F).setLevel(2);
            message.report();
        } else {
            BundlePlatform.getService(CodeLogService.class).obtainMessage().setType(0).setScene("location").setEvent("REPORT_SUCCESS").setModule(moduleName).setTitle("位置上报成功").setReportValue(1.0F).setLevel(2).report();
        }
    }

    private void handleReportFailure(Throwable throwable) {
        IMessage message = BundlePlatform.getService(CodeLogService.class).obtainMessage();
        message.setType(1).setScene("location").setEvent("REPORT_ERROR").setModule(moduleName).setTitle("位置上报失败").putValue("result", throwable.getMessage()).setLevel(2);
        message.report();
        // Runs once the retries for a single report are exhausted, turning it into exception type
        // 5 for the error endpoint.
        reportLocationException(5);
    }

    /**
     * Identity step that lets fromCallable start the chain with the prepared body.
     */
    private static Api.ReportBody passThrough(Api.ReportBody body) throws Exception {
        return body;
    }
}
