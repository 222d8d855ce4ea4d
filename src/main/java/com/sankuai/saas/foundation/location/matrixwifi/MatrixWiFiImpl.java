/*
 * Supplies the MatrixWiFi library with the host app's state, user identity, current location and
 * scan settings each time the library asks. A single instance is created lazily through a holder
 * class. Account values come from a provider built in init(); until that succeeds, the account
 * getters return 0 or null. Interval and switch values are read again from
 * LocationConfigurationImpl on every call, so configuration changes apply without
 * re-initialization. location() converts the platform's latest fix into the library's
 * LocationInfo.
 */
package com.sankuai.saas.foundation.location.matrixwifi;

import android.annotation.SuppressLint;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.banma.matrix.wifi.IMatrixWiFi;
import com.meituan.banma.matrix.wifi.entity.LocationInfo;
import com.meituan.banma.matrix.wifi.log.ILog;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.location.AccountProvider;
import com.sankuai.saas.foundation.location.LocationService;
import com.sankuai.saas.foundation.location.MatrixWifiAccountProvider;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.foundation.location.utils.LocationConfigurationImpl;
import com.sankuai.saas.framework.BundlePlatform;

/**
 * MatrixWiFi 需要的一些信息接口实现
 */
public class MatrixWiFiImpl implements IMatrixWiFi {
    /**
     * Values returned by appState(); cityId() always reports NO_CITY_ID.
     */
    private final static int APP_IN_FOREGROUND = 1;
    private final static int APP_IN_BACKGROUND = 2;
    private final static int NO_CITY_ID = -1;

    /**
     * Stays null until init() runs, and also stays null if creating AccountProvider throws; each
     * account getter checks it and falls back to 0 or null.
     */
    private MatrixWifiAccountProvider provider;

    // region constructor
    private MatrixWiFiImpl() {
    }
    public static MatrixWiFiImpl getInstance() {
        return MatrixWiFiImpl.Holder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance() call, and JVM class
     * initialization makes that creation thread-safe without a lock.
     */
    private static class Holder {
        private static final MatrixWiFiImpl instance = new MatrixWiFiImpl();
    }
    //endregion

    public void init() {
        try {
            // Calling init() again replaces the provider with a new AccountProvider.
            provider = new AccountProvider();
        } catch (Exception e) {
            MatrixWifiLogger.getInstance().reportError("init", e);
        }
    }

    /**
     * Asks AppEventService on each call, so the answer reflects the current foreground state.
     */
    @SuppressLint("WrongConstant")
    @Override
    public int appState() {
        // 判断App状态
        if (BundlePlatform.getService(AppEventService.class).isForeground()) {
            return APP_IN_FOREGROUND;
        }
        return APP_IN_BACKGROUND;
    }

    @Override
    public long bizUserId() {
        return provider != null ? provider.bizUserId() : 0;
    }

    @Override
    public int channelId() {
        // The app version code is reported as the channel id.
        return SaContext.getVersionCode();
    }

    @Override
    public int cityId() {
        return NO_CITY_ID;
    }

    @Override
    public int dataReportInterval() {
        String dataReportInterval = LocationConfigurationImpl.getInstance().getWifiReportInterval();
        int finalDataReportInterval;
        try {
            // The configured string is treated as milliseconds and converted to whole seconds by
            // integer division, e.g. "180000" -> 180 and "999" -> 0; a null or non-numeric value
            // throws and falls back to 180.
            finalDataReportInterval = Integer.parseInt(dataReportInterval) / 1000;
        } catch (Exception e) {
            finalDataReportInterval = 180;
        }
        return finalDataReportInterval;
    }

    @Override
    public long eUserId() {
        return provider != null ? provider.eUserId() : 0;
    }

    @Override
    public String eUserToken() {
        return provider != null ? provider.eUserToken() : null;
    }

    @Override
    public ILog log() {
        return MatrixWifiLogger.getInstance();
    }

    @Override
    public long mtUserId() {
        // No Meituan account is supplied: the id is 0 and the token is null.
        return 0;
    }

    @Override
    public String mtUserToken() {
        return null;
    }

    @Override
    public LocationInfo location() {
        // 获取EMP LBS定位
        EMPLocation empLocation = BundlePlatform.getService(LocationService.class).getLocationDirect();
        // Returns null, after logging, instead of a half-filled LocationInfo when no fix is
        // available.
        if (empLocation == null || empLocation.getLocation() == null) {
            MatrixWifiLogger.getInstance().reportError("EMP_LOCATION_NULL", null, "未获取到EMPLocation");
            return null;
        }

        MtLocation mtLocation = empLocation.getLocation();
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.accuracy = mtLocation.getAccuracy();
        locationInfo.altitude = mtLocation.getAltitude();
        locationInfo.bearing = mtLocation.getBearing();
        locationInfo.longitude = mtLocation.getLongitude();
        locationInfo.latitude = mtLocation.getLatitude();
        locationInfo.provider = mtLocation.getProvider();
        locationInfo.speed = mtLocation.getSpeed();
        locationInfo.timestamp = mtLocation.getTime();

        // Reported once for every successful conversion.
        MatrixWifiLogger.getInstance().reportEvent("GET_EMP_LOCATION");
        return locationInfo;
    }

    @Override
    public int wifiScanPeriod() {
        // The scan period follows the GPS interval setting, using the same milliseconds-to-seconds
        // rule, e.g. "5000" -> 5; an unparsable value falls back to 15.
        String wifiScanPeriod = LocationConfigurationImpl.getInstance().getGpsInterval();
        int finalScanPeriod;
        try {
            finalScanPeriod = Integer.parseInt(wifiScanPeriod) / 1000;
        } catch (Exception e) {
            finalScanPeriod = 15;
        }
        return finalScanPeriod;
    }

    @Override
    public boolean wifiScanSwitch() {
        // Scanning is on exactly when the shared disable flag is off; MatrixWifiServiceImpl checks
        // the same flag.
        return !LocationConfigurationImpl.getInstance().isDisableMatrix();
    }
}
