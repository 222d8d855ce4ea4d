/*
 * Route actions under matrixWifi/ that update the upload and scan intervals, start or stop
 * scanning with the message's context, and switch the Wi-Fi environment. Each emits 1 on the
 * broadcaster when done, including after a swallowed failure.
 */
package com.sankuai.saas.foundation.location.actions;

import android.text.TextUtils;

import com.sankuai.saas.foundation.location.matrixwifi.MatrixWifiManager;
import com.sankuai.saas.foundation.location.utils.LocationConfigurationImpl;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;

import rx.subjects.Subject;

public class Actions {
    /**
     * reportInterval sets the upload interval, and wifiScanPeriod sets the GPS interval. Parse
     * failures are swallowed.
     */
    @Action(uri = "matrixWifi/setConfig")
    public static void setConfig(RouteMessage message,
                                 Subject<Integer, Integer> broadcaster) {
        // Both keys share one try block, so a bad reportInterval such as "5s" throws before
        // wifiScanPeriod is read, leaving both settings unchanged. An empty or missing value just
        // skips its setter.
        try {
            String reportIntervalStr = message.getParams().get("reportInterval");
            if (!TextUtils.isEmpty(reportIntervalStr)) {
                long reportInterval = Long.parseLong(reportIntervalStr);
                LocationConfigurationImpl.getInstance().setUploadInterval(reportInterval);
            }

            String wifiScanPeriodStr = message.getParams().get("wifiScanPeriod");
            if (!TextUtils.isEmpty(wifiScanPeriodStr)) {
                long wifiScanPeriod = Long.parseLong(wifiScanPeriodStr);
                LocationConfigurationImpl.getInstance().setGpsInterval(wifiScanPeriod);
            }
        } catch (Exception e) {
            //ignore
        }

        // Emitted outside the try block, so callers are signalled whether or not parsing
        // succeeded.
        broadcaster.onNext(1);
    }

    @Action(uri = "matrixWifi/startScan")
    public static void startScan(RouteMessage message,
                                 Subject<Integer, Integer> broadcaster) {
        MatrixWifiManager.getInstance().startScan(message.getContext());
        broadcaster.onNext(1);
    }

    @Action(uri = "matrixWifi/stopScan")
    public static void stopScan(RouteMessage message,
                                Subject<Integer, Integer> broadcaster) {
        MatrixWifiManager.getInstance().stopScan(message.getContext());
        broadcaster.onNext(1);
    }

    @Action(uri = "matrixWifi/switchEnv")
    public static void switchEvn(RouteMessage message,
                                 Subject<Integer, Integer> broadcaster) {
        // A missing key gives null, which Integer.parseInt rejects with NumberFormatException; the
        // exception is caught and the environment is left as it was.
        try {
            String envStr = message.getParams().get("location_matrix_wifi_env");
            int env = Integer.parseInt(envStr);
            MatrixWifiManager.getInstance().switchEnv(env);
        } catch (Exception e) {
            //ignore
        }

        broadcaster.onNext(1);
    }
}
