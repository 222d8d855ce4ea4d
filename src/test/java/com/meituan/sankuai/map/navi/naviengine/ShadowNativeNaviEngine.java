// Stand-in for the native navigation engine (the engine's .so, which this host can't load) and the routing server behind it.
package com.meituan.sankuai.map.navi.naviengine;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.meituan.sankuai.map.navi.naviengine.model.CalcRouteInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CameraInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviDistrict;
import com.meituan.sankuai.map.navi.naviengine.model.NaviInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLimitTip;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLink;
import com.meituan.sankuai.map.navi.naviengine.model.NaviMarkerInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPath;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPathShowConfig;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPoint;
import com.meituan.sankuai.map.navi.naviengine.model.NaviRect;
import com.meituan.sankuai.map.navi.naviengine.model.NaviRouteOptions;
import com.meituan.sankuai.map.navi.naviengine.model.NaviSegment;
import com.meituan.sankuai.map.navi.naviengine.model.NaviStep;
import com.meituan.sankuai.map.navi.naviengine.model.NaviTip;
import com.meituan.sankuai.map.navi.naviengine.model.NaviTrafficLight;
import com.meituan.sankuai.map.navi.naviengine.model.NaviWayPoint;
import com.meituan.sankuai.map.navi.naviengine.model.ServiceAreaInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TraceInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficStatusPoint;
import com.meituan.sankuai.navisdk.location.provider.NewMockLocationProvider;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine's native side as a plain stand-in: its library "loads", a route request is answered
 * on the main thread with one straight path from the first given point to the destination (the
 * routing server's part: its length is the great-circle distance between the two, its time that
 * length at the route mode's speed, as the navigator's mock drive goes: 90 km/h driving, 25 km/h
 * riding or walking), and the started navigation is recorded, with a session id of its own; a position fix comes back as the fused location and, while a
 * navigation runs, as its guidance: the distance left to the destination and its time at the route's pace. Every other native call of
 * {@link NativeNaviEngine} does nothing, as Robolectric leaves it.
 */
@Implements(NativeNaviEngine.class)
public class ShadowNativeNaviEngine {

    private static final AtomicInteger REQUEST_IDS = new AtomicInteger();

    /** The navi status that the last navigation was started with, or -1. */
    public static volatile int startedNaviStatus = -1;

    @RealObject
    private NativeNaviEngine engine;

    private NaviConfig config = new NaviConfig();
    private NaviPath[] paths = new NaviPath[0];
    private String selectedRouteId;
    private boolean navigating;
    private String sessionId;

    @Implementation
    protected boolean loadNaviSo(Context context) {
        return true;
    }

    @Implementation
    protected void nativeInitialize(NativeNaviEngine engine, NaviConfig conf) {
        config = conf;
    }

    @Implementation
    protected void nativeSetNaviConfig(NaviConfig conf) {
        config = conf;
    }

    @Implementation
    protected NaviConfig nativeGetNaviConfig() {
        return config;
    }

    @Implementation
    protected NaviPath[] nativeGetNaviPath() {
        return paths;
    }

    @Implementation
    protected String[] nativeGetStartNaviRouteIds() {
        String[] ids = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            ids[i] = paths[i].getRouteId();
        }
        return ids;
    }

    @Implementation
    protected void nativeSelectRouteID(String routeId) {
        selectedRouteId = routeId;
    }

    @Implementation
    protected String nativeGetSelectedRouteID() {
        return selectedRouteId != null || paths.length == 0 ? selectedRouteId : paths[0].getRouteId();
    }

    @Implementation
    protected int nativeCalculateRoute(int pathType, NaviPoint[] destPoints, NaviPoint oriPoint, NaviPoint[] viaPoints, NaviRouteOptions option) {
        int reqId = REQUEST_IDS.incrementAndGet();
        NaviPoint from = destPoints != null && destPoints.length > 0 ? destPoints[0] : oriPoint;
        NaviPath path = straightPath(reqId, pathType, from, oriPoint);
        paths = new NaviPath[]{path};
        selectedRouteId = null;
        CalcRouteInfo info = new CalcRouteInfo(pathType, reqId, 0, new TraceInfo("trace-" + reqId, ""));
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(engine, "onCalculateRouteSuccess",
                ReflectionHelpers.ClassParameter.from(NaviPath[].class, new NaviPath[]{path}),
                ReflectionHelpers.ClassParameter.from(CalcRouteInfo.class, info)));
        return reqId;
    }

    @Implementation
    protected void nativeStartNavi(int naviStatus) {
        startedNaviStatus = naviStatus;
        navigating = true;
        sessionId = "session-" + REQUEST_IDS.incrementAndGet();
    }

    /** The running (or last) navigation's session, issued when it started. */
    @Implementation
    protected String nativeGetNaviSessionId() {
        return sessionId;
    }

    @Implementation
    protected void nativeStopNavi() {
        navigating = false;
    }

    /**
     * A position fix given to the engine (as its callers, LocateController and NaviTbt, pass it) comes back at
     * once as its fused (PVA) location, as the engine's location fusion hands on a fix it has nothing else to
     * fuse with.
     */
    @Implementation
    protected void nativeSetPosData(int sourceType, boolean valid, double lat, double lng, float speed, float bearing, double altitude,
            int gpsCount, long utcTime, float accuracy, float verticalAccuracy, float speedAccuracy, float bearingAccuracy, int exist,
            long locationTime, long timeDiff, int gpsQuality, boolean mock, boolean filter, int inDoor) {
        LocationInfo fix = new LocationInfo();
        fix.setNaviLatLng(new NaviLatLng(lat, lng));
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        fix.setAltitude(altitude);
        fix.setAccuracy(accuracy);
        fix.setTime(utcTime);
        ReflectionHelpers.callInstanceMethod(engine, "onPvaLocation", ReflectionHelpers.ClassParameter.from(LocationInfo.class, fix));
        if (navigating && paths.length > 0) {
            ReflectionHelpers.callInstanceMethod(engine, "onNaviInfo", ReflectionHelpers.ClassParameter.from(NaviInfo.class, guidance(paths[0], lat, lng)));
        }
    }

    /** The guidance at a fix on the straight path: what is left of it is the way to its end, its one "turn" the arrival. */
    private static NaviInfo guidance(NaviPath path, double lat, double lng) {
        NaviLatLng end = path.getEndPoint().getLocPoint();
        float[] meters = new float[1];
        Location.distanceBetween(lat, lng, end.getLatitude(), end.getLongitude(), meters);
        int distance = Math.round(meters[0]);
        // the path's time is in seconds; the guidance's time left in milliseconds, as its readers take it
        int millis = path.getPathDistance() == 0 ? 0 : (int) Math.round(path.getPathTime() * 1000.0 * distance / path.getPathDistance());
        NaviInfo info = new NaviInfo();
        info.setDistance2End(distance);
        info.setTime2End(millis);
        info.setDistance2Turn(distance);
        info.setTime2Turn(millis);
        info.setLocationLatLng(new NaviLatLng(lat, lng));
        return info;
    }

    /** {@code pathType} is the route mode's index ({@link NaviRouteMode#getIndex}). */
    private static NaviPath straightPath(int reqId, int pathType, NaviPoint from, NaviPoint to) {
        NaviLatLng a = from.getLocPoint();
        NaviLatLng b = to.getLocPoint();
        NaviRect rect = new NaviRect(a, b);
        float[] meters = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), meters);
        int distance = Math.round(meters[0]);
        float kmh = NaviRouteMode.isRidingWalking(NaviRouteMode.getFromIndex(pathType))
                ? NewMockLocationProvider.fallbackSpeedKmh : NewMockLocationProvider.initialSpeedKmh;
        int seconds = Math.round(distance * 3.6f / kmh);
        // the path's shape: its two ends, shape points 0 and 1 (type 1), with no traffic status
        TrafficStatusPoint[] shape = {new TrafficStatusPoint(1, 0, a, 0), new TrafficStatusPoint(1, 1, b, 0)};
        return new NaviPath(reqId, 0, 0, "", rect, new NaviTip[0], new NaviLimitTip[0], 0, 0, new String[0], new String[0],
                0, to.getPoiId(), to.getPoiIdEncrypt(), new NaviPathShowConfig(0), from, to, seconds, distance, distance, 0,
                new NaviTrafficLight[0], new NaviWayPoint[0], new String[0], new NaviLatLng[]{a, b}, new NaviStep[0],
                new NaviLink[0], new ServiceAreaInfo[0], new NaviDistrict[0], new CameraInfo[0], "route-" + reqId,
                "request-" + reqId, new TraceInfo("trace-" + reqId, ""), 0, new NaviLatLng[0], null, null,
                shape, new int[]{0, 1}, new NaviMarkerInfo[0], new NaviSegment[0], false, 0);
    }
}
