/*
 * Holds one planned route: its summary numbers, labels, endpoints and way points, the dense points
 * array used for geometry, and the route-book arrays (links, steps, segments, shape points) with
 * index maps between shape points and dense points. Each point's distance to the end is filled in
 * lazily by one backward walk, which the distance queries start on first use. Three helpers build
 * Point lists for simulated yaw tests, and all of them return the same reused mPointsList, so a
 * new call clears what an earlier caller got. Two paths are equal when their pathID matches; no
 * other field counts.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviAoiDoor;
import com.meituan.sankuai.navisdk.api.inside.model.NaviEndGuide;
import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPathShowConfig;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 路线类
 */
@Keep
public class NaviPath {

    /**
     * 主路径的优先级为1
     */
    public static final int MAIN_PATH_PRIORITY = 1;

    /**
     * 路径id
     */
    public long pathID;
    public int crossCount;
    public int pathTime;
    public int pathDistance;
    public int odDistance;

    /**
     * 更新过所有点的distanceToEnd字段
     */
    private volatile boolean updatedDistanceToEnd;

    public String[] strategyLabel;

    public String[] secondaryLabel;

    /**
     * 路线途经的主要道路名
     */
    public String[] mainRoadName;

    /**
     * 路线起点
     */
    public NaviRouteNode startPoint;
    /**
     * 路线终点
     */
    public NaviRouteNode endPoint;

    /**
     * 路线途经点
     */
    public List<NaviWayPoint> wayPoints;

    /**
     * 路线上的点
     */
    public NaviPoint[] points;

    /**
     * 路线上的红绿灯
     */
    private NaviTrafficLight[] mTrafficLights;

    /**
     * 路书中的link
     */
    public NaviLink[] links;

    /**
     * 路书中的steps
     */
    public NaviStep[] steps;

    /**
     * 路书中的segments
     */
    public NaviSegment[] segments;

    /**
     * 路书中的shapePoint点
     */
    public NaviPoint[] shapePoints;

    /**
     * 路书shapePoint - points的下标映射
     */
    public int[] shapePointIndexes;

    /**
     * shapePoint下标到points下标的映射
     */
    public Map<Integer, Integer> shape2AllPointMap = new HashMap<>();

    /**
     * A LinkedHashMap keeps keys in the order they were put, so iterating it visits coordinate
     * indexes in insertion order, not sorted order.
     */
    public Map<Integer, List<NaviPoint>> coordIndexPointMap = new LinkedHashMap<>();

    //service area
    public ServiceAreaInfo[] serviceArea;

    public TrafficInfo[] trafficInfos;

    public NaviAoiDoor destAoiDoor;

    /**
     * 红绿灯个数
     */
    public int trafficLightSize;

    /**
     * 此点为top info显示icon
     */
    public List<NaviIconMarkerInfo> iconMarkerInfo;

    /**
     * 路线上的重要点
     */
    public List<NaviPoint> importantPoints;

    /**
     * Compared with MAIN_PATH_PRIORITY by isMainNaviPath; the default 0 does not mark a main path.
     */
    public int priority;

    // 复用的Point列表，避免每次转换都新建列表
    @NonNull
    public final List<Point> mPointsList = new ArrayList<>();
    public String routeId;

    public String destEncryptedMid;

    public String destMid;

    public NaviPathShowConfig pathShowConfig;

    //CameraInfo
    private List<CameraInfo> mCameraInfoList = new ArrayList<>();

    public NaviRoutePlanResult routePlanResult;

    public NaviEndGuide endGuide;

    /**
     * 请求引擎时的提供的路线来源
     */
    public int routeSource;
    /**
     * traffic信息是否已合并到shape点
     */
    public boolean traffic2ShapeMerged = false;


    // 计算所有点到终点的路程距离
    public void calcAllPointDistanceToEnd() {
        // This is a fast exit without the lock. The flag is volatile, so once one thread has set
        // it inside the block, other threads see it and skip the walk. A missing or empty points
        // array also returns here, with nothing to compute.
        if (this.points == null || this.points.length == 0 || this.updatedDistanceToEnd) {
            return;
        }
        synchronized (this) {
            // The flag is checked again under the lock because two threads may both pass the first
            // test; only the first to enter does the walk.
            if (this.updatedDistanceToEnd) {
                return;
            }
            // The walk runs from the last point back to the first, and each point's value is its
            // successor's value plus the straight distance between the two. For points A, B, C
            // with A–B 10 m and B–C 20 m: C=0, B=0+20=20, A=20+10=30.
            this.points[this.points.length - 1].setDistanceToEnd(0);
            for (int i = this.points.length - 2; i >= 0; i--) {
                NaviPoint point = this.points[i];
                point.setDistanceToEnd(this.points[i + 1].getDistanceToEnd() + MapUtils.calculateDistance(this.points[i].getLatLng(), this.points[i + 1].getLatLng()));
            }
            // The flag is never cleared in this class, so the walk runs at most once per object.
            this.updatedDistanceToEnd = true;
        }
    }

    /**
     * 获取路线点到终点的路程距离
     *
     * @param index 所在路线点的下标
     * @return 该路径点到终点的路程距离，下标无效时返回-1
     */
    public float getPointDistanceToEnd(int index) {
        if (points == null || points.length == 0 || index < 0 || index >= points.length) {
            return -1;
        }
        // Fills every point's distance on first use, so the first call costs a full pass over the
        // route and later calls only read the stored value.
        calcAllPointDistanceToEnd();
        return points[index].getDistanceToEnd();
    }

    /**
     * Gives the route distance between two points as the gap between their distances to the end,
     * so argument order does not matter: with values 30 and 20 the result is 10 either way.
     * Returns -1 when either index is out of range or there are no points.
     */
    public float getPathDistanceBetweenIndex(int startIndex, int endIndex) {
        if (points == null || points.length == 0 || startIndex < 0 || startIndex >= points.length || endIndex < 0 || endIndex >= points.length) {
            return -1;
        }
        return Math.abs(getPointDistanceToEnd(startIndex) - getPointDistanceToEnd(endIndex));
    }

    /**
     * 返回路线上所有点的LatLng
     */
    public LatLng[] getLatlngs() {
        if (points == null) {
            return null;
        }
        // The result keeps the same indexes as points; a null point leaves a null slot instead of
        // shortening the array.
        LatLng[] latLngs = new LatLng[points.length];
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                continue;
            }
            latLngs[i] = points[i].getLatLng();
        }
        return latLngs;
    }

    /**
     * 构建持续偏航的模拟Point集合
     */
    public List<Point> getAlwaysYawPointsList() {
        // Clearing comes before the null check, so even a null return leaves the shared list
        // empty.
        mPointsList.clear();
        if (startPoint == null || endPoint == null) {
            return null;
        }
        int pointDis = 100;

        double step = 0.01;

        // 从起点沿经度方向生成100个点，步长按偏航角度缩放
        // The angle is a debug setting next to "alwaysYawSwitch"; unset it is 90, the full step
        // that getSingleYawPointsList also uses.
        double increaseYaw = SettingStorage.getIntSetting("alwaysYawAngle", 90);
        // Each of the 100 points moves east by 0.01 degrees of longitude times angle/90, while the
        // latitude stays that of the start. At angle 45 the step is 0.005, so the last point sits
        // 0.5 degrees east of the start. endPoint only gates the method.
        double onePointDisIncrease = (increaseYaw / 90f);

        for (int i = 1; i <= pointDis; i++) {
            mPointsList.add(Point.fromLngLat(startPoint.getLng() + i * step * (onePointDisIncrease), startPoint.getLat()));
        }
        return mPointsList;
    }

    /**
     * 构建中间加上带转向的点展示
     *
     * @return 构建中间带转向的特殊Point List
     */
    public List<Point> getSingleYawPointsList() {
        // Starts from the shared list that naviPointToPoints fills, so the returned list is
        // mPointsList itself.
        List<Point> points = naviPointToPoints();
        if (ListUtils.listSize(points) > 5) {
            // Insertions go to index 5, which never shifts indexes 0–4, so each pass reads an
            // original point. Each copy lands in front of the one before it. With p0..p4 the list
            // becomes p0..p4, p4', p3', p2', p1', p0', then the rest, where each primed point lies
            // 0.01 degrees of longitude east of its source. With 5 or fewer points the list comes
            // back unchanged.
            for (int i = 0; i < 5; i++) {
                Point point = ListUtils.getListElement(points, i);
                if (point == null) {
                    continue;
                }
                Point turnPoint;
                turnPoint = Point.fromLngLat(point.longitude() + 0.01, point.latitude());

                points.add(5, turnPoint);
            }
        }
        // Turned off after every build, so anything reading this setting sees it off once the list
        // has been made.
        SettingStorage.setBooleanSetting("singleYawSwitch", false);
        return points;
    }

    /**
     * NaviPoint 转 Point
     */
    public List<Point> naviPointToPoints() {
        mPointsList.clear();

        // Null points are skipped, so list indexes drift from points indexes after the first null.
        for (int i = 0; i < ListUtils.arrayLength(points); i++) {
            NaviPoint onNaviPoint = ListUtils.getArrayElement(points, i);
            if (onNaviPoint == null) {
                continue;
            }
            mPointsList.add(Point.fromLngLat(onNaviPoint.getLng(), onNaviPoint.getLat()));
        }
        return mPointsList;
    }

    public void setTrafficLights(NaviTrafficLight[] trafficLights) {
        this.mTrafficLights = trafficLights;
    }

    public NaviTrafficLight[] getTrafficLights() {
        return this.mTrafficLights;
    }

    /**
     * Only a priority of exactly 1 counts as main.
     */
    public boolean isMainNaviPath() {
        return this.priority == MAIN_PATH_PRIORITY;
    }

    public void setCameraInfoList(List<CameraInfo> cameraInfoList) {
        // Replaces the list reference, which may then be null even though the field starts as an
        // empty list.
        this.mCameraInfoList = cameraInfoList;
    }

    public List<CameraInfo> getCameraInfoList() {
        return mCameraInfoList;
    }

    public void setRouteSource(int routeSource) {
        this.routeSource = routeSource;
    }

    public int getRouteSource() {
        return this.routeSource;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NaviPath navipath = (NaviPath) o;
        // Identity rests on pathID alone, matching hashCode, so two paths with the same id but
        // different points are equal and collide as map keys or set entries.
        return pathID == navipath.pathID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pathID);
    }

}
