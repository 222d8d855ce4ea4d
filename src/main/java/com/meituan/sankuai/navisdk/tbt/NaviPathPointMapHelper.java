/*
 * Translates indexes from the engine's coordinate space into indexes of the NaviPath.points array,
 * using the path's shapePointIndexes table as the lookup, and attaches traffic status to paths.
 * applyTrafficInfo fetches per-point traffic from the INaviTbt engine, and applyTrafficStatus
 * writes a road condition to each point, then remaps the stored indexes of route names, cameras,
 * way points and links through getShapePointIndex. findPointIndex refines a coordinate index to
 * the best shape point for a map location and reports mismatches for zoom and congestion callers.
 * Failed lookups produce -1 rather than throwing.
 */
package com.meituan.sankuai.navisdk.tbt;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.NaviInfo;
import com.meituan.sankuai.map.navi.naviengine.model.PathTrafficInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficStatusPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.CameraInfo;
import com.meituan.sankuai.navisdk.tbt.model.EntranceAndExitInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLink;
import com.meituan.sankuai.navisdk.tbt.model.NaviLinkName;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.Range;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public class NaviPathPointMapHelper {
    /**
     * Sentinel for a failed lookup; it equals the literal -1 returned elsewhere, so callers may
     * compare against either.
     */
    public static final int INVALID_INDEX = -1;

    /**
     * 映射后的路线点与定位点不一致时上报，仅针对缩放和路况拥堵的调用方
     */
    private static void reportMappingError(NaviPath naviPath, LatLng mapLoc, int coorIndex, String tag) {
        if ("getAutoMapZoom".equals(tag) || "TrafficCongestionInfo, start".equals(tag) || "TrafficCongestionInfo, end".equals(tag)) {
            if (naviPath != null && mapLoc != null) {
                NaviPoint naviPoint = ListUtils.getArrayElement(naviPath.points, coorIndex);
                if (naviPoint == null) {
                    return;
                }
                // A statistic is logged only when the point at the chosen index differs from the
                // location; a missing point logs nothing.
                if (!SafeUtil.safeEquals(naviPoint.getLatLng(), mapLoc)) {
                    Statistic.ofString("loc", mapLoc.toString()).putString("tag", tag).logEntry("traffic_mapping_error");
                }
            }
        }
    }

    /**
     * Finds the points index for mapLoc within the span of shape points belonging to coordIndex,
     * from shapePointIndexes[coordIndex] up to but excluding shapePointIndexes[coordIndex + 1]. An
     * exact LatLng match wins at once; otherwise the last point whose path distance from the span
     * start does not exceed the straight-line distance from the start to mapLoc is chosen. For
     * example, with mapLoc 30 m from the start and points at distanceToEnd 500, 490, 475, 460, the
     * differences are 0, 10, 25, 40, so start + 2 is returned.
     */
    public static int findPointIndex(NaviPath naviPath, int coordIndex, LatLng mapLoc, String tag) {
        int shapeIndex = getShapePointIndex(naviPath, coordIndex, tag);
        if (shapeIndex == INVALID_INDEX) {
            return -1;
        }
        if (naviPath == null) {
            return -1;
        }
        NaviPoint[] points = naviPath.points;
        NaviPoint naviPoint = ListUtils.getArrayElement(points, shapeIndex);
        if (naviPoint == null) {
            return -1;
        }
        float calcErrorHint = MapUtils.calculateDistance(naviPoint.getLatLng(), mapLoc);
        //以Shape的方式进行比较
        int size = getShapePointIndex(naviPath, coordIndex + 1, tag);
        int minRemainDistanceIndex = shapeIndex;
        int index = shapeIndex;
        for (; index < size; index++) {
            NaviPoint entry = ListUtils.getArrayElement(points, index);
            if (entry == null) {
                continue;
            }
            if (SafeUtil.safeEquals(entry.getLatLng(), mapLoc)) {
                minRemainDistanceIndex = index;
                break;
            }
            // distanceToEnd falls along the route, so this difference is the distance travelled
            // from the span start to this entry.
            float minRemainDist = naviPoint.getDistanceToEnd() - entry.getDistanceToEnd();
            if (minRemainDist <= calcErrorHint) {
                minRemainDistanceIndex = index;
            }
        }
        index = minRemainDistanceIndex;

        reportMappingError(naviPath, mapLoc, index, tag);
        return index;
    }

    /**
     * Returns shapePointIndexes[coordIndex], or INVALID_INDEX for a null path or when the lookup
     * yields null.
     */
    public static int getShapePointIndex(NaviPath naviPath, int coordIndex, String tag) {
        if (naviPath == null) {
            return -1;
        }
        Integer coordinatePointIndex = ListUtils.getIntArrayElement(naviPath.shapePointIndexes, coordIndex);
        return coordinatePointIndex != null ? coordinatePointIndex : INVALID_INDEX;
    }

    /**
     * 定位lastLoc在路线Line上的坐标索引
     *
     * @return 如果定位失败，那么返回-1
     */
    public static int locateCoordIndex(NaviPath naviPath, int pointIndex, LatLng lastLoc, String pointMapHelper) {
        if (naviPath == null) {
            return -1;
        }
        // Despite the name, this holds an index into naviPath.points as returned by
        // findPointIndex.
        int coordIndex = findPointIndex(naviPath, pointIndex, lastLoc, pointMapHelper);
        if (coordIndex == INVALID_INDEX) {
            coordIndex = -1;
        }
        // Each failed location is counted in statistics before -1 is returned.
        if (coordIndex == -1) {
            Statistic.ofInt("onLocation().coordIndex", coordIndex).logEntry("coordIndex is invalid");
        }
        return coordIndex;
    }

    /**
     * On success the same path object is returned, mutated in place. Failures differ: a null
     * engine returns the path unchanged, while a null path or missing traffic info returns null,
     * each after an error report.
     */
    public static NaviPath applyTrafficInfo(NaviPath naviPath, INaviTbt iNaviTbt) {
        if (iNaviTbt == null) {
            RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_on_traffic_error", "iNaviTbt null");
            return naviPath;
        }
        if (naviPath == null) {
            RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_on_traffic_error", "naviPath null");
            return null;
        }
        PathTrafficInfo pathTrafficInfo = iNaviTbt.getTrafficInfo(naviPath.pathID);
        if (pathTrafficInfo == null) {
            RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_on_traffic_error", "trafficInfo null");
            return null;
        }
        applyTrafficStatus(naviPath, pathTrafficInfo);
        return naviPath;
    }

    /**
     * Applies traffic to each path in place and ignores the individual results, so a path whose
     * traffic could not be applied stays in the list as it was; the same list instance is
     * returned.
     */
    public static List<NaviPath> applyTrafficInfoToAll(List<NaviPath> pathList, INaviTbt iNaviTbt) {
        for (int i = 0; i < ListUtils.listSize(pathList); i++) {
            NaviPath naviPath = ListUtils.getListElement(pathList, i);
            applyTrafficInfo(naviPath, iNaviTbt);
        }
        return pathList;
    }

    /**
     * Rewrites the coordinate, entrance and exit indexes of naviInfo into points indexes, in
     * place. info and naviInfo are dereferenced whenever naviPath is non-null, so they must then
     * be non-null; each failed lookup stores -1 and logs a statistic.
     */
    public static void fillNaviInfoIndexes(NaviPath naviPath, NaviInfo info, com.meituan.sankuai.navisdk.tbt.model.NaviInfo naviInfo, String tag) {
        if (naviPath != null) {
            int coordIndex = getShapePointIndex(naviPath, info.getCoorIndex(), tag);
            if (coordIndex != INVALID_INDEX) {
                naviInfo.coordIndex = coordIndex;
            } else {
                naviInfo.coordIndex = -1;
                Statistic.ofInt("onNaviInfo().coordIndex", coordIndex).logEntry("coordIndex is invalid");
            }
            EntranceAndExitInfo entranceAndExitInfo = naviInfo.entranceAndExitInfo;
            if (entranceAndExitInfo != null) {
                coordIndex = getShapePointIndex(naviPath, entranceAndExitInfo.getEntranceCoordIndex(), "turn-enter");
                if (coordIndex != INVALID_INDEX) {
                    entranceAndExitInfo.setEntranceCoordIndex(coordIndex);
                } else {
                    entranceAndExitInfo.setEntranceCoordIndex(-1);
                    Statistic.ofInt("onNaviInfo().startCoordIndex", coordIndex).logEntry("coordIndex is invalid");
                }
                coordIndex = getShapePointIndex(naviPath, entranceAndExitInfo.getExitCoordIndex(), "turn-exit");
                if (coordIndex != INVALID_INDEX) {
                    entranceAndExitInfo.setExitCoordIndex(coordIndex);
                } else {
                    entranceAndExitInfo.setExitCoordIndex(-1);
                    Statistic.ofInt("onNaviInfo().exitCoordIndex", coordIndex).logEntry("coordIndex is invalid");
                }
            }
        }
    }

    /**
     * Requires one traffic status entry per path point; on a length mismatch it logs a monitor
     * message and leaves the path untouched. Otherwise it sets each point's road condition by
     * position, replaces the link traffic list, recalculates distances to the end, and then remaps
     * route name, camera, way point and link indexes into points space.
     */
    public static void applyTrafficStatus(NaviPath naviPath, PathTrafficInfo pathTrafficInfo) {
        if (naviPath == null) {
            return;
        }
        if (naviPath.points == null) {
            return;
        }
        if (pathTrafficInfo == null) {
            return;
        }
        if (ListUtils.arrayLength(pathTrafficInfo.getTrafficStatusPoints()) != ListUtils.arrayLength(naviPath.points)) {
            String message = "length diff:old:" + ListUtils.arrayLength(naviPath.points)
                    + ",new:" + ListUtils.arrayLength(pathTrafficInfo.getTrafficStatusPoints());
            Statistic.newEntity().monitor(NaviPathPointMapHelper.class, "naviPathPointMapHelper", message);
            return;
        }
        //以NaviPoint为单位进行TrafficStatus的赋值
        for (int i = 0; i < ListUtils.arrayLength(pathTrafficInfo.getTrafficStatusPoints()); i++) {
            NaviPoint naviPoint = ListUtils.getArrayElement(naviPath.points, i);
            TrafficStatusPoint trafficStatusPoint = ListUtils.getArrayElement(pathTrafficInfo.getTrafficStatusPoints(), i);
            if (naviPoint != null && trafficStatusPoint != null) {
                naviPoint.setRoadConditionType(ConvertUtils.toRoadConditionType(trafficStatusPoint.getStatus()));
            }
        }
        naviPath.trafficInfos = ConvertUtils.convertTrafficInfos(pathTrafficInfo.getLinkTrafficInfos());
        naviPath.calcAllPointDistanceToEnd();
        mapRouteNameIndexes(naviPath);
        mapCameraIndexes(naviPath);
        mapWayPointIndexes(naviPath);
        mapLinkIndexes(naviPath);
    }

    /**
     * Maps each link's first and last coordinate index into points space and counts its points
     * inclusively, so 10 to 14 gives 5. A failed lookup yields -1 and enters the subtraction as
     * is.
     */
    private static void mapLinkIndexes(@NonNull NaviPath naviPath) {
        for (int i = 0; i < ListUtils.arrayLength(naviPath.links); i++) {
            NaviLink naviLink = ListUtils.getArrayElement(naviPath.links, i);
            if (naviLink == null) {
                continue;
            }
            naviLink.allPointIndex = getShapePointIndex(naviPath, naviLink.pointIndex, "link");
            naviLink.lastAllPointIndex = getShapePointIndex(naviPath, naviLink.lastPointIndex, "link");
            naviLink.allPointSize = naviLink.lastAllPointIndex - naviLink.allPointIndex + 1;
        }
    }

    /**
     * Converts each camera's shapePointIndex into a points index; null cameras are skipped.
     */
    private static void mapCameraIndexes(NaviPath naviPath) {
        if (naviPath == null) {
            return;
        }
        List<CameraInfo> cameraInfoList = naviPath.getCameraInfoList();
        if (ListUtils.isListEmpty(cameraInfoList)) {
            return;
        }
        for (int i = 0; i < ListUtils.listSize(cameraInfoList); i++) {
            CameraInfo cameraInfo = ListUtils.getListElement(cameraInfoList, i);
            if (cameraInfo == null) {
                continue;
            }
            cameraInfo.pointIndex = getShapePointIndex(naviPath, cameraInfo.shapePointIndex, "camera_eye");
        }
    }

    /**
     * Converts each link name's shapeMin and shapeMax into points indexes stored in min and max,
     * skipping null links, names and ranges.
     */
    private static void mapRouteNameIndexes(NaviPath naviPath) {
        if (naviPath == null) {
            return;
        }
        NaviLink[] links = naviPath.links;
        if (links != null) {
            for (int i = 0; i < links.length; i++) {
                NaviLink naviLink = links[i];
                if (naviLink == null) {
                    continue;
                }
                for (int j = 0; j < ListUtils.arrayLength(naviLink.linkNames); j++) {
                    NaviLinkName naviLinkName = ListUtils.getArrayElement(naviLink.linkNames, j);
                    if (naviLinkName == null) {
                        continue;
                    }
                    Range range = naviLinkName.range;
                    if (range == null) {
                        continue;
                    }
                    range.min = getShapePointIndex(naviPath, range.shapeMin, "route_name");
                    range.max = getShapePointIndex(naviPath, range.shapeMax, "route_name");
                }
            }
        }
    }

    /**
     * Stores each way point's route index in points space, derived from its route shape index; a
     * failed lookup stores -1.
     */
    private static void mapWayPointIndexes(NaviPath naviPath) {
        if (naviPath == null) {
            return;
        }
        if (ListUtils.isListEmpty(naviPath.wayPoints)) {
            return;
        }
        for (int i = 0; i < ListUtils.listSize(naviPath.wayPoints); i++) {
            NaviWayPoint naviWayPoint = ListUtils.getListElement(naviPath.wayPoints, i);
            if (naviWayPoint == null) {
                continue;
            }

            int coordinatePointIndex = getShapePointIndex(naviPath, naviWayPoint.getWayPointRouteShapeIndex(), "wayPoint");
            naviWayPoint.setWayPointRouteIndex(coordinatePointIndex);
        }
    }

}
