/*
 * Configuration the host supplies and the WiFi module reads at runtime: identities and tokens,
 * channel and city, scan period and report interval, the scan switch, current location, a logger
 * and the app state.
 */
package com.meituan.banma.matrix.wifi;

import com.meituan.banma.matrix.wifi.entity.LocationInfo;
import com.meituan.banma.matrix.wifi.log.ILog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IMatrixWiFi {

    long mtUserId();

    String mtUserToken();

    long eUserId();

    String eUserToken();

    long bizUserId();

    int channelId();

    int cityId();

    /**
     * Read as seconds: WifiTracker multiplies it by 1000.
     */
    int wifiScanPeriod();

    int dataReportInterval();

    boolean wifiScanSwitch();

    LocationInfo location();

    ILog log();

    @AppState
    int appState();

    @Retention(RetentionPolicy.SOURCE)
    @interface AppState {
    }
}
