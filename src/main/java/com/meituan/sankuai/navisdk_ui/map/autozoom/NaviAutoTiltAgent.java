/*
 * Tilts the navigation camera according to how far the matched position is from the route's guide
 * indices. On each location update, shouldAutoTilt checks map state and settings first.
 * updateTiltCamera then measures the route distance to the forward start index and from the
 * previous index, and picks a tilt between the configured minimum and maximum. It dispatches a
 * CameraPosition on the whiteboard under "update_location_camera", copying zoom and bearing from
 * the current map so that only the tilt is chosen here. The four cached fields carry route lengths
 * from one update to the next.
 */
package com.meituan.sankuai.navisdk_ui.map.autozoom;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviStartEndIndex;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

/**
 * 注释：导航自动倾斜
 */
public class NaviAutoTiltAgent extends BaseNaviAgent {

    /**
     * Number of points in the last forward slice. It starts at 0, and an empty slice returns -1
     * before the cache check, so the first valid measurement always fills cachedForwardDistance.
     */
    private int cachedForwardPointCount;
    /**
     * Plays the same role as cachedForwardPointCount for the backward slice;
     * cachedBackwardDistance is recomputed only when this count changes.
     */
    private int cachedBackwardPointCount;
    /**
     * Route length from the point after the current coordinate index to the forward index, reused
     * while the remaining point count stays the same.
     */
    private float cachedForwardDistance;
    /**
     * Route length from the backward index to the current coordinate index, reused while the
     * backward slice length stays the same.
     */
    private float cachedBackwardDistance;

    public NaviAutoTiltAgent(AgentManager manager) {
        super(manager);
    }

    /**
     * Returns null for a null location instead of building a position.
     */
    private CameraPosition createCameraPosition(NaviLocation location, float zoom, float tilt, float bearing) {
        if (location == null) {
            return null;
        }
        return new CameraPosition(location.getLatLng(), zoom, tilt, bearing);
    }

    /**
     * Tests the half-open range start <= coordIndex < end, so with start 10 and end 20, index 20
     * is already outside. A missing match, a negative index or a null range also counts as
     * outside.
     */
    private boolean isWithinStartEndIndex(NaviStartEndIndex startEndIndex, NaviLocation location) {
        if (location == null || location.matchInfo == null) {
            return false;
        }

        final int coordIndex = location.matchInfo.coordIndex;
        if (coordIndex < 0) {
            return false;
        }

        if (startEndIndex == null) {
            return false;
        }

        return startEndIndex.getStartIndex() <= coordIndex && coordIndex < startEndIndex.getEndIndex();
    }

    /**
     * Returns true only when every check passes: no state-machine animation, not in overview, an
     * orientation mode other than 1, a location matched to the route, the auto-level switch on,
     * and isNavigating2 false. If any one check fails, no camera position is dispatched for this
     * update.
     */
    private boolean shouldAutoTilt() {

        //导航状态切换时GL可能处于挂起状态
        final boolean gltSuspend = getStateMachineAdapter().isAnimating();
        if (gltSuspend) {
            return false;
        }

        final boolean isCrossCity = getStateMachineAdapter().isOverview();
        if (isCrossCity) {
            return false;
        }

        final int correctState = getStateMachineAdapter().getOrientationMode();
        if (correctState == 1) {
            return false;
        }

        final boolean notOnRoute = getViewData().getLocation() == null || !getViewData().getLocation().isMatchRoute;
        if (notOnRoute) {
            return false;
        }

        final boolean dynamicLeveConfig = isAutoLevelSwitchOn();
        if (!dynamicLeveConfig) {
            return false;
        }

        final boolean showNavLevel = isNavigating2();
        if (showNavLevel) {
            return false;
        }

        return true;
    }

    /**
     * A missing forward index becomes -1, which makes the forward distance -1. A missing or -1
     * previous index becomes 0, which getDistanceToBackwardIndex treats as having no backward
     * distance. The camera is centred on the common data's navigation location rather than on the
     * passed location, and nothing is dispatched unless both that location and the map's camera
     * position exist.
     */
    private void updateTiltCamera(NaviLocation currentLocation) {
        if (getMtMap2() == null) {
            return;
        }

        NaviPath path = Navigator.getInstance().getCurrentPath();
        if (path == null) {
            return;
        }
        NaviStartEndIndex forwardIndex = Navigator.getInstance().getCommonData().getStartEndIndex();
        int forwardIndexValue = forwardIndex != null ? forwardIndex.getStartIndex() : -1;
        float distanceToFrontIndex = getDistanceToForwardIndex(currentLocation, path, forwardIndexValue);

        int backwardIndexValue = (forwardIndex != null && forwardIndex.getPreviousIndex() != -1) ? forwardIndex.getPreviousIndex() : 0;
        float distanceToBackIndex = getDistanceToBackwardIndex(currentLocation, path, backwardIndexValue);
        // The route length between the two indices decides guide-zone entry when the indices lie
        // close together.
        boolean inGuideZone = isInGuideZone(forwardIndex, currentLocation, path.getPathDistanceBetweenIndex(backwardIndexValue, forwardIndexValue));
        float destTiltAngle = computeTiltAngle(inGuideZone, distanceToFrontIndex, distanceToBackIndex);

        final NaviLocation castLocation = Navigator.getInstance().getCommonData().getNaviLocation();
        if (getMtMap2().getCameraPosition() != null && castLocation != null) {
            final CameraPosition cameraPosition = createCameraPosition(castLocation, getMtMap2().getZoomLevel(),
                destTiltAngle, getMtMap2().getCameraPosition().bearing);
            getWhiteboard().dispatch("update_location_camera", cameraPosition);
        }
    }

    /**
     * Treats the whole stretch between the indices as one guide zone when it is too short to hold
     * both the entrance and the exit approach. For example, with entrance 200 and exit 100, a 250
     * m span counts as in the zone everywhere.
     */
    private boolean isInGuideZone(NaviStartEndIndex forwardIndex, NaviLocation currentCastLocation, float pathDistanceBetweenIndex) {
        //* 逻辑： 进入引导区：两个索引点间的路线长度不超过(入口点引导距离 + 出口点引导距离)，或当前位置位于索引起止区间内
        boolean inGuideZone = pathDistanceBetweenIndex <= UIAbbr.getBusinessConfig().mt_navi_entrance_point_guide_distance + UIAbbr.getBusinessConfig().mt_navi_exit_point_guide_distance
            || isWithinStartEndIndex(forwardIndex, currentCastLocation);
        return inGuideZone;
    }

    /**
     * Starts from the maximum angle, so the camera stays fully tilted when far from both indices
     * or when both distances are -1. Forward proximity takes precedence over backward proximity.
     * Example with min 20, max 50 and entrance distance 200: being 50 m ahead gives weight 0.25
     * and a tilt of 20 + 0.25 × 30 = 27.5, reaching 20 at the index itself.
     */
    private float computeTiltAngle(boolean inGuideZone, float distanceToFrontIndex, float distanceToBackIndex) {
        float destTiltAngle = UIAbbr.getBusinessConfig().mt_navi_auto_tilt_max_angle;

        if (inGuideZone) {
            destTiltAngle = UIAbbr.getBusinessConfig().mt_navi_auto_tilt_min_angle;
        } else {
            //逻辑： 1）距离进入引导区(路口/出口点)时：随着距离的缩短倾斜角度逐渐从max到min变化
            //逻辑： 2）小于出口点引导时：同1）点
            if (distanceToFrontIndex != -1 && distanceToFrontIndex <= UIAbbr.getBusinessConfig().mt_navi_entrance_point_guide_distance) {
                float weight = Math.min(distanceToFrontIndex / UIAbbr.getBusinessConfig().mt_navi_entrance_point_guide_distance, 1);
                destTiltAngle = UIAbbr.getBusinessConfig().mt_navi_auto_tilt_min_angle + weight * (UIAbbr.getBusinessConfig().mt_navi_auto_tilt_max_angle - UIAbbr.getBusinessConfig().mt_navi_auto_tilt_min_angle);
            } else if (distanceToBackIndex != -1 && distanceToBackIndex <= UIAbbr.getBusinessConfig().mt_navi_exit_point_guide_distance) {
                float weight = Math.min(distanceToBackIndex / UIAbbr.getBusinessConfig().mt_navi_exit_point_guide_distance, 1);
                destTiltAngle = UIAbbr.getBusinessConfig().mt_navi_auto_tilt_min_angle + weight * (UIAbbr.getBusinessConfig().mt_navi_auto_tilt_max_angle - UIAbbr.getBusinessConfig().mt_navi_auto_tilt_min_angle);
            }
        }
        return destTiltAngle;
    }

    /**
     * Returns the points after fromIndex up to and including toIndex, so from 10 to 15 gives
     * points 11 to 15. When toIndex is not ahead of fromIndex, the result is empty.
     */
    private NaviPoint[] sliceForwardPoints(@NonNull NaviPath path, int fromIndex, int toIndex) {
        final NaviPoint[] points = path.points;
        if (points == null) {
            return null;
        }

        final int length = Math.max(toIndex - (fromIndex + 1) + 1, 0);
        NaviPoint[] trimmedPoints = new NaviPoint[length];
        ListUtils.copyArray(points, fromIndex + 1, trimmedPoints, 0, length);
        return trimmedPoints;
    }

    /**
     * Returns -1 when no distance can be measured. Otherwise it sums the route length from the
     * next point to the forward index and the straight-line gap from the location to that next
     * point, so a position between vertices counts its partial segment.
     */
    private float getDistanceToForwardIndex(NaviLocation currentLocation, NaviPath path, int forwardIndexValue) {
        if (forwardIndexValue == -1) {
            return -1;
        }

        if (path == null) {
            return -1;
        }

        if (currentLocation == null || currentLocation.matchInfo == null) {
            return -1;
        }

        final int currIndex = currentLocation.matchInfo.coordIndex;
        if (currIndex < 0) {
            return -1;
        }

        NaviPoint[] subPoints = sliceForwardPoints(path, currIndex, forwardIndexValue);
        if (subPoints == null || subPoints.length <= 0) {
            return -1;
        }

        final NaviPoint frontPoint = subPoints[0];
        if (frontPoint == null) {
            return -1;
        }

        // 剩余点数未变时复用已缓存的路线长度
        if (subPoints.length != cachedForwardPointCount) {
            cachedForwardPointCount = subPoints.length;
            final int frontIndex = currIndex + 1;
            cachedForwardDistance = path.getPathDistanceBetweenIndex(frontIndex, forwardIndexValue);
        }
        float distanceToFronPoint = MapUtils.calculateDistance(currentLocation.getLatLng(), frontPoint.getLatLng());

        return cachedForwardDistance + distanceToFronPoint;
    }

    /**
     * Returns the points from toIndex through fromIndex inclusive, so going from 20 back to 15
     * gives points 15 to 20, and element 0 is the backward index point itself.
     */
    private NaviPoint[] sliceBackwardPoints(@NonNull NaviPath path, int fromIndex, int toIndex) {
        final NaviPoint[] points = path.points;
        if (points == null) {
            return null;
        }

        final int length = Math.max(fromIndex - toIndex + 1, 0);
        NaviPoint[] trimmedPoints = new NaviPoint[length];
        ListUtils.copyArray(points, toIndex, trimmedPoints, 0, length);
        return trimmedPoints;
    }

    /**
     * A backward index of 0 or below yields -1, which also covers the 0 that updateTiltCamera
     * substitutes when there is no previous index.
     */
    private float getDistanceToBackwardIndex(NaviLocation currentLocation, NaviPath path, int backwardIndexValue) {
        if (backwardIndexValue <= 0) {
            return -1;
        }

        if (path == null) {
            return -1;
        }

        if (currentLocation == null || currentLocation.matchInfo == null) {
            return -1;
        }

        final int currIndex = currentLocation.matchInfo.coordIndex;
        if (currIndex < 0) {
            return -1;
        }

        NaviPoint[] trimmedPoints = sliceBackwardPoints(path, currIndex, backwardIndexValue);
        if (trimmedPoints == null || trimmedPoints.length <= 0) {
            return -1;
        }

        final NaviPoint frontPoint = trimmedPoints[0];
        if (frontPoint == null) {
            return -1;
        }

        // 点数未变时复用已缓存的路线长度
        if (trimmedPoints.length != cachedBackwardPointCount) {
            cachedBackwardPointCount = trimmedPoints.length;
            // This is the route length from the backward index to the current index; the
            // straight-line gap to the point at the backward index is added to it below.
            cachedBackwardDistance = path.getPathDistanceBetweenIndex(backwardIndexValue, currIndex);
        }
        float distanceToFronPoint = MapUtils.calculateDistance(currentLocation.getLatLng(), frontPoint.getLatLng());

        return cachedBackwardDistance + distanceToFronPoint;
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onLocationUpdate(NaviLocation location) {
        // The base-class handling runs before the tilt gate, so it still happens when tilting is
        // skipped.
        super.onLocationUpdate(location);
        if (!shouldAutoTilt()) {
            return;
        }

        updateTiltCamera(location);
    }

    /**
     * Asks the whiteboard for "get_auto_level_switch" and converts the single returned element to
     * a boolean.
     */
    private boolean isAutoLevelSwitchOn() {
        return TypeUtil.toBoolean(ListUtils.getSingleElement(getWhiteboard().dispatch("get_auto_level_switch", null)));
    }

}
