// Stand-in for the native navigation engine (the engine's .so, which this host can't load).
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
import com.meituan.sankuai.map.navi.naviengine.model.NaviNetworkRequest;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine's native side as a plain stand-in: its library "loads"; a route calculation starts as the
 * engine starts one (its start callback), then its route request goes out through its network request
 * callback to the app, which asks the route server (navi.server's {@code direction/...}) and hands the
 * answer's bytes back through the engine's network callback (or, played back, a recorded answer through
 * its playback callback); the answer's route (its length, time and shape, from the server's JSON)
 * becomes the one path of the calculation, and the started navigation is recorded, with a session id of
 * its own; a position fix comes back as the fused location and, while a navigation runs, as its
 * guidance: the distance left to the destination and its time at the route's pace. Every other native
 * call of {@link NativeNaviEngine} does nothing, as Robolectric leaves it.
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
    /** The route requests sent and not yet answered, by request id: the path type and the two ends. */
    private final Map<Integer, Object[]> requests = new HashMap<>();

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
        requests.put(reqId, new Object[]{pathType, from, oriPoint});
        // a first calculation (route type 0) asks the route server (server type 1) for the way between the two points
        NaviNetworkRequest request = new NaviNetworkRequest(pathType, reqId, 1,
                "origin=" + latLng(from) + "&destination=" + latLng(oriPoint), 0, null);
        // as the engine does: the calculation's start first, then its route request
        CalcRouteInfo info = new CalcRouteInfo(pathType, reqId, 0, new TraceInfo("trace-" + reqId, ""));
        new Handler(Looper.getMainLooper()).post(() -> {
            ReflectionHelpers.callInstanceMethod(engine, "onCalculateRoute",
                    ReflectionHelpers.ClassParameter.from(CalcRouteInfo.class, info));
            ReflectionHelpers.callInstanceMethod(engine, "onNetworkRequest",
                    ReflectionHelpers.ClassParameter.from(NaviNetworkRequest.class, request));
        });
        return reqId;
    }

    /**
     * The route server's answer to request {@code reqId} (no bytes where the request failed): its route is
     * the calculation's path, else the calculation fails as the network did (100).
     */
    @Implementation
    protected void nativeSetNetworkCallback(int reqId, int engineType, byte[] data, TraceInfo traceInfo) {
        Object[] request = requests.remove(reqId);
        if (request == null) {
            return;
        }
        int pathType = (int) request[0];
        CalcRouteInfo info = new CalcRouteInfo(pathType, reqId, 0, traceInfo != null ? traceInfo : new TraceInfo("trace-" + reqId, ""));
        NaviPath path;
        try {
            JSONObject route = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONObject("route");
            path = path(reqId, (NaviPoint) request[1], (NaviPoint) request[2], route);
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(engine, "onCalculateRouteFailure",
                    ReflectionHelpers.ClassParameter.from(int.class, 100), ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(CalcRouteInfo.class, info)));
            return;
        }
        paths = new NaviPath[]{path};
        selectedRouteId = null;
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(engine, "onCalculateRouteSuccess",
                ReflectionHelpers.ClassParameter.from(NaviPath[].class, new NaviPath[]{path}),
                ReflectionHelpers.ClassParameter.from(CalcRouteInfo.class, info)));
    }

    /**
     * A recorded answer, played back (the playback's consumer hands it over with its request,
     * {"type":"network","content":{"serverType":...}}): a route server's answer (server type 1) answers the
     * route request sent last, as the server's own would.
     */
    @Implementation
    protected boolean nativeSetNetworkCallbackForPlayback(byte[] request, int statusCode, byte[] data, TraceInfo traceInfo) {
        try {
            if (requests.isEmpty() || !"1".equals(new JSONObject(new String(request, StandardCharsets.UTF_8))
                    .getJSONObject("content").getString("serverType"))) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        nativeSetNetworkCallback(Collections.max(requests.keySet()), statusCode, data, traceInfo);
        return true;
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

    private static String latLng(NaviPoint point) {
        return point.getLocPoint().getLatitude() + "," + point.getLocPoint().getLongitude();
    }

    /** The path of the server's route from {@code from} to {@code to}: its length (m), time (s) and shape ([lat, lng] points). */
    private static NaviPath path(int reqId, NaviPoint from, NaviPoint to, JSONObject route) throws Exception {
        JSONArray points = route.getJSONArray("points");
        NaviLatLng[] coords = new NaviLatLng[points.length()];
        TrafficStatusPoint[] shape = new TrafficStatusPoint[points.length()];
        int[] indexes = new int[points.length()];
        for (int i = 0; i < points.length(); i++) {
            coords[i] = new NaviLatLng(points.getJSONArray(i).getDouble(0), points.getJSONArray(i).getDouble(1));
            // shape point i (type 1), with no traffic status
            shape[i] = new TrafficStatusPoint(1, i, coords[i], 0);
            indexes[i] = i;
        }
        NaviRect rect = new NaviRect(coords[0], coords[coords.length - 1]);
        int seconds = route.getInt("duration");
        int distance = route.getInt("distance");
        return new NaviPath(reqId, 0, 0, "", rect, new NaviTip[0], new NaviLimitTip[0], 0, 0, new String[0], new String[0],
                0, to.getPoiId(), to.getPoiIdEncrypt(), new NaviPathShowConfig(0), from, to, seconds, distance, distance, 0,
                new NaviTrafficLight[0], new NaviWayPoint[0], new String[0], coords, new NaviStep[0],
                new NaviLink[0], new ServiceAreaInfo[0], new NaviDistrict[0], new CameraInfo[0], "route-" + reqId,
                "request-" + reqId, new TraceInfo("trace-" + reqId, ""), 0, new NaviLatLng[0], null, null,
                shape, indexes, new NaviMarkerInfo[0], new NaviSegment[0], false, 0);
    }
}
