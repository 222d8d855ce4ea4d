/*
 * Simulates movement along the current route. start posts a one-second tick on a main-thread
 * handler; when no points are queued, the tick loads the current path (the variant chosen by
 * settings), builds a line and generates points spaced by the distance covered per second. Each
 * tick takes the head point, builds an MtLocation with speed and bearing, and sends it to the
 * listener. Speed lives in a static field of NewMockLocationProvider, so it is shared with that
 * class.
 */
package com.meituan.sankuai.navisdk.location.provider;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.navisdk.NaviDebugManager;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.location.CoordinateType;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.location.LocationChangeListener;
import com.meituan.sankuai.navisdk.location.utils.TurfMeasurement;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.Point;
import com.meituan.sankuai.navisdk.utils.LineString;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟定位 -- 使用导航路线的路径点，从第一个点开始，按照设置的模拟速度每一秒计算一个位置，返回给用户
 */
public class MockLocationProvider implements IMockLocationProvider {
    /**
     * Created on the main looper by start; batch generation posts to it, so it must exist before
     * any route is loaded.
     */
    private Handler handler;
    private Runnable tickRunnable;
    /**
     * One tick per second, matching the per-second spacing of the generated points.
     */
    private final int updateIntervalMs = 1000;

    @NonNull
    private final List<com.meituan.sankuai.navisdk.tbt.model.Point> generatedPoints = new ArrayList<>();
    @NonNull
    private final List<Point> routePoints = new ArrayList<>();

    // 模拟定位轨迹的距离
    private double traveledDistance;
    // 路径点组成的曲线
    private LineString route;
    // 这段轨迹总长度，也就是模拟轨迹的终点距离
    private double totalDistance;
    /**
     * run calls this without a null check, so it must be set before the first fix is emitted.
     */
    private LocationChangeListener locationListener;

    /**
     * 沿路线按模拟速度每秒生成一个轨迹点，每批最多10个，分批生成直到轨迹终点
     */
    private void generatePoints() {
        // At 36 km/h this is 0.01 km per point. With speed 0 the distance never advances, so one
        // batch of the same point is made and no further batch is posted.
        double speedKm = 1. * NewMockLocationProvider.speedKmh / 3600; // km/s
        // Nothing is generated when the route has fewer than two points or zero length.
        if (totalDistance <= 0 || route == null) {
            return;
        }
        int pointsToGenerate = 10;
        for (int i = 0; i < pointsToGenerate; i++) {
            // Example: a 0.025 km route at 36 km/h gives points at 0, 0.01 and 0.02 km; 0.03 ≥
            // 0.025 stops, and the return also skips posting another batch.
            if (traveledDistance >= totalDistance) {
                return;
            }
            Point point = TurfMeasurement.along(route, traveledDistance, "kilometers");
            generatedPoints.add(point);
            traveledDistance += speedKm;
        }
        if (speedKm <= 0) {
            return;
        }
        // The next batch is posted immediately rather than delayed, so all points are generated
        // within a few main-thread messages while ticks consume one per second.
        handler.post(new Runnable() {
            @Override
            public void run() {
                generatePoints();
            }
        });
    }

    private MtLocation createLocation(Point point) {
        MtLocation location = new MtLocation(MockLocationProvider.class.getName());
        location.setLatitude(point.latitude());
        location.setLongitude(point.longitude());
        // km/h to m/s: 36 km/h gives 10 m/s.
        location.setSpeed((float) (1. * NewMockLocationProvider.speedKmh / 3.6)); //m/s

        if (generatedPoints.size() >= 2) {
            // The head has already been removed, so index 1 is two steps ahead of this point and
            // the bearing looks ahead along the track.
            location.setBearing((float) TurfMeasurement.bearingOfPoints(point, generatedPoints.get(1)));
        } else if (generatedPoints.size() == 1) {
            // For the last queued point the bearing comes from the route's final segment.
            location.setBearing((float) TurfMeasurement.bearingOfPoints(
                    routePoints.get(routePoints.size() - 2),
                    routePoints.get(routePoints.size() - 1)));
        }

        // Accuracy is fixed at 3 and the time is now; the fix is also recorded with
        // NaviDebugManager.
        location.setAccuracy(3);
        location.setTime(System.currentTimeMillis());
        NaviDebugManager.setMockLocation(location);
        return location;
    }

    private void loadRoute() {
        NaviPath naviPath = Navigator.getInstance().getCommonData().getCurrentPath();
        List<Point> points = null;
        // The always-yaw setting takes priority over single-yaw; with neither set the path's
        // normal points are used.
        if (SettingStorage.getBooleanSetting("alwaysYawSwitch", false)) {
            points = naviPath.getAlwaysYawPointsList();
        } else {
            if (SettingStorage.getBooleanSetting("singleYawSwitch", false)) {
                points = naviPath.getSingleYawPointsList();
            } else {
                points = naviPath.naviPointToPoints();
            }
        }
        setRoutePoints(points);
        // Reloading resets progress, so the simulation restarts from the route's first point.
        generatedPoints.clear();
        traveledDistance = 0;

        route = null;
        totalDistance = 0;
        // With fewer than two points the route stays null and the tick retries the load every
        // second.
        if (routePoints.size() < 2) {
            return;
        }
        route = LineString.create(routePoints);

        totalDistance = TurfMeasurement.length(route, "kilometers");
        generatePoints();
    }

    @Override
    public void setNaviPaths(List<NaviPath> naviPaths, int mIndexNaviPath) {
    }

    @Override
    public void setRoutePoints(List<Point> routePoints) {
        this.routePoints.clear();
        // Replaces the stored points rather than appending to them.
        this.routePoints.addAll(routePoints);
    }

    @Override
    public void start() {
        // Cancels any earlier tick so a restart does not run two loops; clearing the queue forces
        // a route reload on the first tick.
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        this.generatedPoints.clear();
        this.handler = new Handler(Looper.getMainLooper());
        this.tickRunnable = new LocationUpdateRunnable();
        handler.post(tickRunnable);
    }

    @Override
    public void stop() {
        // Only the tick is cancelled; a batch-generation message already posted still runs.
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    @Override
    public void init() {
    }

    @Override
    public CoordinateType getCoordinateType() {
        return CoordinateType.GCJ;
    }

    @Override
    public void setLocationListener(LocationChangeListener locationListener) {
        this.locationListener = locationListener;
    }

    @Override
    public void setMockSpeed(int speedKmh) {
        // Writes a shared static field; points already generated keep their old spacing, while new
        // batches and the next fix's speed use the new value.
        NewMockLocationProvider.speedKmh = speedKmh;
    }

    @Override
    public void destroy() {
        stop();
    }

    @Override
    public boolean shouldSkipLocation() {
        return ProviderUtils.isEnabled(this);
    }

    @Override
    public ILocationManager.LocationProviderType getType() {
        return ILocationManager.LocationProviderType.MOCK;
    }

    private class LocationUpdateRunnable implements Runnable {
        @Override
        public void run() {
            // An empty queue triggers a route load; if that still yields nothing, retry after one
            // interval.
            if (generatedPoints.isEmpty()) {
                loadRoute();
                if (generatedPoints.isEmpty()) {
                    handler.postDelayed(this, updateIntervalMs);
                    return;
                }
            }

            MtLocation location = null;
            // The last point is read but not removed, so it keeps being sent each second until
            // stop.
            if (generatedPoints.size() == 1) {
                location = createLocation(ListUtils.getListElement(generatedPoints, 0));
            } else {
                location = createLocation(ListUtils.<Point>removeAt(generatedPoints, 0));
            }
            if (location == null) {
                return;
            }
            locationListener.onLocationChanged(getType(), location, CoordinateType.GCJ);
            // Each tick schedules the next one, so the loop ends only when stop removes it.
            handler.postDelayed(this, updateIntervalMs);
        }
    }
}
