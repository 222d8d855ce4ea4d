/*
 * Starts rider location reporting when a delivery-change push targets the logged-in user. handle
 * parses the payload into DeliveryInfo and keeps it only if its riderAccountId equals the
 * AccountService user id. reportLocation then starts location uploads, safety navigation and a
 * Wi-Fi scan. For any other rider the Observable completes without emitting, so the dispatcher
 * receives no value from this handler.
 */
package com.sankuai.saas.biz.push.operation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.location.LocationReporterService;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.location.MatrixWifiService;
import com.sankuai.saas.foundation.navi.safety.NaviSafetyManager;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;

public final class DeliveryChangeMsgHandler implements IOperationHandler {

    /**
     * Operation key used by OperationManager to register this handler.
     */
    public static String locationModule = "location";

    private static final String sharkScene = "shark";

    private static final String startLocateModule = "startLocate";

    public static class DeliveryInfo {

        public String riderAccountId;

        public String reportUrl;

        public String batchReportUrl;

        public int gpsLocationInterval;

        public int distanceFilter;

    }

    /**
     * Missing integer fields become 0 through getIntValue; missing strings stay null.
     */
    private DeliveryInfo parseDeliveryInfo(@NonNull JSONObject jsonObject) {
        DeliveryInfo deliveryInfo = new DeliveryInfo();
        deliveryInfo.riderAccountId = jsonObject.getString("riderAccountId");
        deliveryInfo.reportUrl = jsonObject.getString("reportUrl");
        deliveryInfo.batchReportUrl = jsonObject.getString("batchReportUrl");
        deliveryInfo.gpsLocationInterval = jsonObject.getIntValue("gpsLocationInterval");
        deliveryInfo.distanceFilter = jsonObject.getIntValue("distanceFilter");
        return deliveryInfo;
    }

    private void reportLocateEvent(String errorMsg) {
        CodeLogger.obtainMessage()
                .setScene(sharkScene)
                .setModule(startLocateModule)
                .setEvent(errorMsg)
                .setLevel(2)
                .setType(1)
                .report();
    }

    /**
     * An absent or empty id is logged as noneTargetRider and rejected. A non-numeric id makes
     * parseLong throw, and the Observable delivers that as an error.
     */
    private Boolean isTargetRider(DeliveryInfo deliveryInfo) {
        if (deliveryInfo == null
                || TextUtils.isEmpty(deliveryInfo.riderAccountId)) {
            reportLocateEvent("noneTargetRider");
            return false;
        }
        return Long.parseLong(deliveryInfo.riderAccountId) == BundlePlatform
                .getService(AccountService.class)
                .getUserId();
    }

    /**
     * Without a reportUrl nothing is started and noneReportUrl is logged. The Wi-Fi scan still
     * runs and 0 is emitted either way. batchReportUrl may be null and is passed on as is.
     */
    private Observable<Integer> reportLocation(DeliveryInfo deliveryInfo) {
        String reportUrl = deliveryInfo.reportUrl;
        String batchReportUrl = deliveryInfo.batchReportUrl;
        if (reportUrl != null) {
            BundlePlatform
                    .getService(LocationReporterService.class)
                    .startLocatingWithParams(null,
                            null,
                            reportUrl,
                            batchReportUrl,
                            (long) deliveryInfo.distanceFilter,
                            (long) deliveryInfo.gpsLocationInterval);

            NaviSafetyManager.getInstance().startSafetyNavigate();

        } else {
            reportLocateEvent("noneReportUrl");
        }

        // The scan is given the activity currently at the top of the stack.
        BundlePlatform.getService(MatrixWifiService.class)
                .startScan(BundlePlatform.getService(AppEventService.class)
                        .getStackTopActivity());

        return Observable.just(0);
    }

    @Override
    public Observable<Integer> handle(@NonNull JSONObject jsonObject,
            @Nullable PushMessage pushMessage) {
        return Observable.just(jsonObject)
                .map(json -> parseDeliveryInfo(json))
                .filter(msg -> isTargetRider(msg))
                .flatMap(msg -> reportLocation(msg));
    }

}
