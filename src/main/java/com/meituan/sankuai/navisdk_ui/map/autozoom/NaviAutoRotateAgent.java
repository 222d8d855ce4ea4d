/*
 * Computes an extra map rotation angle that turns the view toward a point about 200 m ahead on the
 * route, and publishes it through the whiteboard key get_auto_rotate. Each valid location update
 * reads the current path and the engine's turn index range, and keeps the current and the previous
 * distinct ranges. The target delta is the bearing from the location to the look-ahead point minus
 * the heading, clamped by a cloud-configured limit that ramps down near turns. The target is 0
 * inside a turn range, close to a turn, or when turns are too close together. The published angle
 * moves toward the target at a configured degrees-per-second rate. All state is reset when auto
 * rotation is not enabled or a route calculation succeeds.
 */
package com.meituan.sankuai.navisdk_ui.map.autozoom;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviStartEndIndex;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.location.utils.TurfMeasurement;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.Point;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * <p> 地图自动旋转 agent</p>
 */
public class NaviAutoRotateAgent extends BaseNaviAgent {

    /** 前方取点距离（米） */
    private static final int LOOKAHEAD_METERS = 200;
    /** 目标自动旋转角 */
    private float lastBearingDelta = 0;
    /** 当前自动旋转角 */
    private float autoRotateDegree = 0;
    /** 上一次旋转计算时间 */
    private long lastUpdateTimeMillis = -1;
    /** 当前转弯区间 index */
    private NaviStartEndIndex currentStartEndIndex = null;
    /** 上一次转弯区间 index */
    private NaviStartEndIndex previousStartEndIndex = null;

    public NaviAutoRotateAgent(AgentManager agentManager) {
        super(agentManager);
        getWhiteboard().register("get_auto_rotate", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // Returns the smoothed value, not the clamped target held in lastBearingDelta;
                // after a wrap-around step in smoothRotate it may lie outside [0, 360).
                return autoRotateDegree;
            }
        });
        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                // Clears both angles, the timestamp and both turn ranges, so the next smoothRotate
                // jumps straight to its target.
                resetRotationState();
                return null;
            }
        });
    }

    /**
     * Re-runs the rotation from the navigator's latest location when the operate or overview state
     * changes, but only while the snapshot is neither guiding nor paused.
     */
    private final StateMachineAdapter.OnOpAndOvChangeListener opAndOvListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
        @Override
        public void onOpAndOvChanged(NaviStatusSnapshot snapshot) {
            if (!snapshot.getGuiding() && !snapshot.getPaused()) {
                refreshRotation();
            }
        }
    };

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldViewOptions, NaviViewOptions newViewOptions) {
        super.onViewOptionsChanged(oldViewOptions, newViewOptions);
        if (oldViewOptions.isAutoChangeRotation() == newViewOptions.isAutoChangeRotation()) {
            return;
        }
        // Continues only when isAutoChangeRotation flips from true to false; unchanged values and
        // the false-to-true flip return early.
        if (!oldViewOptions.isAutoChangeRotation()) {
            return;
        }
        // No refresh while operating or in overview, nor when isNavigating2 reports true.
        if (getStateMachineAdapter().isOperating() || getStateMachineAdapter().isOverview()) {
            return;
        }
        if (isNavigating2()) {
            return;
        }
        refreshRotation();
    }

    @Override
    public void onNaviStart() {
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // The listener is added once navigation stops, and onReroute removes it.
        getStateMachineAdapter().addOpAndOvListener(opAndOvListener);
    }

    @Override
    public void onReroute() {
        super.onReroute();
        getStateMachineAdapter().removeOpAndOvListener(opAndOvListener);
    }

    /**
     * Path length between the current range's previous index and its start index. It is cached
     * together with the two indices it was computed for, so shouldSkipRotation recomputes it only
     * when those indices change.
     */
    private float distanceToNextTurn = -1;
    private int cachedStartIndex = -1;
    private int cachedEndIndex = -1;

    @Override
    public void onLocationUpdate(NaviLocation location) {
        super.onLocationUpdate(location);
        // Drops locations without match info, with a negative coord index or without a LatLng,
        // before any state is touched.
        if (!isValidLocation(location)) {
            return;
        }
        updateRotation(location);
    }


    /**
     * 更新地图旋转
     */
    private void updateRotation(NaviLocation location) {
        // Route points are null when there is no current path; normalizeIndex then returns the
        // engine index unchanged.
        NaviPath naviPath = Navigator.getInstance().getCurrentPath();
        NaviPoint[] routePoints = naviPath == null ? null : naviPath.points;
        NaviStartEndIndex newStartEndIndex = normalizeIndex(Navigator.getInstance().getCommonData().getStartEndIndex(), routePoints);
        // previousStartEndIndex is replaced only on a real range change, so it holds the last
        // different turn range rather than the range seen at the previous location.
        if (hasIndexChanged(newStartEndIndex, currentStartEndIndex)) {
            previousStartEndIndex = currentStartEndIndex;
            currentStartEndIndex = newStartEndIndex;
        }
        applyRotation(location, newStartEndIndex, previousStartEndIndex, routePoints);
    }

    private void applyRotation(NaviLocation location, NaviStartEndIndex currentIndex,
                               NaviStartEndIndex previousIndex, NaviPoint[] routePoints) {
        if (!isValidLocation(location)) {
            return;
        }
        // When any enable condition fails the state is reset, so rotation restarts from 0 without
        // smoothing once it is enabled again.
        if (!isAutoRotateEnabled(location)) {
            resetRotationState();
            return;
        }
        float lastPointDegree = lastBearingDelta;
        LatLng mapLatLng = location.getLatLng();
        int mapPointIndex = location.getCoordIndex();
        float bearing = getLocationBearing(location);
        // The clamped result becomes the new target in lastBearingDelta.
        float newBearingDelta = computeRotationDelta(mapLatLng, mapPointIndex, bearing,
                currentIndex, previousIndex, routePoints, lastPointDegree);
        lastBearingDelta = newBearingDelta;
        // smoothRotate advances the published angle from its previous value toward this target.
        autoRotateDegree = smoothRotate(lastBearingDelta, autoRotateDegree);
    }

    private boolean isValidLocation(NaviLocation location) {
        if (location == null || location.matchInfo == null) {
            return false;
        }
        if (location.matchInfo.coordIndex < 0) {
            return false;
        }
        return location.getLatLng() != null;
    }

    /**
     * Every check must pass: the whiteboard switch (an absent answer counts as off), no operating,
     * overview or animating state, active navigation, a location matched to the route, and a
     * non-negative raw engine range. Because the raw range is tested here, a missing engine range
     * disables rotation even though updateRotation would normalize it.
     */
    private boolean isAutoRotateEnabled(@NonNull NaviLocation location) {
        if (!TypeUtil.unboxOrDefault(
                getWhiteboard().dispatchTyped("get_auto_level_switch", null, Boolean.class),
                false)) {
            return false;
        }
        if (getStateMachineAdapter().isOperating()) {
            return false;
        }
        if (getStateMachineAdapter().isOverview()) {
            return false;
        }
        if (getStateMachineAdapter().isAnimating()) {
            return false;
        }
        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return false;
        }
        if (!location.isMatchRoute) {
            return false;
        }
        return hasValidRouteRange();
    }

    private float getLocationBearing(@NonNull NaviLocation location) {
        // Outside riding and walking modes the location's own bearing is used. In those modes the
        // route bearing from match info is used when present.
        if (!EngineTypeHelper.isRidingWalkingMode(this)) {
            return location.bearing;
        }
        Float routeBearing = getRouteBearing(location);
        return routeBearing == null ? location.bearing : routeBearing;
    }

    private Float getRouteBearing(@NonNull NaviLocation location) {
        if (location.matchInfo == null) {
            return null;
        }
        return location.matchInfo.routeBearing;
    }

    private float computeRotationDelta(@NonNull LatLng mapLatLng, int mapPointIndex, float bearing,
                                       NaviStartEndIndex currentIndex, NaviStartEndIndex previousIndex,
                                       NaviPoint[] routePoints, float lastPointDegree) {
        // Gives 0 while the matched segment lies within the current turn range, i.e. start <=
        // index and index + 1 <= end; e.g. range (40, 45) zeroes indices 40 to 44. With a null
        // range both bounds are -1, so any index >= 0 fails the second test and the code
        // continues.
        if (mapPointIndex >= getStartIndex(currentIndex) && mapPointIndex + 1 <= getEndIndex(currentIndex)) {
            return 0;
        }
        LatLng lookaheadLatLng = getLookaheadLatLng(mapLatLng, mapPointIndex, currentIndex, routePoints);
        if (lookaheadLatLng == null) {
            return 0;
        }
        // These are along-route metres to the current turn's start and to the previous turn's end,
        // or -1 when that range is absent or a point lookup fails.
        float distanceToCurrentPoint = currentIndex != null
                ? distanceToPathPoint(routePoints, mapLatLng, mapPointIndex, currentIndex.getStartIndex())
                : -1;
        float distanceToPreviousPoint = previousIndex != null
                ? distanceToPathPoint(routePoints, mapLatLng, mapPointIndex, previousIndex.getEndIndex())
                : -1;
        if (shouldSkipRotation(mapPointIndex, currentIndex, previousIndex,
                distanceToCurrentPoint, distanceToPreviousPoint)) {
            return 0;
        }
        float targetBearing = bearingBetween(mapLatLng, lookaheadLatLng);
        // The delta is the look-ahead bearing minus the heading; e.g. heading 90 and look-ahead
        // bearing 120 give 30, which clampDelta then limits by the distance-dependent cap.
        float targetRotateDeg = targetBearing - bearing;
        return clampDelta(targetRotateDeg, computeDegreeLimit(
                distanceToCurrentPoint, distanceToPreviousPoint));

    }

    private boolean shouldSkipRotation(int mapPointIndex, NaviStartEndIndex currentIndex,
                                       NaviStartEndIndex previousIndex,
                                       float distanceToCurrentPoint, float distanceToPreviousPoint) {
        // cachedStartIndex holds the current range's previous index and cachedEndIndex its start
        // index. A mismatch in either triggers a fresh path-distance computation.
        if (currentIndex != null
                && (currentIndex.getPreviousIndex() != cachedStartIndex || currentIndex.getStartIndex() != cachedEndIndex)) {
            cachedStartIndex = currentIndex.getPreviousIndex();
            cachedEndIndex = currentIndex.getStartIndex();
            distanceToNextTurn = getPathDistance(currentIndex);
        }
        // Skips when the path between the previous and the current turn is no longer than the
        // before-turn plus after-turn return distances, so back-to-back turns get no rotation.
        // Before any range is cached, distanceToNextTurn is -1 and enters this comparison as is.
        if (distanceToNextTurn <= Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_rotation_before_turn_return
                + Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_rotation_after_turn_return) {
            return true;
        }
        // Skips when the turn start is still ahead and closer than the before-turn return distance
        // minus its buffer. Between that point and the full return distance, computeDegreeLimit
        // ramps the cap down instead.
        if (currentIndex != null
                && currentIndex.getStartIndex() > mapPointIndex
                && distanceToCurrentPoint < Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_rotation_before_turn_return
                - Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_rotation_before_turn_return_buffer) {
            return true;
        }
        // The same rule applies after the turn: once the previous range's end is behind, distances
        // below the after-turn return distance minus its buffer give no rotation.
        return previousIndex != null && previousIndex.getEndIndex() <= mapPointIndex
                && distanceToPreviousPoint < Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_rotation_after_turn_return - Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_rotation_after_turn_return_buffer;
    }

    /**
     * 获取前方路线点位地图对象
     * @return 路线前方某点的经纬度
     */
    private LatLng getLookaheadLatLng(@NonNull LatLng mapLatLng, int mapPointIndex,
                                      NaviStartEndIndex currentIndex, NaviPoint[] routePoints) {
        // Without a current turn range there is no look-ahead target, which makes
        // computeRotationDelta return 0.
        int startIndex = getStartIndex(currentIndex);
        if (startIndex < 0) {
            return null;
        }
        int nextIndex = mapPointIndex + 1;
        NaviPoint naviPoint = ListUtils.getArrayElement(routePoints, nextIndex);
        if (naviPoint == null) {
            return null;
        }
        // The walk starts at the next route node, so the straight distance to that node is taken
        // from the 200 m budget; e.g. a node 50 m away leaves 150 m to walk, and a node beyond 200
        // m is itself the target.
        float nodeDistance = MapUtils.calculateDistance(mapLatLng, naviPoint.getLatLng());
        // The walk is capped at the current turn's start index, so the look-ahead point never
        // passes the upcoming turn.
        LatLng latLng = findPointAlongPath(
                routePoints,
                nextIndex,
                LOOKAHEAD_METERS - nodeDistance,
                startIndex
        );
        return latLng;
    }

    /**
     * 计算路径上的某一距离
     * @return 给定距离的坐标, 计算失败返回null
     */
    private LatLng findPointAlongPath(NaviPoint[] routePoints, int baseRoadPoint, float distance, int lastRoadPoint) {
        NaviPoint baseNaviPoint = ListUtils.getArrayElement(routePoints, baseRoadPoint);
        NaviPoint lastNaviPoint = ListUtils.getArrayElement(routePoints, lastRoadPoint);
        if (baseNaviPoint == null || lastNaviPoint == null) {
            return null;
        }
        if (distance <= 0) {
            return baseNaviPoint.getLatLng();
        }

        // The distance between two points is taken as the base's distance-to-end minus the other
        // point's distance-to-end.
        float baseRemain = baseNaviPoint.getDistanceToEnd();
        float lastRemain = lastNaviPoint.getDistanceToEnd();
        // If the whole span to the cap point fits within the requested distance, the cap point is
        // returned. This also covers a cap index at or before the base, where the span is zero or
        // negative.
        if (baseRemain - lastRemain <= distance) {
            return lastNaviPoint.getLatLng();
        }

        int findPoint = -1;
        // Finds the first point at least distance metres past the base; e.g. base remaining 1000,
        // next points 960 and 900, distance 80: 1000 - 960 = 40 is too short, and 1000 - 900 = 100
        // qualifies.
        for (int i = baseRoadPoint + 1; i <= lastRoadPoint; i++) {
            NaviPoint searchPoint = ListUtils.getArrayElement(routePoints, i);
            if (searchPoint != null && baseRemain - searchPoint.getDistanceToEnd() >= distance) {
                findPoint = i;
                break;
            }
        }
        if (findPoint < 0) {
            return null;
        }
        int lastFindPoint = findPoint - 1;
        NaviPoint lastFindNaviPoint = ListUtils.getArrayElement(routePoints, lastFindPoint);
        if (lastFindNaviPoint == null) {
            return null;
        }
        // These are the metres left beyond the point before the found one; in the example, 80 -
        // (1000 - 960) = 40 m from the 960 point toward the 900 point.
        float distanceToNextPoint = distance - (baseRemain - lastFindNaviPoint.getDistanceToEnd());
        LatLng latLng = interpolatePoint(routePoints, lastFindPoint, findPoint, distanceToNextPoint);
        // When debugger flag bit 6 is reached, the interpolated point is logged as an
        // auto-rotation location.
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_6)) {
            Navigator.getInstance().getDebugger().logLocation(INavigateDebuggerListener.LocType.NAVI_AUTO_ROTATION, -1, latLng, true);
        }
        return latLng;
    }

    /**
     * 插值获得某一段未知距离的路点经纬度
     * @return 该段参数距离的坐标
     */
    private LatLng interpolatePoint(NaviPoint[] routePoints, int lastFindPoint,
                                    int findPoint, float distanceToNextPoint) {
        NaviPoint previousPoint = ListUtils.getArrayElement(routePoints, lastFindPoint);
        NaviPoint nextPoint = ListUtils.getArrayElement(routePoints, findPoint);
        if (previousPoint == null || nextPoint == null) {
            return null;
        }

        // 计算两点之间的方位角 (0-360度)
        float bearing = bearingBetween(
                previousPoint.getLatLng(),
                nextPoint.getLatLng()
        );

        // 计算目标距离和方位角对应的经纬度
        Point target = TurfMeasurement.destinationPoint(
                com.meituan.sankuai.navisdk.tbt.model.Point.fromLngLat(
                        previousPoint.getLng(),
                        previousPoint.getLat()
                ),
                distanceToNextPoint,
                bearing,
                "meters"
        );

        // The turf result is converted back from longitude-latitude order to a LatLng, and a null
        // result stays null.
        return target == null ? null : new LatLng(target.latitude(), target.longitude());
    }

    /**
     * 计算两点之间的笛卡尔坐标系差值
     * @return 经纬度偏移量的北向和东向轴对应的以米为单位的偏移量
     */
    private Pair<Double, Double> computeOffsetMeters(LatLng fromLatLng, LatLng toLatLng) {
        // Uses a flat approximation with radius 6367000 m, scaling the east offset by the cosine
        // of the mean latitude.
        if (fromLatLng == null || toLatLng == null) {
            return null;
        }
        double lat1 = fromLatLng.latitude;
        double lon1 = fromLatLng.longitude;
        double lat2 = toLatLng.latitude;
        double lon2 = toLatLng.longitude;

        // 计算东向偏移量
        double deltaLon = toRadians(lon1 - lon2);
        double avgLat = toRadians((lat1 + lat2) / 2);
        double eastOffset = deltaLon * 6367000 * Math.cos(avgLat);

        // 计算北向偏移量
        double northOffset = toRadians(lat1 - lat2) * 6367000;
        // Both offsets are from minus to, so they point from the second point back to the first;
        // bearingBetween undoes this with its sign flip.
        return new Pair<>(northOffset, eastOffset);
    }

    private static double toRadians(double deg) {
        return deg * Math.PI / 180.0;
    }

    /**
     * 计算两点之间的方位角
     * @return 从第一个点出发到第二个点需要旋转的角度
     */
    private float bearingBetween(LatLng fromLatLng, LatLng toLatLng) {
        Pair<Double, Double> offsetMeters = computeOffsetMeters(fromLatLng, toLatLng);
        if (offsetMeters == null) {
            return 0;
        }
        double northOffset = offsetMeters.first;
        double eastOffset = offsetMeters.second;

        // 计算方位角 (弧度转角度)
        double bearing = -Math.atan2(northOffset, eastOffset) * 180 / Math.PI;
        // Negating atan2 of the reversed offsets and subtracting 90 yields a clockwise bearing
        // from north. E.g. due north gives atan2(-n, 0) = -90, negated 90, then 0. Due east gives
        // atan2(0, -e) = 180, negated -180, then 90. Adding 360 keeps the operand positive before
        // %.
        bearing = (bearing - 90 + 360) % 360; // 北向修正
        return normalizeDegrees((float) bearing);
    }

    /**
     * Along-route distance from the location to a route point. It adds the straight distance to
     * the segment end (index + 1) when the point is ahead, or to the segment start (index) when it
     * is behind, to the distance-to-end difference between that node and the point. Returns -1
     * when either point is missing.
     */
    public float distanceToPathPoint(NaviPoint[] routePoints, LatLng mapLatLng, int mapPointIndex, int pathPointIndex) {
        NaviPoint naviPoint = ListUtils.getArrayElement(routePoints, pathPointIndex);
        if (naviPoint == null) {
            return -1;
        }

        if (pathPointIndex == mapPointIndex) {
            return MapUtils.calculateDistance(mapLatLng, naviPoint.getLatLng());
        }

        int nextOrPreviousIndex;
        if (pathPointIndex > mapPointIndex) {
            nextOrPreviousIndex = mapPointIndex + 1;
        } else {
            nextOrPreviousIndex = mapPointIndex;
        }

        NaviPoint nextOrPreviousNaviPoint = ListUtils.getArrayElement(routePoints, nextOrPreviousIndex);
        if (nextOrPreviousNaviPoint == null) {
            return -1;
        }

        return MapUtils.calculateDistance(mapLatLng, nextOrPreviousNaviPoint.getLatLng()) + Math.abs(nextOrPreviousNaviPoint.getDistanceToEnd() - naviPoint.getDistanceToEnd());
    }

    /**
     * 将目标旋转角限制在 [-degreeLimit, degreeLimit] 内
     * @return 本次旋转角度
     */
    private float clampDelta(float targetDeltaDegree, float degreeLimit) {
        // Maps the delta into (-180, 180] before limiting, so the shorter turn direction is kept.
        // E.g. -30 becomes 330 and then -30, a limit of 20 clamps it to -20, and it is returned as
        // 340, always within [0, 360).
        float delta = normalizeDegrees(targetDeltaDegree);
        if (delta > 180) {
            delta -= 360;
        }
        if (delta >= 0) {
            return normalizeDegrees(Math.min(delta, degreeLimit));
        }
        return normalizeDegrees(Math.max(delta, -degreeLimit));
    }

    private float computeDegreeLimit(float distanceToCurrentPoint, float distanceToPreviousPoint) {
        HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
        float beforeTurnReturnDistance = businessConfig.mt_navi_rotation_before_turn_return;
        float beforeTurnBufferDistance = businessConfig.mt_navi_rotation_before_turn_return_buffer;
        // In the before-turn buffer zone the cap falls linearly from the full limit at the return
        // distance to 0 at return minus buffer. E.g. return 100, buffer 50, limit 30 and distance
        // 80 give 30 - (20 / 50) * 30 = 18.
        if (distanceToCurrentPoint <= beforeTurnReturnDistance && distanceToCurrentPoint > beforeTurnReturnDistance - beforeTurnBufferDistance) {
            float returnDegreeLimit = businessConfig.mt_navi_rotation_degree_limit;
            return returnDegreeLimit - ((beforeTurnReturnDistance - distanceToCurrentPoint) / beforeTurnBufferDistance)
                    * returnDegreeLimit;
        }
        float afterTurnReturnDistance = businessConfig.mt_navi_rotation_after_turn_return;
        float afterTurnBufferDistance = businessConfig.mt_navi_rotation_after_turn_return_buffer;
        // The after-turn zone uses the same ramp on the distance past the previous range's end.
        // The before-turn zone is checked first.
        if (distanceToPreviousPoint <= afterTurnReturnDistance && distanceToPreviousPoint > afterTurnReturnDistance - afterTurnBufferDistance) {
            float afterTurnDegreeLimit = businessConfig.mt_navi_rotation_degree_limit;
            return afterTurnDegreeLimit - ((afterTurnReturnDistance - distanceToPreviousPoint) / afterTurnBufferDistance)
                    * afterTurnDegreeLimit;
        }
        // Outside both zones the full configured limit applies.
        return Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_rotation_degree_limit;
    }

    private float smoothRotate(float targetBearingDelta, float currentBearingDelta) {
        // A zero target uses the return speed, and any other target uses the normal rotation
        // speed; both are cloud-configured degrees per second.
        float degreePerSecond = targetBearingDelta == 0
                ? Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_rotation_return_degree_per_second
                : Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_rotation_degree_per_second;
        long now = System.currentTimeMillis();
        long intervalTime = lastUpdateTimeMillis < 0 ? -1 : now - lastUpdateTimeMillis;
        lastUpdateTimeMillis = now;
        // On the first call after a reset the target is taken at once, with no smoothing.
        if (intervalTime < 0) {
            return targetBearingDelta;
        }
        // The step is speed times elapsed seconds; e.g. 30 deg/s over 200 ms allows 6 degrees.
        float step = degreePerSecond * (intervalTime / 1000f);
        if (targetBearingDelta >= currentBearingDelta) {
            // Moves the short way round: when the gap exceeds 180 it heads for the target shifted
            // by 360. E.g. current 10, target 350 and step 5 give 5. Such results are not
            // normalized and can fall below 0 or reach 360 and above.
            if (targetBearingDelta - currentBearingDelta <= 180) {
                return Math.min(targetBearingDelta, currentBearingDelta + step);
            }
            return Math.max(targetBearingDelta - 360, currentBearingDelta - step);
        }
        if (currentBearingDelta - targetBearingDelta <= 180) {
            return Math.max(targetBearingDelta, currentBearingDelta - step);
        }
        return Math.min(targetBearingDelta + 360, currentBearingDelta + step);
    }

    /**
     * 计算的角度正规化到[0, 360)
     */
    private float normalizeDegrees(float degree) {
        while (degree < 0) {
            degree += 360;
        }
        while (degree >= 360) {
            degree -= 360;
        }
        return degree;
    }

    /**
     * A previous index of -1 measures from route index 0.
     */
    private float getPathDistance(NaviStartEndIndex startEndIndex) {
        return Navigator.getInstance().getCurrentPath().getPathDistanceBetweenIndex(
                startEndIndex.getPreviousIndex() == -1 ? 0 : startEndIndex.getPreviousIndex(),
                startEndIndex.getStartIndex()
        );
    }

    /**
     * Compares only the start and end indices; two nulls count as unchanged, and one null counts
     * as changed.
     */
    private boolean hasIndexChanged(NaviStartEndIndex startEndIndex, NaviStartEndIndex newIndex) {
        if (startEndIndex == null && newIndex == null) {
            return false;
        }
        return startEndIndex == null || newIndex == null
                || startEndIndex.getStartIndex() != newIndex.getStartIndex()
                || startEndIndex.getEndIndex() != newIndex.getEndIndex();
    }

    private void refreshRotation() {
        // Uses the navigator's latest location, so the same validity and enable checks as a
        // location update apply.
        updateRotation(Navigator.getInstance().getLocation());
    }

    /**
     * Leaves distanceToNextTurn and its cached indices in place; they are refreshed only when the
     * turn indices change.
     */
    private void resetRotationState() {
        lastBearingDelta = 0;
        autoRotateDegree = 0;
        lastUpdateTimeMillis = -1;
        currentStartEndIndex = null;
        previousStartEndIndex = null;
    }

    /**
     * Checks the raw engine range, not the normalized one.
     */
    private boolean hasValidRouteRange() {
        return Navigator.getInstance().getCommonData().getStartEndIndex() != null
                && Navigator.getInstance().getCommonData().getStartEndIndex().getStartIndex() >= 0
                && Navigator.getInstance().getCommonData().getStartEndIndex().getEndIndex() >= 0;
    }

    private int getStartIndex(NaviStartEndIndex startEndIndex) {
        return startEndIndex == null ? -1 : startEndIndex.getStartIndex();
    }

    private int getEndIndex(NaviStartEndIndex startEndIndex) {
        return startEndIndex == null ? -1 : startEndIndex.getEndIndex();
    }

    /**
     * An absent or negative engine range is replaced by a range at the last route point, so the
     * route end acts as the next turn; e.g. 120 points give (119, 119). Without route points the
     * input is returned unchanged, possibly null.
     */
    private NaviStartEndIndex normalizeIndex(NaviStartEndIndex startEndIndex, NaviPoint[] routePoints) {
        if (startEndIndex != null && startEndIndex.getEndIndex() >= 0 && startEndIndex.getStartIndex() >= 0) {
            return startEndIndex;
        }
        if (routePoints == null) {
            return startEndIndex;
        }
        int lastIndex = ListUtils.arrayLength(routePoints) - 1;
        return new NaviStartEndIndex(lastIndex, lastIndex);
    }

    /**
     * Keeps the map's current target, zoom and tilt, and sets only the bearing to the given
     * degree.
     */
    private CameraPosition buildCameraPosition(float degree) {
        return new CameraPosition(getMapView2().getMap().getCameraPosition().target,
                getMapView2().getMap().getCameraPosition().zoom,
                getMapView2().getMap().getCameraPosition().tilt,
                degree);
    }
}
