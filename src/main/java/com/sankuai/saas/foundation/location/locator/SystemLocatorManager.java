/*
 * Receives GPS fixes from Android's LocationManager as a distance-triggered listener, registered
 * with zero minimum time and the configured minimum distance. Each fix is converted to Mars
 * coordinates rounded to seven decimals, then sent to the EventBus and the current reporter.
 * startLocating and stopLocating flip isLocating under the instance lock and post the real
 * register or unregister onto the main looper. The posted start task checks the flag again, so a
 * stop that arrives before it runs cancels it. A stop can also be scheduled for a later time, and
 * that time is checked on each incoming fix.
 */
package com.sankuai.saas.foundation.location.locator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.common.locate.MtLocation;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.location.LocationReporter;
import com.sankuai.saas.foundation.location.model.BroadcastLocationResult;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.foundation.location.utils.LocationConfigurationImpl;
import com.sankuai.saas.foundation.location.utils.LocationConvertUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 使用系统定位工具管理器
 * 距离上报
 */
class SystemLocatorManager implements LocationListener {

    /**
     * Created eagerly, so every caller shares one listener registration and one reporter.
     */
    private static final SystemLocatorManager ourInstance = new SystemLocatorManager();
    /**
     * Used by stopLocatingIfNeed to parse both endTime and the current time with the same pattern.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private LocationReporter<EMPLocation> reporter;
    //判断是否开始定位，并发使用
    private boolean isLocating = false;
    // 主线程运行
    private Handler mainHandler;

    /**
     * Fetched lazily inside the posted start task, so it is first touched on the main thread.
     */
    private LocationManager mLocationManager;

    /**
     * Scheduled stop time; null or empty means no scheduled stop, and startLocating clears it.
     */
    private String endTime;

    static SystemLocatorManager getInstance() {
        return ourInstance;
    }

    private SystemLocatorManager() {
        // Posting registration to the main looper means location updates are requested from, and
        // delivered on, the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 上报定位结果
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        // The scheduled stop is checked before the fix is used; once it fires, the fix is dropped
        // and only code 10 is reported.
        if (stopLocatingIfNeed()) {
            reportContinuanceLocateException(10, null);
            return;
        }
        MtLocation mtLocation = handleLocationChange(location);
        // null means handleLocationChange already reported the status 7 case.
        if (mtLocation == null) {
            return;
        }
        // 通知本次距离定位上报结果
        EventBus.getDefault().post(new BroadcastLocationResult(mtLocation));
        if (reporter != null) {
            reporter.reportLocation(new EMPLocation(mtLocation));
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        //nothing
    }

    @Override
    public void onProviderDisabled(String provider) {
        LocatorLogger.reportError("distance",
                "SYSTEM_LOCATE_DISABLED", "系统定位已禁用", null);
    }

    /**
     * 连续定位，权限错误时及时上报
     */
    public synchronized void startLocating(LocationReporter<EMPLocation> reporter) {
        this.reporter = reporter;
        endTime = null;
        // On API 23 and above, it bails only when both fine and coarse permission are denied, and
        // reports code 3. This check runs before the distance-report switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(SaContext.getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(SaContext.getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (this.reporter != null) {
                this.reporter.reportLocationException(3);
            }
            return;
        }
        boolean startDistance = LocationConfigurationImpl.getInstance().isEnableLocationDistanceReport();
        // With distance reporting switched off, it returns without registering and leaves
        // isLocating unchanged.
        if (!startDistance) {
            return;
        }
        // Prevents a second registration while one is already active or pending.
        if (!isLocating) {
            isLocating = true;
            mainHandler.post(new Runnable() {
                @Override
                @SuppressLint("MissingPermission")
                public void run() {
                    try {
                        // A stopLocating that ran between the post and this task has cleared the
                        // flag, so registration is skipped.
                        if (!isLocating) {
                            return;
                        }
                        if (mLocationManager == null) {
                            mLocationManager = (LocationManager) SaContext.getContext()
                                    .getSystemService(Context.LOCATION_SERVICE);
                        }
                        // The minimum distance comes from a string; "50" gives 50 metres. A parse
                        // failure lands in the catch, which resets isLocating so a later start can
                        // retry.
                        float distance = Float.parseFloat(LocationConfigurationImpl.getInstance().getMinDistance());
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                0, distance, SystemLocatorManager.this);
                    } catch (Exception e) {
                        isLocating = false;
                        LocatorLogger.reportError("distance",
                                "OTHER_SYSTEM_LOCATE_ERROR", "位置定位失败: " + e.getMessage(), null);
                    }
                }
            });
        }
    }

    public synchronized void stopLocating() {
        try {
            // Only an active session is torn down, so repeat calls do nothing. The reporter gets
            // reportLocationWithExtraParams(null, null) once per real stop.
            if (isLocating) {
                isLocating = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mLocationManager != null) {
                                mLocationManager.removeUpdates(SystemLocatorManager.this);
                            }
                        } catch (Exception ex) {
                            LocatorLogger.reportError("distance",
                                    "SYSTEM_LOCATE_REMOVE_UPDATES_ERROR",
                                    "移除定位监听异常: " + ex.getMessage(), null);
                        }
                    }
                });
                if (reporter != null) {
                    reporter.reportLocationWithExtraParams(null, null);
                }
                LocatorLogger.logEvent("STOP_SYSTEM_LOCATING", "停止系统定位", null);
            }

        } catch (Exception ex) {
            LocatorLogger.reportError("distance",
                    "SYSTEM_LOCATE_STOP_ERROR",
                    "系统定位停止异常: " + ex.getMessage(), null);
        }
    }

    /**
     * An empty or null end stops at once. Otherwise the stop fires on the first fix after that
     * time.
     */
    public synchronized void stopLocating(String end) {
        endTime = end;
        if (TextUtils.isEmpty(endTime)) {
            stopLocating();
        } else {
            LocatorLogger.logEvent("STOP_SYSTEM_LOCATING_AFTER",
                    "停止系统定位" + endTime, null);
        }
    }

    private MtLocation handleLocationChange(final Location location) {
        MtLocation mtLocation = new MtLocation(location);
        // Status 7 is reported as code 4 and the fix dropped, but only when a reporter exists;
        // without one, the fix is converted and broadcast like any other.
        if (mtLocation.getStatusCode() == 7 && reporter != null) {
            reporter.reportLocationException(4);
            return null;
        }
        // 转换为火星坐标
        double[] s = LocationConvertUtil.gps2Mars(new double[]{mtLocation.getLatitude(), mtLocation.getLongitude()});
        // Rounds half up to seven decimals; for example, 39.12345675 becomes 39.1234568.
        final BigDecimal latitudeBigDecimal =
                BigDecimal.valueOf(s[0]).setScale(7, RoundingMode.HALF_UP);

        final BigDecimal longitudeBigDecimal =
                BigDecimal.valueOf(s[1]).setScale(7, RoundingMode.HALF_UP);
        mtLocation.setLatitude(latitudeBigDecimal.doubleValue());
        mtLocation.setLongitude(longitudeBigDecimal.doubleValue());
        return mtLocation;
    }

    private void reportContinuanceLocateException(int errCode, String errMsg) {
        // Only errCode is forwarded, together with an empty JSONObject.
        if (reporter != null) {
            reporter.reportLocationException(errCode, new JSONObject());
        }
    }

    /**
     * Same second-precision, strict-after comparison as the loader-based manager, but a stop here
     * does not end the Wi-Fi scan. A parse failure is swallowed and returns false, leaving endTime
     * set.
     */
    private synchronized boolean stopLocatingIfNeed() {
        if (TextUtils.isEmpty(endTime)) {
            return false;
        } else {
            boolean stopLocation = false;
            try {
                final Date before = formatter.parse(endTime);
                String now = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", DateUtils.getCurrentDate());
                final Date nowDate = formatter.parse(now);
                stopLocation = nowDate.after(before);
                if (stopLocation) {
                    endTime = null;
                    stopLocating();
                }
            } catch (Exception ignore) {
            }
            return stopLocation;
        }
    }
}
