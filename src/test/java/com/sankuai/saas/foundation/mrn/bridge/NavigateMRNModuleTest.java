package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.debug.MRNDebugPackageTest;
import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.mtnavisdk.NavigationHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The navigation bridge of MRN pages ("MTNavigateBridge") on the app's navi service: once the
 * navigator is initialised, a route between two points comes back as one path through them, its
 * length the distance between them and its time that of the route mode the page asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeNaviEngine.class)
public class NavigateMRNModuleTest {

    @Test
    public void routeCarriesTheDistanceBetweenItsPointsAndTheTimeOfItsMode() {
        NavigationHost.initNavigation();
        NavigateMRNModule module = new NavigateMRNModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        MRNDebugPackageTest.Answer answer = new MRNDebugPackageTest.Answer();
        module.initMTNavigate(answer);
        ShadowLooper.idleMainLooper();
        module.calculateRouteInfo(route(1), answer);
        NavigationHost.await(() -> answer.values.size() == 2);
        module.calculateRouteInfo(route(2), answer);
        NavigationHost.await(() -> answer.values.size() == 3);
        assertEquals(true, answer.values.get(0));

        // 0.01° north and 0.01° east of 39.9042° N: 1.40 km; driving (1) at 90 km/h, riding (2) at 25 km/h
        ReadableMap driving = ((ReadableArray) answer.values.get(1)).getMap(0);
        ReadableMap riding = ((ReadableArray) answer.values.get(2)).getMap(0);
        assertEquals(1401, driving.getInt("ridingDistance"), 3);
        assertEquals(56, driving.getInt("ridingTime"), 1);
        assertEquals(1401, riding.getInt("ridingDistance"), 3);
        assertEquals(202, riding.getInt("ridingTime"), 1);
        ReadableArray points = driving.getArray("routeWayPoints");
        assertEquals("39.9042", points.getMap(0).getString("latitude"));
        assertEquals("116.4174", points.getMap(points.size() - 1).getString("longitude"));
    }

    private static ReadableMap route(int routeMode) {
        Map<String, Object> route = new HashMap<>();
        route.put("routeMode", routeMode);
        route.put("startPoint", point("39.9042", "116.4074"));
        route.put("endPoint", point("39.9142", "116.4174"));
        return Arguments.makeNativeMap(route);
    }

    private static Map<String, Object> point(String latitude, String longitude) {
        Map<String, Object> point = new HashMap<>();
        point.put("latitude", latitude);
        point.put("longitude", longitude);
        return point;
    }
}
