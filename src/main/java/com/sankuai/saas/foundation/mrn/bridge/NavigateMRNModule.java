/*
 * Exposes turn-by-turn navigation to React Native JavaScript by turning JS parameter maps into
 * route models and handing them to the NaviService obtained from BundlePlatform.
 * calculateRouteInfo settles its promise later, from a listener, with an array of route maps built
 * by toCalcRouteMrnArray and toRoutePointArray. initMTNavigate likewise settles from an init
 * listener. The two start-navigation methods resolve as soon as the service call returns. All
 * route-taking methods share getRouteMode and toNaviPoint for parsing, and failures reject with
 * the string codes "-1" to "-4".
 */
package com.sankuai.saas.foundation.mrn.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.navi.ICalcRouteListener;
import com.sankuai.saas.foundation.navi.IInitListener;
import com.sankuai.saas.foundation.navi.NaviService;
import com.sankuai.saas.foundation.navi.models.BaseModel;
import com.sankuai.saas.foundation.navi.models.CustomNaviModel;
import com.sankuai.saas.foundation.navi.models.NaviPoint;
import com.sankuai.saas.foundation.navi.models.SDKNaviModel;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.List;

@ReactModule(name = "saasNavigator")
public class NavigateMRNModule extends ReactContextBaseJavaModule {
    /**
     * Promise codes are strings because React Native's Promise.reject takes a String code; each
     * entry point has its own code so JS can tell which call failed.
     */
    private static final String CODE_INIT_FAILED = "-1";

    private static final String CODE_CALC_ROUTE_FAILED = "-2";
    private static final String CODE_CUSTOM_NAVIGATE = "-3";
    private static final String CODE_SDK_NAVIGATE = "-4";

    /**
     * Returned by getName, which React Native uses as the module's name on the JS side.
     */
    private static final String MODULE_NAME = "MTNavigateBridge";

    // 算路参数
    private static final String PARAM_KEY_NAVI_MODE = "naviMode";
    /**
     * Keys read from the JS parameter map; latitude and longitude are read as strings, not
     * numbers.
     */
    private static final String PARAM_KEY_ROUTE_MODE = "routeMode";
    private static final String PARAM_KEY_BIKE_TYPE = "bikeType";
    private static final String PARAM_KEY_START_POINT = "startPoint";
    private static final String PARAM_KEY_END_POINT = "endPoint";
    private static final String PARAM_KEY_LATITUDE = "latitude";
    private static final String PARAM_KEY_LONGITUDE = "longitude";

    // 返回path参数
    private static final String PARAM_KEY_ROUTE_ID = "routeId";
    /**
     * Keys of each route map sent back to JS; routeId is also the key the start-navigation methods
     * read, so a route from calculateRouteInfo can be passed back in.
     */
    private static final String PARAM_KEY_TIME = "ridingTime";
    private static final String PARAM_KEY_DISTANCE = "ridingDistance";
    private static final String PARAM_KEY_WAY_POINTS = "routeWayPoints";


    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public NavigateMRNModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void calculateRouteInfo(ReadableMap params, @Nullable Promise promise) {
        // Every field is read before the try block below, so the try only covers obtaining and
        // calling the service.
        SafeReadableMap safeParams = new SafeReadableMap(params);
        BaseModel routes = new BaseModel();
        // The JS integer is mapped to the SDK enum, e.g. 2 becomes NaviRouteMode.Riding.
        routes.setRouteMode(getRouteMode(safeParams.getInt(PARAM_KEY_ROUTE_MODE)));
        routes.setBikeType(safeParams.getInt(PARAM_KEY_BIKE_TYPE));
        routes.setStartPoint(toNaviPoint(safeParams.getSafeMap(PARAM_KEY_START_POINT)));
        routes.setEndPoint(toNaviPoint(safeParams.getSafeMap(PARAM_KEY_END_POINT)));
        try {
            // 调用算路model
            NaviService service = BundlePlatform.getService(NaviService.class);
            // The promise is not settled here; one of the two listener callbacks settles it once
            // the service reports back.
            service.calculateRoute(routes, new ICalcRouteListener() {
                @Override
                public void onCalculateRouteSuccess(CalcRouteResult result) {
                    WritableArray array = toCalcRouteMrnArray(result);
                    promise.resolve(array);
                }

                @Override
                public void onCalculateRouteError(CalcRouteResult result) {
                    NaviError error = result.getError();
                    // Falls back to a fixed message when the SDK error carries none.
                    String errorMsg = error.message != null ? error.message : "算路结果错误";
                    // The SDK error code is appended to "-2" as text, so an error code of 5 gives
                    // the code "-25".
                    promise.reject(CODE_CALC_ROUTE_FAILED + error.errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            // A synchronous failure uses the bare "-2", without a suffix, which sets it apart from
            // SDK-reported routing errors.
            promise.reject(CODE_CALC_ROUTE_FAILED, "算路服务调用异常");
        }
    }

    @ReactMethod
    public void initMTNavigate(@Nullable Promise promise) {
        try {
            NaviService service = BundlePlatform.getService(NaviService.class);
            // Resolves with true on success; on failure the service's error text becomes the
            // rejection message under "-1".
            service.initNavigator(new IInitListener() {
                @Override
                public void onSuccess() {
                    promise.resolve(true);
                }

                @Override
                public void onFailure(String error) {
                    promise.reject(CODE_INIT_FAILED, error);
                }
            });
        } catch (Exception e) {
            promise.reject(CODE_INIT_FAILED, "导航初始化服务调用异常");
        }
    }


    @ReactMethod
    public void startNavigateWithCustomRoute(ReadableMap params, @Nullable Promise promise) {
        SafeReadableMap safeParams = new SafeReadableMap(params);
        CustomNaviModel naviModel = new CustomNaviModel();
        // Passes 1 as the fallback naviMode for when JS omits it.
        naviModel.setNaviMode(safeParams.getInt(PARAM_KEY_NAVI_MODE, 1));
        naviModel.setRouteMode(getRouteMode(safeParams.getInt(PARAM_KEY_ROUTE_MODE)));
        naviModel.setBikeType(safeParams.getInt(PARAM_KEY_BIKE_TYPE));
        // The JS routeId is stored as the extend route id here, while the SDK-route variant stores
        // it as the route id.
        naviModel.setExtendRouteId(safeParams.getString(PARAM_KEY_ROUTE_ID));
        naviModel.setStartPoint(toNaviPoint(safeParams.getSafeMap(PARAM_KEY_START_POINT)));
        naviModel.setEndPoint(toNaviPoint(safeParams.getSafeMap(PARAM_KEY_END_POINT)));

        try {
            NaviService service = BundlePlatform.getService(NaviService.class);
            service.startNavigateWithCustomRoute(naviModel);
            // Resolves with null once navigation has been started; the promise does not wait for
            // navigation to end.
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(CODE_CUSTOM_NAVIGATE, "导航服务调用异常");
        }
    }

    @ReactMethod
    public void startNavigateWithSDKRoute(ReadableMap params, @Nullable Promise promise) {
        SafeReadableMap safeParams = new SafeReadableMap(params);
        SDKNaviModel sdkNaviModel = new SDKNaviModel();
        sdkNaviModel.setNaviMode(safeParams.getInt(PARAM_KEY_NAVI_MODE, 1));
        sdkNaviModel.setRouteMode(getRouteMode(safeParams.getInt(PARAM_KEY_ROUTE_MODE)));
        sdkNaviModel.setBikeType(safeParams.getInt(PARAM_KEY_BIKE_TYPE));
        // Expects a routeId such as one from a calculateRouteInfo result, since that method writes
        // the same key.
        sdkNaviModel.setRouteId(safeParams.getString(PARAM_KEY_ROUTE_ID));
        sdkNaviModel.setStartPoint(toNaviPoint(safeParams.getSafeMap(PARAM_KEY_START_POINT)));
        sdkNaviModel.setEndPoint(toNaviPoint(safeParams.getSafeMap(PARAM_KEY_END_POINT)));

        try {
            NaviService service = BundlePlatform.getService(NaviService.class);
            service.startNavigateWithSDKRoute(sdkNaviModel);
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(CODE_SDK_NAVIGATE, "导航服务调用异常");
        }

    }

    // 工具类

    private NaviRouteMode getRouteMode(int mrnRouteMode) {
        // Maps 1 to Driving, 2 to Riding and 3 to Walking; any other value, including 0, becomes
        // Unknown.
        NaviRouteMode routeMode;
        switch (mrnRouteMode) {
            case 1:
                routeMode = NaviRouteMode.Driving;
                break;
            case 2:
                routeMode = NaviRouteMode.Riding;
                break;
            case 3:
                routeMode = NaviRouteMode.Walking;
                break;
            default:
                routeMode = NaviRouteMode.Unknown;
        }
        return routeMode;
    }

    private NaviPoint toNaviPoint(SafeReadableMap pointMap) {
        // Coordinates are handed to NaviPoint as the strings JS sent, with no numeric parsing
        // here.
        return new NaviPoint(pointMap.getString(PARAM_KEY_LATITUDE),
                pointMap.getString(PARAM_KEY_LONGITUDE));
    }

    // 转换成mrn算路返回
    private WritableArray toCalcRouteMrnArray(CalcRouteResult result) {
        // Builds one map per SDK path, in the SDK's order, each holding the route id, time,
        // distance and way points.
        List<NaviPath> paths = result.getPaths();
        WritableArray routes = Arguments.createArray();
        for (int i = 0; i < paths.size(); i++) {
            NaviPath path = paths.get(i);
            WritableMap pathResultMap = Arguments.createMap();
            pathResultMap.putString(PARAM_KEY_ROUTE_ID, path.routeId);
            pathResultMap.putInt(PARAM_KEY_TIME, path.pathTime);
            pathResultMap.putInt(PARAM_KEY_DISTANCE, path.pathDistance);
            WritableArray points = toRoutePointArray(path.points);
            pathResultMap.putArray(PARAM_KEY_WAY_POINTS, points);
            routes.pushMap(pathResultMap);
        }
        return routes;
    }

    private WritableArray toRoutePointArray(com.meituan.sankuai.navisdk.api.inside.model.NaviPoint[] points) {
        WritableArray pointArray = Arguments.createArray();
        // Each point's latitude and longitude are written as strings via String.valueOf, the same
        // string form the input side reads.
        for (com.meituan.sankuai.navisdk.api.inside.model.NaviPoint point : points) {
            WritableMap map = Arguments.createMap();
            map.putString(PARAM_KEY_LATITUDE, String.valueOf(point.getLat()));
            map.putString(PARAM_KEY_LONGITUDE, String.valueOf(point.getLng()));
            pointArray.pushMap(map);
        }
        return pointArray;
    }
}
