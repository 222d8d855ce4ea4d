/*
 * Exposes device location control to React Native JavaScript under the name "location", forwarding
 * each call to LocationReporterService or MatrixWifiService obtained from BundlePlatform, and
 * settles the Promise where there is one. startLocating begins locating and Wi-Fi scanning and
 * registers the module on the default EventBus. From then on, location broadcasts reach
 * onReceiveLocationMessage and are emitted to JavaScript as LOCATION_UPDATE_BROADCAST_NOTIFY
 * events; stopLocating and onCatalystInstanceDestroy remove that registration. Locations returned
 * by getLocationInfo and getUnreportedLocations, and those pushed by onReceiveLocationMessage, are
 * all built by formatLocation, which yields a map of string values or null.
 */
package com.sankuai.saas.extension.mrn.bridge;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sankuai.saas.biz.location.LocationReporterService;
import com.sankuai.saas.foundation.location.MatrixWifiService;
import com.sankuai.saas.foundation.location.model.BroadcastLocationResult;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 定位的Module
 **/
@ReactModule(name = LocationMRNModule.MODULE_NAME)
public class LocationMRNModule extends ReactContextBaseJavaModule {
    /**
     * Returned by getName; JavaScript looks the module up by this key.
     */
    public static final String MODULE_NAME = "location";

    /**
     * Event name under which onReceiveLocationMessage pushes location updates to JavaScript
     * listeners.
     */
    public static final String BROADCAST_NAME = "LOCATION_UPDATE_BROADCAST_NOTIFY";

    /**
     * 当前应用的Context
     **/
    private ReactApplicationContext mContext;

    public LocationMRNModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // Kept so startLocating and stopLocating can reach the current Activity and traceKeyEvent
        // can pass a context.
        mContext = reactContext;
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 自动停止定位
     */
    @ReactMethod
    public void autoStopLocating(ReadableMap params, final Promise promise) {
        SafeReadableMap safeParams = new SafeReadableMap(params);
        // Only endTime is read, and it is passed to stopLocatingByTag as the tag; the promise
        // resolves with null as soon as that call returns.
        BundlePlatform.getService(LocationReporterService.class).stopLocatingByTag(safeParams.getString("endTime"));
        promise.resolve(null);
    }

    @ReactMethod
    public void getLocationInfo(final Promise promise) {
        // onErrorReturn turns any error into a null location, which formatLocation maps to null,
        // so the promise is rejected with code "-1" instead of the subscription failing with no
        // error handler.
        BundlePlatform.getService(LocationReporterService.class).observeLocation()
                .onErrorReturn(throwable -> null).subscribe(empLocation -> {
            WritableMap locationData = formatLocation(empLocation);
            if (locationData != null) {
                promise.resolve(locationData);
            } else {
                promise.reject(String.valueOf(-1), "定位失败");
            }
        });
    }

    @ReactMethod
    public void getUnreportedLocations(final Promise promise) {
        // Converts every location returned by getLocations into the array in list order and
        // resolves it; an empty list resolves an empty array.
        List<EMPLocation> list = BundlePlatform.getService(LocationReporterService.class).getLocations();
        WritableArray array = Arguments.createArray();
        for (EMPLocation location : list) {
            array.pushMap(formatLocation(location));
        }
        promise.resolve(array);
    }

    /**
     * Receives EventBus broadcasts on the main thread only while registered, that is, between
     * startLocating and stopLocating or teardown; a broadcast whose location formats to null is
     * dropped rather than emitted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLocationMessage(BroadcastLocationResult broadcastLocation) {
        WritableMap result = formatLocation(broadcastLocation.location);
        if (result != null) {
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(BROADCAST_NAME, result);
        }
    }

    @ReactMethod
    public void reportLocationException(final ReadableMap params) {
        SafeReadableMap safeParams = new SafeReadableMap(params);
        // There is no promise here, so JavaScript gets no result; when extra is absent the service
        // receives null rather than an empty JSONObject.
        int exceptionType = safeParams.getInt("exceptionType");
        SafeReadableMap extra = safeParams.getSafeMap("extra");
        if (extra != null) {
            JSONObject extraParams = new JSONObject(extra.toHashMap());
            BundlePlatform.getService(LocationReporterService.class).reportLocationException(exceptionType, extraParams);
        } else {
            BundlePlatform.getService(LocationReporterService.class).reportLocationException(exceptionType, null);
        }
    }

    @ReactMethod
    public void reportUnreportedLocations(final ReadableMap params, final Promise promise) {
        SafeReadableMap safeParams = new SafeReadableMap(params);
        // Every key of the JavaScript params is forwarded as an extra report parameter, not just
        // selected ones.
        HashMap<String, Object> extraParams = safeParams.toHashMap();
        BundlePlatform.getService(LocationReporterService.class).reportExtraParams(extraParams);
        promise.resolve(null);
    }

    /**
     * mrn配置上报参数
     **/
    @ReactMethod
    public void setConfig(final ReadableMap params, final Promise promise) {
        SafeReadableMap configInfo = new SafeReadableMap(params);
        String startTime = configInfo.getString("startTime");
        String endTime = configInfo.getString("endTime");
        String reportUrl = configInfo.getString("reportUrl");
        String batchReportUrl = configInfo.getString("batchReportUrl");
        // Unlike startLocating, the interval is passed as given, without the multiplication by
        // 1000; both integers are widened to long.
        long distance = configInfo.getInt("gpsLocationDistance");
        long interval = configInfo.getInt("gpsLocationInterval");
        BundlePlatform.getService(LocationReporterService.class)
                .updateLocatingConfig(startTime, endTime, reportUrl, batchReportUrl, distance, interval);
        promise.resolve(null);
    }

    /**
     * 开始定位
     */
    @ReactMethod
    public void startLocating(final ReadableMap params, final Promise promise) {
        SafeReadableMap locationInfo = new SafeReadableMap(params);
        String startTime = locationInfo.getString("startTime");
        String endTime = locationInfo.getString("endTime");
        String reportUrl = locationInfo.getString("reportUrl");
        String batchReportUrl = locationInfo.getString("batchReportUrl");
        long distance = locationInfo.getInt("gpsLocationDistance");
        // The JavaScript interval is multiplied by 1000 in long arithmetic, so 5 becomes 5000
        // before it reaches the service.
        long interval = locationInfo.getInt("gpsLocationInterval") * 1_000L;

        BundlePlatform.getService(LocationReporterService.class).startLocatingWithParams(startTime, endTime, reportUrl,
                batchReportUrl, distance, interval);
        // Falls back to the platform's current Activity when the React context has none, so the
        // Wi-Fi scan is still given an Activity.
        Activity activity = mContext.getCurrentActivity();
        if (activity == null) {
            activity = BundlePlatform.getCurrentActivity();
        }
        BundlePlatform.getService(MatrixWifiService.class).startScan(activity);
        // The guard stops a second startLocating from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        promise.resolve(null);
    }


    /**
     * 停止定位
     */
    @ReactMethod
    public void stopLocating(final Promise promise) {
        BundlePlatform.getService(LocationReporterService.class).stopLocating2();
        Activity activity = mContext.getCurrentActivity();
        if (activity == null) {
            activity = BundlePlatform.getCurrentActivity();
        }
        BundlePlatform.getService(MatrixWifiService.class).stopScan(activity);
        // Unregistering ends delivery to onReceiveLocationMessage; the check makes a stop with no
        // earlier start harmless.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        promise.resolve(null);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregistering on teardown keeps EventBus from holding this module and from emitting into
        // a destroyed React context.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @ReactMethod
    public void traceKeyEvent(ReadableMap param, Promise promise) {
        SafeReadableMap map = new SafeReadableMap(param);
        // Integer.MIN_VALUE marks a missing eventType, in which case no key event is sent; the
        // promise resolves true either way.
        int eventType = map.getInt("eventType", Integer.MIN_VALUE);
        if (eventType != Integer.MIN_VALUE) {
            BundlePlatform.getService(MatrixWifiService.class).keyEvent(mContext, eventType);
        }
        promise.resolve(Boolean.TRUE);
    }

    private WritableMap formatLocation(EMPLocation location) {
        // Returns null when either the wrapper or its inner location is missing; getLocationInfo
        // then rejects and onReceiveLocationMessage drops the update.
        if (location == null || location.getLocation() == null) {
            return null;
        }
        WritableMap result = new WritableNativeMap();
        // Numbers are sent as strings via String.valueOf, so a latitude of 31.5 arrives in
        // JavaScript as "31.5"; provider is passed unchanged.
        result.putString("altitude", String.valueOf(location.getAltitude()));
        result.putString("bearing", String.valueOf(location.getBearing()));
        result.putString("latitude", String.valueOf(location.getLatitude()));
        result.putString("longitude", String.valueOf(location.getLongitude()));
        result.putString("speed", String.valueOf(location.getSpeed()));
        result.putString("accuracy", String.valueOf(location.getAccuracy()));
        result.putString("provider", location.getProvider());
        return result;
    }

}
