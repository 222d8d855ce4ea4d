/*
 * Sends navigation-safety data out over two paths: local code-log entries and JSON posts to the
 * safety service. The three upload methods and reportSingleNaviPosition each wrap one item in a
 * single-element list under their own key. reportNaviPosition then posts to the location endpoint,
 * or reportNaviSafetyInfo posts to the event endpoint. Each post runs on the io scheduler, and its
 * result is logged back through reportEvent or reportException.
 */
package com.sankuai.saas.foundation.navi.safety;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.navi.Constant;
import com.sankuai.saas.foundation.navi.safety.api.NaviSafetyApi;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.biz.location.util.RetryWithDelay;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 导航安全数据上报
 */
public class NaviSafetyReporter {

    /**
     * Shared scene tag, so every entry these methods write can be filtered together in the code
     * log.
     */
    private static final String REPORT_SCENE = "naviSafety";

    /**
     * 记录一条事件信息
     */
    public static void reportEvent(String event, String title, @Nullable String value) {
        // A success entry has type 0 and report value 1, while reportException uses type 1 and
        // sets no report value; both use level 2.
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene(REPORT_SCENE)
                .setModule("naviSafetyReporter")
                .setEvent(event)
                .setTitle(title)
                .putValue("value", value)
                .setReportValue(1)
                .setLevel(2)
                .setType(0)
                .report();
    }

    /**
     * 记录一条异常信息
     */
    public static void reportException(String event, String title, String result) {
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene(REPORT_SCENE)
                .setModule("naviSafetyReporter")
                .setEvent(event)
                .setTitle(title)
                .putValue("result", result)
                .setLevel(2)
                .setType(1)
                .report();
    }

    /**
     * 导航安全离线轨迹上报
     *
     * @param reportMap 上报参数
     */
    public static void reportNaviPosition(Map<String, Object> reportMap) {
        // Does nothing when NaviSafetyManager disables offline location upload; the event path
        // through reportNaviSafetyInfo has no such check.
        if (!NaviSafetyManager.getInstance().isEnableUploadOfflineLocation()) return;
        // Serialization runs inside fromCallable, so a JSON failure goes to the error handler
        // instead of being thrown to the caller. A failed request is resubscribed through
        // RetryWithDelay(3, 1000), which reportNaviSafetyInfo does not do.
        Observable.fromCallable(() -> RequestBodyBuilder.build(JSON.toJSONString(reportMap), "application/json; charset=utf-8"))
                .flatMap(requestBody -> BundlePlatform.getService(ApiService.class).getApi(Constant.NaviSafetyDomain, NaviSafetyApi.class)
                        .locationReport(requestBody))
                .retryWhen(new RetryWithDelay(3, 1000))
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    // A null response counts as success; any non-null response string counts as a
                    // failure and is logged as the result.
                    if (s != null) {
                        reportException("navi_safety_location_report_failure", "network_exception", s);
                    } else {
                        reportEvent("navi_safety_location_report_success", "导航安全离线轨迹上报成功", null);
                    }
                }, e -> reportException("navi_safety_location_report_failure", "other_exception", e.getMessage()));
    }

    /**
     * 导航安全信息上报
     */
    private static void reportNaviSafetyInfo(Map<String, Object> infoParams) {
        // Adds account fields to the caller's map in place; every caller here builds a fresh map,
        // so nothing shared is changed.
        infoParams.put("storeId", BundlePlatform.getService(AccountService.class, true).getStoreId());
        infoParams.put("cityId", BundlePlatform.getService(AccountService.class).getCityId());
        infoParams.put("manageMode", BundlePlatform.getService(AccountService.class).getManageMode());
        // Same flow as reportNaviPosition, but it posts to the report endpoint and makes a single
        // attempt with no retry.
        Observable.fromCallable(() -> RequestBodyBuilder.build(JSON.toJSONString(infoParams), "application/json; charset=utf-8"))
                .flatMap(requestBody -> BundlePlatform.getService(ApiService.class).getApi(Constant.NaviSafetyDomain, NaviSafetyApi.class)
                        .report(requestBody))
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    if (s != null) {
                        reportException("navi_safety_event_report_failure", "network_exception", s);
                    } else {
                        reportEvent("navi_safety_event_report_success", "导航安全事件上报成功", null);
                    }
                }, e -> reportException("navi_safety_event_report_failure", "other_exception", e.getMessage()));
    }

    /**
     * 导航安全单轨迹点上报
     */
    public static void reportSingleNaviPosition(Object singlePosition) {
        // Sends one point through the batch location endpoint as a one-element locationInfoList.
        List<Object> locationList = new ArrayList<>();
        locationList.add(singlePosition);
        Map<String, Object> params = new HashMap<>();
        params.put("locationInfoList", locationList);
        // Adds cityId and storeId but not manageMode, unlike the event path.
        params.put("cityId", BundlePlatform.getService(AccountService.class).getCityId());
        params.put("storeId", BundlePlatform.getService(AccountService.class, true).getStoreId());
        reportNaviPosition(params);
    }

    /**
     * 上传导航安全红绿灯倒计时信息
     */
    public static void uploadLightCountdownInfo(SafetyLightCountdown lightCountdown, CommonData commonData) {
        List<SafetyLightCountdown> lightCountdownInfos = new ArrayList<>();
        lightCountdownInfos.add(lightCountdown);
        HashMap<String, Object> infoParams = new HashMap<>();
        infoParams.put("countdownInfos", lightCountdownInfos);
        // callbackTime is the timestamp divided by 1000; for an integral timestamp 5250 becomes 5.
        infoParams.put("callbackTime", commonData.getTimeStamp() / 1000);
        reportNaviSafetyInfo(infoParams);
    }

    /**
     * 上传导航安全事件信息
     */
    public static void uploadSafetyEvent(SafetyEvent event, CommonData commonData) {
        // Same single-item shape as the countdown upload, under the recognizeInfos key.
        List<SafetyEvent> safetyEvents = new ArrayList<>();
        safetyEvents.add(event);
        HashMap<String, Object> infoParams = new HashMap<>();
        infoParams.put("recognizeInfos", safetyEvents);
        infoParams.put("callbackTime", commonData.getTimeStamp() / 1000);
        reportNaviSafetyInfo(infoParams);
    }

    /**
     * 上传导航事件告警信息
     */
    public static void uploadWarningInfo(SafetyWarning warning, CommonData commonData) {
        // Same single-item shape, under the warningInfos key.
        List<SafetyWarning> warningList = new ArrayList<>();
        warningList.add(warning);
        HashMap<String, Object> infoParams = new HashMap<>();
        infoParams.put("warningInfos", warningList);
        infoParams.put("callbackTime", commonData.getTimeStamp() / 1000);
        reportNaviSafetyInfo(infoParams);
    }
}
