/*
 * Simulates driving along the current navigation path. It samples points one second of travel
 * apart along the path's shape and hands one to the location listener each second from a
 * main-looper Handler. start() posts LocationUpdateRunnable, whose first tick finds the queue
 * empty and calls resetPlayback to sample from the path start. Later ticks pop the head point,
 * build a location with speed and bearing, and post a refill through generateLocationPoints once
 * ten or fewer points remain. setNaviPaths re-anchors the travelled distance when the route
 * changes, and setPaused holds the head point in place.
 */
package com.meituan.sankuai.navisdk.location.provider;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.navisdk.NaviDebugManager;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.location.CoordinateType;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.location.LocationChangeListener;
import com.meituan.sankuai.navisdk.location.utils.TurfMeasurement;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.Point;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.sankuai.meituan.mapsdk.maps.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class NewMockLocationProvider implements IMockLocationProvider {

    //设置模拟导航车速，单位km/h
    public static float speedKmh = 90;

    public static float invalidSpeed = -1;

    //车速为0时恢复使用的车速，单位km/h
    public static float initialSpeedKmh = 90;

    public static float fallbackSpeedKmh = 25;

    /**
     * Tick period. generateLocationPoints spaces points by speedKmh / 3600 km, which equals one
     * tick of travel only because this is 1000 ms.
     */
    private final int updateIntervalMs = 1000;

    /**
     * Queue of upcoming positions in path order: the head is the next location to emit, and index
     * 1 supplies the bearing. It is filled up to ten at a time by generateLocationPoints and
     * drained one per tick.
     */
    @NonNull
    private final List<NaviPoint> sampledPoints = new ArrayList<>();

    /**
     * Must be set before start(), because each tick calls it without a null check.
     */
    private LocationChangeListener locationListener;

    // 上次定位数据
    private MtLocation lastLocation;

    /**
     * Distance in km from the path start to the next point to sample. It grows by one second of
     * travel per sampled point and is re-anchored by setNaviPaths.
     */
    private double distanceTravelledKm;

    /**
     * Path length in km, from pathDistance / 1000. While it is 0 or below, generateLocationPoints
     * samples nothing.
     */
    private double pathLengthKm;

    /**
     * Path being simulated. start() clears it, and it is fetched lazily from Navigator when null.
     */
    private NaviPath currentPath;

    /**
     * Created by start() on the main looper and null before that, which is why stop() checks it.
     */
    private Handler handler;

    private Runnable locationRunnable;

    /**
     * Volatile, so a write from another thread is seen by the tick that reads it on the main
     * looper.
     */
    private volatile boolean paused;

    /**
     * One tick: emit one location, reschedule itself, then top up the queue if it is running low.
     */
    private class LocationUpdateRunnable implements Runnable {
        @Override
        public void run() {
            // An empty queue means playback has not begun or has run dry, so resetPlayback
            // rebuilds it from distance 0. The queue can still be empty afterwards if there is no
            // usable path.
            if (sampledPoints.isEmpty()) {
                resetPlayback();
            }
            MtLocation mtLocation;
            // With one point left, or while paused, the head is only peeked, so the same position
            // repeats. Otherwise it is removed, so the next tick moves one step further along.
            if (sampledPoints.size() == 1 || paused) {
                mtLocation = createMockLocation(ListUtils.getListElement(sampledPoints, 0));
            } else {
                mtLocation = createMockLocation(ListUtils.removeAt(sampledPoints, 0));
            }
            // A null location (empty queue) returns before postDelayed, so the loop stops until
            // start() is called again.
            if (mtLocation == null) {
                return;
            }
            lastLocation = mtLocation;
            locationListener.onLocationChanged(getType(), mtLocation, CoordinateType.GCJ);
            // The refill below is posted with no delay after this delayed post, so on the same
            // looper it runs before the next tick.
            handler.postDelayed(this, updateIntervalMs);
            if(Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_16)) {
                Navigator.getInstance().getDebugger().logPoints(sampledPoints.toArray(new NaviPoint[0]), NavigateDebugger.FLAG_BIT_16);
            }
            // At ten or fewer remaining points, a batch of up to ten more is appended. At 90 km/h
            // each step is 90 / 3600 = 0.025 km, so ten points cover 0.25 km.
            if (sampledPoints.size() <= 10) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        generateLocationPoints();
                    }
                });
            }
        }
    }

    private NaviPoint intersectionPoint(@NonNull NaviPoint startNaviPoint, @NonNull NaviPoint endNaviPoint, @NonNull MtLocation mtLocation) {
        double startX = startNaviPoint.getLat(), startY = startNaviPoint.getLng();
        double endX = endNaviPoint.getLat(), endY = endNaviPoint.getLng();

        double slope = (endY - startY) / (endX - startX);
        double intercept = (startY * endX - endY * startX) / (startY - endY);

        double verticalSlope = -slope;

        double b_v = (mtLocation.getAltitude() - (verticalSlope * mtLocation.getLongitude()));

        double x = (b_v - intercept) / (slope - verticalSlope);

        double y = (slope * b_v - intercept * verticalSlope) / (slope - verticalSlope);

        NaviLog.debugLog("guoqi23 calcPoint: y:" + y + ",x:" + x);

        double left = Math.max(Math.min(-90, y), 90);
        double top = Math.max(Math.min(-180, y), 180);

        if (left < startX && top < startY) {
            return startNaviPoint;
        }
        if (left > endX && top > endY) {
            return endNaviPoint;
        }

        NaviPoint retNaviPoint = new NaviPoint(y, x);
        retNaviPoint.setDistanceToEnd(endNaviPoint.getDistanceToEnd() + MapUtils.calculateDistance(retNaviPoint.getLatLng(), endNaviPoint.getLatLng()));
        return retNaviPoint;
    }

    /**
     * Appends up to ten points along currentPath, starting at distanceTravelledKm and stepping by
     * one second of travel at speedKmh. Past the path end, pointAlongPath returns the last shape
     * point, so the queue then fills with the end point repeated.
     */
    private void generateLocationPoints() {
        // Speed 0 restores initialSpeedKmh and skips this batch; the next refill, posted by a
        // later tick, samples at the restored speed.
        if (speedKmh == 0) {
            speedKmh = initialSpeedKmh;
            return;
        }

        double speedKm = speedKmh * 1.000d;

        // Km travelled per second; for example 90 km/h / 3600 = 0.025 km between consecutive
        // points.
        double speedKmS = speedKm / 3600.0d;

        if(pathLengthKm <= 0) {
            return;
        }

        // 每次生成10个点，相邻两点间隔1秒的行驶距离
        int totalLen = 10;
        while (totalLen > 0) {
            totalLen--;
            if (currentPath == null) {
                currentPath = Navigator.getInstance().getCurrentPath();
            }
            if (currentPath == null) {
                return;
            }
            // Shape points are re-read on each iteration. A missing array or a failed sample ends
            // the batch early with a monitoring event, and points already appended stay queued.
            List<NaviPoint> shapePointList = ListUtils.arrayToList(currentPath.shapePoints);
            if (ListUtils.isListEmpty(shapePointList)) {
                Statistic.ofString("shapePoints", "null").monitor(getClass(), "calculateLocationPoints", "shapePoints");
                return;
            }
            NaviPoint alongNaviPoint = TurfMeasurement.pointAlongPath(shapePointList, distanceTravelledKm, "kilometers");
            if (alongNaviPoint == null) {
                Statistic.ofString("alongNaviPoint", "null").monitor(getClass(), "calculateLocationPoints", "alongNaviPoint");
                return;
            }
            sampledPoints.add(alongNaviPoint);
            // The distance advances only after a successful sample, so a failed sample is retried
            // from the same distance by the next batch.
            distanceTravelledKm += speedKmS;
        }
    }

    /**
     * Linear scan for the shape point closest to the location by great-circle km. Null entries are
     * skipped, ties keep the earlier point, and a null path or empty shape array gives null.
     */
    private NaviPoint findNearestPoint(MtLocation mtLocation, NaviPath path) {
        if (path == null || ListUtils.isArrayEmpty(path.shapePoints)) {
            return null;
        }
        NaviPoint calcLocation = new NaviPoint(mtLocation.getLatitude(), mtLocation.getLongitude());
        NaviPoint found = null;
        double minDis = Double.MAX_VALUE;
        for (int i = 0; i < ListUtils.arrayLength(path.shapePoints); ++i) {
            NaviPoint sp = ListUtils.getArrayElement(path.shapePoints, i);
            if (sp == null) {
                continue;
            }
            double d = TurfMeasurement.distanceKm(sp, calcLocation);
            if (d < minDis) {
                minDis = d;
                found = sp;
            }
        }
        return found;
    }

    /**
     * Builds the emitted location: position from alongPoint, speed in m/s (km/h / 3.6, so 90 gives
     * 25), and bearing taken from the queue.
     */
    private MtLocation createMockLocation(NaviPoint alongPoint) {
        if(alongPoint == null) {
            return null;
        }
        MtLocation mockLocation = new MtLocation(NewMockLocationProvider.class.getName());
        mockLocation.setLatitude(alongPoint.getLat());
        mockLocation.setLongitude(alongPoint.getLng());

        //设置速度
        mockLocation.setSpeed((float) (speedKmh * 1.000 / 3.6));

        //计算bearing
        NaviPath path = Navigator.getInstance().getCurrentPath();
        // Without a current path it returns early, so bearing, accuracy, time and the debug
        // hand-off are all left unset.
        if (path == null) {
            return mockLocation;
        }
        // The bearing points from alongPoint to the queue element at index 1. After the tick has
        // removed alongPoint, that element is two steps ahead; while paused, it is the next step.
        if (sampledPoints.size() >= 2) {
            //若不少于两个，则取它再多走1秒所在位置
            NaviPoint nextNaviPoint = ListUtils.getListElement(sampledPoints, 1);
            if (nextNaviPoint != null) {
                mockLocation.setBearing((float) TurfMeasurement.bearing(alongPoint, nextNaviPoint));
            }
        } else if (sampledPoints.size() == 1) {
            //若等于1个，则取shapes中倒数第二点到终点的方向
            NaviPoint lastAlongNaviPoint = ListUtils.getArrayElement(path.shapePoints, ListUtils.arrayLength(path.shapePoints) - 2);
            NaviPoint endNaviPoint = ListUtils.getArrayElement(path.shapePoints, ListUtils.arrayLength(path.shapePoints) - 1);
            // With a single queued point, the direction of the path's final segment
            // (second-to-last to last shape point) is used. If either point is null, no bearing is
            // set.
            if (lastAlongNaviPoint != null && endNaviPoint != null) {
                mockLocation.setBearing((float) TurfMeasurement.bearing(lastAlongNaviPoint, endNaviPoint));
            }
        }

        // The time is the current wall clock, so a point repeated while paused still arrives with
        // a fresh timestamp.
        mockLocation.setAccuracy(3);
        mockLocation.setTime(System.currentTimeMillis());

        NaviDebugManager.setMockLocation(mockLocation);

        return mockLocation;
    }

    /**
     * Restarts sampling from the path start by clearing the queue and both distances. It then
     * needs a current path with at least two shape points; otherwise pathLengthKm stays 0 and
     * nothing is generated.
     */
    private void resetPlayback() {
        sampledPoints.clear();
        distanceTravelledKm = 0;
        pathLengthKm = 0;
        if (currentPath == null) {
            currentPath = Navigator.getInstance().getCurrentPath();
        }
        if (currentPath == null) {
            return;
        }
        int shapePointsLen = ListUtils.arrayLength(currentPath.shapePoints);
        if (shapePointsLen < 2) {
            return;
        }

        pathLengthKm = currentPath.pathDistance / 1000.d;

        generateLocationPoints();
    }

    @Override
    public void setNaviPaths(List<NaviPath> paths, int reason) {
        // Updates with reason 4 are ignored entirely.
        if (reason == 4) {
            return;
        }

        // If several main paths are listed, the last one wins. If there are none, currentPath
        // keeps its previous value.
        for (int i = 0; i < ListUtils.listSize(paths); ++i) {
            NaviPath path = ListUtils.getListElement(paths, i);
            if (path == null || !path.isMainNaviPath()) {
                continue;
            }
            currentPath = path;
        }

        if (currentPath == null) {
            return;
        }

        // No location has been emitted yet, so there is nothing to re-anchor to, and playback
        // restarts at distance 0.
        if (lastLocation == null) {
            resetPlayback();
            return;
        }
        // Re-anchors at the nearest shape point. For example, pathDistance 5000 and that point's
        // distanceToEnd 3200 give (5000 - 3200) / 1000 = 1.8 km travelled, clamped at 0.
        NaviPoint found = findNearestPoint(lastLocation, currentPath);
        if (found == null) {
            return;
        }
        // 更新模拟导航路线上走过的距离
        distanceTravelledKm = Math.max(0, (currentPath.pathDistance - found.getDistanceToEnd()) / 1000.d);

        pathLengthKm = currentPath.pathDistance / 1000.d;


        // 因为路线发生了改变，所有清空之前的坐标
        sampledPoints.clear();

        generateLocationPoints();
        // If the new batch is empty (speed 0 or a failed sample), the nearest point is queued so
        // the next tick still has a position.
        if (sampledPoints.isEmpty()) {
            sampledPoints.add(found);
        }
    }

    @Override
    public void start() {

        // Drops the pending tick of an earlier start(). Refill runnables already posted are
        // separate objects and are not removed.
        if (handler != null && locationRunnable != null) {
            handler.removeCallbacks(locationRunnable);
        }
        sampledPoints.clear();
        // Ticks, refills and listener calls all run on the main thread through this handler.
        handler = new Handler(Looper.getMainLooper());
        lastLocation = null;
        currentPath = null;
        // Fresh runnable; its first tick finds the cleared queue and calls resetPlayback.
        locationRunnable = new LocationUpdateRunnable();
        handler.post(locationRunnable);
    }

    @Override
    public void stop() {

        // Only cancels the pending tick. The queue, distances and path are kept, though start()
        // clears them.
        if (handler != null && locationRunnable != null) {
            handler.removeCallbacks(locationRunnable);
        }

    }

    /**
     * Returns the value just stored. While it is true, ticks keep re-sending the head point.
     */
    public boolean setPaused(boolean paused) {
        this.paused = paused;
        return isPaused();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setRoutePoints(List<Point> routePoints) { }

    @Override
    public CoordinateType getCoordinateType() {
        return CoordinateType.GCJ;
    }

    @Override
    public void setLocationListener(LocationChangeListener listener) {
        this.locationListener = listener;
    }

    @Override
    public void setMockSpeed(int speed) {
        // speedKmh is static, so this changes the speed for every instance. The reported speed
        // changes at the next tick, while point spacing changes only from the next sampled batch.
        speedKmh = speed;
    }

    @Override
    public void destroy() {
        stop();
    }

    @Override
    public boolean shouldSkipLocation() {
        // ProviderUtils.isEnabled returns true, so this reports true.
        return ProviderUtils.isEnabled(this);
    }

    @Override
    public void init() {
    }

    @Override
    public ILocationManager.LocationProviderType getType() {
        return ILocationManager.LocationProviderType.MOCK;
    }
}
