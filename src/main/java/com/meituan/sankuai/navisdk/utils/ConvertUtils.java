/*
 * Converts values between the navigation engine's model classes, the SDK's own model classes, the
 * ApiClass shapes, and Android or map location types. Each converter takes one object or array and
 * builds a fresh counterpart field by field, usually returning null for null input. `convertPaths`
 * is the largest path: it turns engine route arrays into `NaviPath` objects. It calls
 * `fillPathPoints` to lay out the point arrays before `convertWayPoints` reads them. Camera
 * filtering works on deep copies of a path's camera list, so the path's own list stays untouched.
 * A set of small int mappers translates engine codes into SDK codes, mostly by adding a fixed
 * base.
 */
package com.meituan.sankuai.navisdk.utils;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.sankuai.map.navi.naviengine.model.BikeInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CarInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CrossGuideInfo;
import com.meituan.sankuai.map.navi.naviengine.model.DirectionInfo;
import com.meituan.sankuai.map.navi.naviengine.model.EndGuide;
import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.map.navi.naviengine.model.GuidanceInfo;
import com.meituan.sankuai.map.navi.naviengine.model.JoinAction;
import com.meituan.sankuai.map.navi.naviengine.model.LinkTrafficInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocParaRoadsInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocTypeInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviAoiDoor;
import com.meituan.sankuai.map.navi.naviengine.model.NaviCameraInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;
import com.meituan.sankuai.map.navi.naviengine.model.NaviMarkerInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviSegment;
import com.meituan.sankuai.map.navi.naviengine.model.NaviSingleLaneInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviWayPoint;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TraceInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficStatusPoint;
import com.meituan.sankuai.map.navi.naviengine.model.WayPointInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectEndInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectStartInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviEndGuide;
import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocTypeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviParallelRoadStatus;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPathShowConfig;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficCongestionInfo;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.tbt.NaviPathPointMapHelper;
import com.meituan.sankuai.navisdk.tbt.model.CameraInfo;
import com.meituan.sankuai.navisdk.tbt.model.DriverRouteInfo;
import com.meituan.sankuai.navisdk.tbt.model.MtJoinAction;
import com.meituan.sankuai.navisdk.tbt.model.NaviCameraInfoEntity;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLaneInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLink;
import com.meituan.sankuai.navisdk.tbt.model.NaviLinkKind;
import com.meituan.sankuai.navisdk.tbt.model.NaviLinkName;
import com.meituan.sankuai.navisdk.tbt.model.NaviLinkProp;
import com.meituan.sankuai.navisdk.tbt.model.NaviNetworkResult;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.NaviPathInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviRoadConditionType;
import com.meituan.sankuai.navisdk.tbt.model.NaviRoutePlanResult;
import com.meituan.sankuai.navisdk.tbt.model.NaviStep;
import com.meituan.sankuai.navisdk.tbt.model.NaviTrafficLight;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;
import com.meituan.sankuai.navisdk.tbt.model.Range;
import com.meituan.sankuai.navisdk.tbt.model.ServiceAreaInfo;
import com.meituan.sankuai.navisdk.tbt.model.SingleCameraInfo;
import com.meituan.sankuai.navisdk.tbt.model.TrafficInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.DirectionType;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ConvertUtils {

    /**
     * Builds an SDK point list from map coordinates. Null and empty inputs both return null rather
     * than an empty list. Null entries are dropped, so the result can be shorter than the input:
     * three `LatLng`s with one null in the middle give a list of two.
     */
    public static List<NaviPoint> toNaviPointList(List<LatLng> latLngs) {
        if (ListUtils.isListEmpty(latLngs)) {
            return null;
        }
        List<NaviPoint> naviPoints = new ArrayList<>();
        for (int i = 0; i < latLngs.size(); i++) {
            NaviPoint naviPoint = toNaviPoint(latLngs.get(i));
            if (naviPoint != null) {
                naviPoints.add(naviPoint);
            }
        }
        return naviPoints;
    }

    /**
     * Builds an Android `Location` whose provider name is the simple class name of `MtLocation`.
     * When the engine location has no lat/lng, latitude and longitude keep the `Location` defaults
     * while bearing, accuracy, altitude, time and speed are still copied.
     */
    public static Location toAndroidLocation(LocationInfo locationInfo) {
        if (locationInfo == null) {
            return null;
        }
        Location location = new Location(MtLocation.class.getSimpleName());
        NaviLatLng naviLatLng = locationInfo.getNaviLatLng();
        if (naviLatLng != null) {
            location.setLongitude(naviLatLng.getLongitude());
            location.setLatitude(naviLatLng.getLatitude());
        }
        location.setBearing(locationInfo.getBearing());
        location.setAccuracy(locationInfo.getAccuracy());
        location.setAltitude(locationInfo.getAltitude());
        location.setTime(locationInfo.getTime());
        location.setSpeed(locationInfo.getSpeed());
        return location;
    }

    /**
     * Copies an `MtLocation` into a plain Android `Location`, including extras. The provider
     * passed to the constructor is overwritten by `setProvider`, so the result reports the source
     * location's provider.
     */
    public static Location mtLocationToAndroidLocation(MtLocation mtLocation) {
        if (mtLocation == null) {
            return null;
        }
        Location location = new Location(MtLocation.class.getSimpleName());
        location.setLongitude(mtLocation.getLongitude());
        location.setLatitude(mtLocation.getLatitude());
        location.setBearing(mtLocation.getBearing());
        location.setAccuracy(mtLocation.getAccuracy());
        location.setAltitude(mtLocation.getAltitude());
        location.setTime(mtLocation.getTime());
        location.setExtras(mtLocation.getExtras());
        location.setSpeed(mtLocation.getSpeed());
        location.setProvider(mtLocation.getProvider());
        return location;
    }

    /**
     * Turns an SDK route node into the engine's point model, carrying position, ids, heading,
     * timing, accuracy, origin type, location-type info, altitude and device bearing.
     */
    public static com.meituan.sankuai.map.navi.naviengine.model.NaviPoint toModelNaviPoint(NaviRouteNode naviRouteNode) {
        if (naviRouteNode == null) {
            return null;
        }
        com.meituan.sankuai.map.navi.naviengine.model.NaviPoint naviPoint = new com.meituan.sankuai.map.navi.naviengine.model.NaviPoint();
        naviPoint.setLocPoint(naviRouteNode.getTbtLatLng());
        naviPoint.setPointName(naviRouteNode.getPointName());
        naviPoint.setPoiId(naviRouteNode.getPointId());
        naviPoint.setPoiIdEncrypt(naviRouteNode.getEncryptedPointId());
        naviPoint.setStartAngle(naviRouteNode.getDirection());
        naviPoint.setTime(naviRouteNode.getTime());
        naviPoint.setSpeed(naviRouteNode.getSpeed());
        naviPoint.setAccuracy(naviRouteNode.getAccuracy());
        naviPoint.setFromType(naviRouteNode.getFrom());
        naviPoint.setLocTypeInfo(toLocTypeInfo(naviRouteNode.getLocTypeInfo()));
        naviPoint.setAltitude(naviRouteNode.getAltitude());
        naviPoint.setDeviceBearing(naviRouteNode.getDeviceBearing());
        // Only nodes whose `from` value is 1 get a position fingerprint. When the gzip fingerprint
        // string is empty, the field is left unset. Otherwise it is wrapped in a small JSON object
        // with fixed `encrypt` and `encoding` properties and serialized through `GsonUtil`.
        if (naviRouteNode.getFrom() == 1) {
            String locationFingerprintWithGzip = LocationUtils.getLocationFingerprintWithGzip();
            if (!TextUtils.isEmpty(locationFingerprintWithGzip)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("content", locationFingerprintWithGzip);
                jsonObject.addProperty("encrypt", 2);
                jsonObject.addProperty("encoding", "gzip");
                naviPoint.setPosFingerprint(GsonUtil.toJson(jsonObject));
            }
        }
        return naviPoint;
    }

    /**
     * Unlike `toNaviPointList`, this keeps positions: a null node stays null at the same array
     * index, so the array length always equals the list size. An empty list returns null, not an
     * empty array.
     */
    public static com.meituan.sankuai.map.navi.naviengine.model.NaviPoint[] toModelNaviPointArray(List<NaviRouteNode> list) {
        if (ListUtils.isListEmpty(list)) {
            return null;
        }
        int size = list.size();
        com.meituan.sankuai.map.navi.naviengine.model.NaviPoint[] modelNaviPointArray = new com.meituan.sankuai.map.navi.naviengine.model.NaviPoint[size];
        for (int i = 0; i < size; i++) {
            modelNaviPointArray[i] = toModelNaviPoint(list.get(i));
        }
        return modelNaviPointArray;
    }

    /**
     * Reverse of `toModelNaviPoint` for display use. Only location, the plain and encrypted POI
     * ids and the name are kept. A point without a location yields null.
     */
    public static NaviPoint fromModelNaviPoint(com.meituan.sankuai.map.navi.naviengine.model.NaviPoint naviPoint) {
        if (naviPoint == null || naviPoint.getLocPoint() == null) {
            return null;
        }
        NaviPoint naviPoint2 = new NaviPoint(naviPoint.getLocPoint());
        naviPoint2.setPointId(naviPoint.getPoiId());
        naviPoint2.setEncryptedPointId(naviPoint.getPoiIdEncrypt());
        naviPoint2.setPointName(naviPoint.getPointName());
        return naviPoint2;
    }

    /**
     * Wraps an engine array in a new mutable `ArrayList`. A null array gives null, an empty array
     * gives an empty list, and null elements are kept in place. The next four methods follow the
     * same rule for their element types.
     */
    public static List<CollectEndInfo> collectEndInfoList(CollectEndInfo[] collectEndInfoArr) {
        if (collectEndInfoArr == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Collections.addAll(arrayList, collectEndInfoArr);
        return arrayList;
    }

    public static List<CollectStartInfo> collectStartInfoList(CollectStartInfo[] collectStartInfoArr) {
        if (collectStartInfoArr == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Collections.addAll(arrayList, collectStartInfoArr);
        return arrayList;
    }

    public static List<SafetyEvent> safetyEventList(SafetyEvent[] safetyEventArr) {
        if (safetyEventArr == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Collections.addAll(arrayList, safetyEventArr);
        return arrayList;
    }

    public static List<SafetyLightCountdown> safetyLightCountdownList(SafetyLightCountdown[] safetyLightCountdownArr) {
        if (safetyLightCountdownArr == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Collections.addAll(arrayList, safetyLightCountdownArr);
        return arrayList;
    }

    public static List<SafetyWarning> safetyWarningList(SafetyWarning[] safetyWarningArr) {
        if (safetyWarningArr == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Collections.addAll(arrayList, safetyWarningArr);
        return arrayList;
    }

    /**
     * Builds the SDK congestion record. Both the start and the end coordinate index are also
     * resolved against the given path by `NaviPathPointMapHelper.locateCoordIndex`, using the raw
     * index plus the point converted to `LatLng` and a label naming which end it is. Raw and
     * located indexes are both passed to the constructor.
     */
    public static TrafficCongestionInfo convertTrafficCongestion(NaviPath naviPath, com.meituan.sankuai.map.navi.naviengine.model.TrafficCongestionInfo trafficCongestionInfo) {
        if (trafficCongestionInfo == null) {
            return null;
        }
        return new TrafficCongestionInfo(trafficCongestionInfo.getPathId(), trafficCongestionInfo.getTotalTimeOfSeconds(), trafficCongestionInfo.getTotalRemainDist(), trafficCongestionInfo.getStartCoordIndex(), trafficCongestionInfo.getStartPoint(), NaviPathPointMapHelper.locateCoordIndex(naviPath, trafficCongestionInfo.getStartCoordIndex(), toLatLng(trafficCongestionInfo.getStartPoint()), "TrafficCongestionInfo, start"), trafficCongestionInfo.getEndCoordIndex(), trafficCongestionInfo.getEndPoint(), NaviPathPointMapHelper.locateCoordIndex(naviPath, trafficCongestionInfo.getEndCoordIndex(), toLatLng(trafficCongestionInfo.getEndPoint()), "TrafficCongestionInfo, end"), trafficCongestionInfo.isCongestion(), trafficCongestionInfo.isShowBubble());
    }

    /**
     * Maps engine countdown entries one to one. The coordinate index is translated onto the path's
     * shape points, and every style or colour code goes through its `map*` helper, for example
     * light colour 2 becomes 202. A null or empty array returns null.
     */
    public static List<com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo> convertTrafficLightCountdowns(NaviPath naviPath, TrafficLightCountdownInfo[] trafficLightCountdownInfoArr) {
        if (ListUtils.isArrayEmpty(trafficLightCountdownInfoArr)) {
            return null;
        }
        List<com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo> arrayList = new ArrayList<>();
        for (TrafficLightCountdownInfo trafficLightCountdownInfo : trafficLightCountdownInfoArr) {
            com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo trafficLightCountdownInfo2 = new com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo();
            trafficLightCountdownInfo2.setCoordIndex(NaviPathPointMapHelper.getShapePointIndex(naviPath, trafficLightCountdownInfo.getCoordIndex(), "TrafficLightCountdown index"));
            trafficLightCountdownInfo2.setDownCount(trafficLightCountdownInfo.getDownCount());
            trafficLightCountdownInfo2.setLightColor(mapLightColor(trafficLightCountdownInfo.getColor()));
            trafficLightCountdownInfo2.setIconStyle(mapIconStyle(trafficLightCountdownInfo.getIconStyle()));
            trafficLightCountdownInfo2.setText(trafficLightCountdownInfo.getText());
            trafficLightCountdownInfo2.setTextStyle(mapTextStyle(trafficLightCountdownInfo.getTextStyle()));
            trafficLightCountdownInfo2.setAnimateStyle(mapAnimateStyle(trafficLightCountdownInfo.getAnimateStyle()));
            trafficLightCountdownInfo2.setShow(trafficLightCountdownInfo.getShow());
            trafficLightCountdownInfo2.setArrowDirection(mapArrowDirection(trafficLightCountdownInfo.getArrowDirection()));
            trafficLightCountdownInfo2.setLinkPair(trafficLightCountdownInfo.getLinkPair());
            trafficLightCountdownInfo2.setLightStyle(mapLightType(trafficLightCountdownInfo.getLightType()));
            arrayList.add(trafficLightCountdownInfo2);
        }
        return arrayList;
    }

    /**
     * Wraps SDK network data for the engine, converting the trace info through `toTbtTraceInfo` so
     * a null trace id never reaches the engine model.
     */
    public static NetworkResult toNetworkResult(NaviNetworkResult naviNetworkResult) {
        if (naviNetworkResult == null) {
            return null;
        }
        return new NetworkResult(naviNetworkResult.getData(), toTbtTraceInfo(naviNetworkResult.getTraceInfo()));
    }

    public static NaviNetworkResult toNaviNetworkResult(NetworkResult networkResult) {
        if (networkResult == null) {
            return null;
        }
        NaviNetworkResult naviNetworkResult = new NaviNetworkResult();
        naviNetworkResult.setData(networkResult.getData());
        naviNetworkResult.setTraceInfo(toApiModelTraceInfo(networkResult.getTraceInfo()));
        return naviNetworkResult;
    }

    /**
     * Same conversion as `toNaviNetworkResult`, but reads the public fields of the ApiClass shape
     * directly.
     */
    public static NaviNetworkResult fromApiNetworkResult(ApiClass.NetworkResult networkResult) {
        if (networkResult == null) {
            return null;
        }
        NaviNetworkResult naviNetworkResult = new NaviNetworkResult();
        naviNetworkResult.setData(networkResult.data);
        naviNetworkResult.setTraceInfo(fromApiClassTraceInfo(networkResult.traceInfo));
        return naviNetworkResult;
    }

    /**
     * Requires a non-null argument; there is no null guard, so null input throws when the first
     * flag is read.
     */
    public static NaviParallelRoadStatus convertParallelRoadStatus(LocParaRoadsInfo locParaRoadsInfo) {
        NaviParallelRoadStatus naviParallelRoadStatus = new NaviParallelRoadStatus();
        naviParallelRoadStatus.paraRoadFlag = locParaRoadsInfo.getParaRoadFlag();
        naviParallelRoadStatus.elevatedRoadFlag = locParaRoadsInfo.getElevatedRoadFlag();
        return naviParallelRoadStatus;
    }

    /**
     * Assembles the engine path request from SDK route info. Start, end and way points go through
     * `toModelNaviPoint`, so a start node with `from == 1` also carries a location fingerprint.
     * The route mode is turned into an engine int by `toEngineMode`.
     */
    public static PathInfo toPathInfo(NaviPathInfo naviPathInfo) {
        if (naviPathInfo == null) {
            return null;
        }
        return new PathInfo(toModelNaviPoint(naviPathInfo.getStartPoint()), toModelNaviPoint(naviPathInfo.getEndPoint()), toModelNaviPointArray(naviPathInfo.getWayPoints()), naviPathInfo.getDistance(), toEngineMode(naviPathInfo.getRouteMode()));
    }

    /**
     * Partial inverse of `toPathInfo`: only the location of each start, end and way point is
     * carried back, so names, ids and fingerprints are lost. A null way-point array becomes an
     * empty list. The engine int mode is mapped back through `toNaviRouteMode`.
     */
    public static NaviPathInfo toNaviPathInfo(PathInfo pathInfo) {
        if (pathInfo == null) {
            return null;
        }
        NaviPathInfo naviPathInfo = new NaviPathInfo();
        naviPathInfo.setStartPoint(new NaviRouteNode(pathInfo.getStartPoint().getLocPoint()));
        naviPathInfo.setEndPoint(new NaviRouteNode(pathInfo.getEndPoint().getLocPoint()));
        ArrayList arrayList = new ArrayList();
        if (pathInfo.getWayPoints() != null) {
            for (int i = 0; i < pathInfo.getWayPoints().length; i++) {
                arrayList.add(new NaviRouteNode(pathInfo.getWayPoints()[i].getLocPoint()));
            }
        }
        naviPathInfo.setWayPoints(arrayList);
        naviPathInfo.setDistance(pathInfo.getStrategy());
        naviPathInfo.setRouteMode(toNaviRouteMode(pathInfo.getEngineMode()));
        return naviPathInfo;
    }

    /**
     * Builds route info straight from start parameters. `parseRouteMode` calls `hashCode` on
     * `engineMode`, so that field must not be null. `bikeType` is stored through `setPathIndex`,
     * and a null way-point list yields an empty list.
     */
    public static NaviPathInfo startParamsToNaviPathInfo(ApiClass.StartNaviParams startNaviParams) {
        if (startNaviParams == null) {
            return null;
        }
        NaviPathInfo naviPathInfo = new NaviPathInfo();
        naviPathInfo.setStartPoint(new NaviRouteNode(startNaviParams.startPoint));
        naviPathInfo.setEndPoint(new NaviRouteNode(startNaviParams.endPoint));
        ArrayList arrayList = new ArrayList();
        if (startNaviParams.wayPoints != null) {
            for (int i = 0; i < startNaviParams.wayPoints.size(); i++) {
                arrayList.add(new NaviRouteNode(startNaviParams.wayPoints.get(i)));
            }
        }
        naviPathInfo.setWayPoints(arrayList);
        naviPathInfo.setDistance(startNaviParams.strategy);
        naviPathInfo.setRouteMode(parseRouteMode(startNaviParams.engineMode));
        naviPathInfo.setPathIndex(startNaviParams.bikeType);
        return naviPathInfo;
    }

    public static BikeInfo convertBikeInfo(com.meituan.sankuai.navisdk.api.inside.model.BikeInfo bikeInfo) {
        if (bikeInfo == null) {
            return null;
        }
        BikeInfo bikeInfo2 = new BikeInfo();
        bikeInfo2.setBikeType(bikeInfo.getBikeType());
        return bikeInfo2;
    }

    // Accumulates each segment's distance to the end, walking backwards from the last segment.
    private static List<TrafficInfo> fillTrafficDistances(List<TrafficInfo> list) {
        // Starts at the second-to-last element because the last one is the anchor and keeps
        // whatever `distanceToEnd` it already holds. With distances 100, 200 and 300 and the last
        // anchor d, element 1 becomes d + 300 and element 0 becomes d + 500. A null neighbour
        // skips that step, so everything before it keeps its prior value.
        for (int i = ListUtils.listSize(list) - 2; i >= 0; i--) {
            TrafficInfo current = ListUtils.getListElement(list, i);
            TrafficInfo next = ListUtils.getListElement(list, i + 1);
            if (current != null && next != null) {
                current.setDistanceToEnd(next.getDistanceToEnd() + next.distance);
            }
        }
        return list;
    }

    /**
     * Only this trace converter replaces a null trace id with an empty string before constructing
     * the engine `TraceInfo`; the other trace converters pass the id through as is.
     */
    public static TraceInfo toTbtTraceInfo(com.meituan.sankuai.navisdk.api.inside.model.TraceInfo traceInfo) {
        if (traceInfo == null) {
            return null;
        }
        String traceId = traceInfo.getTraceId();
        if (traceId == null) {
            traceId = "";
        }
        TraceInfo traceInfo2 = new TraceInfo(traceId);
        traceInfo2.setOccasionInfo(traceInfo.getOccasionInfo());
        return traceInfo2;
    }

    public static CarInfo convertCarInfo(com.meituan.sankuai.navisdk.api.inside.model.CarInfo carInfo) {
        if (carInfo == null) {
            return null;
        }
        CarInfo carInfo2 = new CarInfo();
        carInfo2.setCarNumber(carInfo.getCarNumber());
        carInfo2.setCarType(carInfo.getCarType());
        carInfo2.setRestriction(carInfo.getRestriction());
        return carInfo2;
    }

    /**
     * Reporting only: a null path or a mismatch between the shape-index count and the point count
     * is sent to `Statistic` monitoring, and nothing is thrown or repaired.
     */
    private static void checkPathShapePoints(com.meituan.sankuai.map.navi.naviengine.model.NaviPath naviPath) {
        if (naviPath == null) {
            Statistic.ofString("tbtNaviPath", "null").monitor(ConvertUtils.class, "checkAndReportException", "tbtNaviPath");
            return;
        }
        if (ListUtils.intArrayLength(naviPath.getShapePointIndexes()) != ListUtils.arrayLength(naviPath.getPoints())) {
            Statistic.ofInt("ShapePointIndexes", ListUtils.intArrayLength(naviPath.getShapePointIndexes()))
                    .putInt("shapePoints", ListUtils.arrayLength(naviPath.getPoints()))
                    .monitor(ConvertUtils.class, "checkAndReportException", "shapePoints");
        }
    }

    /**
     * Builds the engine location from an SDK location. GPS quality passes through `mapGpsQuality`,
     * which returns its input unchanged, and the location-type info is converted with
     * `toLocTypeInfo`.
     */
    public static LocationInfo toLocationInfo(NaviLocation naviLocation) {
        if (naviLocation == null) {
            return null;
        }
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setNaviLatLng(new NaviLatLng(naviLocation.latitude, naviLocation.longitude));
        locationInfo.setSpeed(naviLocation.speed);
        locationInfo.setAccuracy(naviLocation.accuracy);
        locationInfo.setBearing(naviLocation.bearing);
        locationInfo.setDeviceBearing(naviLocation.deviceBearing);
        locationInfo.setSignDirectType(naviLocation.signDirectType);
        locationInfo.setAltitude(naviLocation.altitude);
        locationInfo.setTime(naviLocation.time);
        locationInfo.setLocTypeInfo(toLocTypeInfo(naviLocation.getLocTypeInfo()));
        locationInfo.setGpsQuality(mapGpsQuality(naviLocation.gpsQuality));
        return locationInfo;
    }

    /**
     * Converts lane guidance per single lane: the meet time becomes a flag first, because the
     * recommended action depends on that flag.
     */
    public static NaviLaneInfo convertLaneInfo(com.meituan.sankuai.map.navi.naviengine.model.NaviLaneInfo naviLaneInfo) {
        if (naviLaneInfo == null) {
            return null;
        }
        NaviLaneInfo naviLaneInfo2 = new NaviLaneInfo();
        naviLaneInfo2.setLaneID(naviLaneInfo.getLaneID());
        naviLaneInfo2.setLeftRoadWay(naviLaneInfo.getLeftRoadWay());
        naviLaneInfo2.setRightRoadWay(naviLaneInfo.getRightRoadWay());
        NaviSingleLaneInfo[] naviSingleLaneInfos = naviLaneInfo.getNaviSingleLaneInfos();
        if (naviSingleLaneInfos != null) {
            com.meituan.sankuai.navisdk.tbt.model.NaviSingleLaneInfo[] naviSingleLaneInfoArr = new com.meituan.sankuai.navisdk.tbt.model.NaviSingleLaneInfo[naviSingleLaneInfos.length];
            for (int i = 0; i < naviSingleLaneInfos.length; i++) {
                NaviSingleLaneInfo naviSingleLaneInfo = naviSingleLaneInfos[i];
                if (naviSingleLaneInfo != null) {
                    // The meet flag is decided first because `convertRoadActionCode` turns several
                    // recommended codes into 2048 only when this flag equals 2.
                    int meetFlag = mapLaneFlag(naviSingleLaneInfo.getMeetTime());
                    int background = convertRoadActionWithoutMeet(naviSingleLaneInfo.getBackground());
                    int recommended = convertRoadActionCode(naviSingleLaneInfo.getRecommended(), meetFlag);
                    // An unknown background code aborts the whole lane conversion: the method
                    // returns null instead of a partially filled lane array. Null single lanes, by
                    // contrast, simply leave a null slot.
                    if (background == -1) {
                        return null;
                    }
                    // The last argument is true unless the engine's suggest value is 21.
                    naviSingleLaneInfoArr[i] = new com.meituan.sankuai.navisdk.tbt.model.NaviSingleLaneInfo(background, recommended, meetFlag, naviSingleLaneInfo.getSuggest() != 21);
                }
            }
            naviLaneInfo2.setNaviSingleLaneInfos(naviSingleLaneInfoArr);
        }
        return naviLaneInfo2;
    }

    /**
     * Copies engine guidance state into the SDK `NaviInfo`. `naviInfo` must be non-null, as it is
     * read without a guard. `naviPath` is not read by this method.
     */
    public static NaviInfo convertNaviInfo(com.meituan.sankuai.map.navi.naviengine.model.NaviInfo naviInfo, NaviPath naviPath) {
        NaviInfo naviInfo2 = new NaviInfo();
        naviInfo2.bearing = naviInfo.getBearing();
        naviInfo2.coordIndex = naviInfo.getCoorIndex();
        naviInfo2.currentRoadName = naviInfo.getCurrentRoadName();
        naviInfo2.distance2End = naviInfo.getDistance2End();
        naviInfo2.distance2Turn = naviInfo.getDistance2Turn();
        naviInfo2.iconType = naviInfo.getIconType();
        naviInfo2.linkIndex = naviInfo.getLinkIndex();
        naviInfo2.nextRoadName = naviInfo.getNextRoadName();
        naviInfo2.nextRoadAction = naviInfo.getNextRoadAction();
        naviInfo2.remainTrafficLight = naviInfo.getRemainTrafficLight();
        naviInfo2.stepIndex = naviInfo.getStepIndex();
        naviInfo2.time2End = naviInfo.getTime2End();
        naviInfo2.time2Turn = naviInfo.getTime2Turn();
        naviInfo2.turnAction = naviInfo.getTurnAction();
        naviInfo2.mainAction = naviInfo.getMainAction();
        naviInfo2.postDistanceConjunction = naviInfo.getPostDistanceConjunction();
        naviInfo2.segmentType = naviInfo.getSegmentType();
        naviInfo2.turnType = naviInfo.getTurnType();
        JoinAction joinAction = naviInfo.getJoinAction();
        naviInfo2.mtJoinAction = joinAction == null ? null : new MtJoinAction(joinAction);
        // Without a location, lat and lng keep the `NaviInfo` defaults. The same applies to
        // entrance/exit info below, which stays unset when the engine sends none.
        if (naviInfo.getLocationLatLng() != null) {
            naviInfo2.lat = naviInfo.getLocationLatLng().getLatitude();
            naviInfo2.lng = naviInfo.getLocationLatLng().getLongitude();
        }
        DirectionInfo directionInfo = naviInfo.getDirectionInfo();
        naviInfo2.directionInfo = directionInfo == null ? null : new com.meituan.sankuai.navisdk.tbt.model.DirectionInfo(directionInfo);
        EntranceAndExitInfo entranceAndExitInfo = naviInfo.getEntranceAndExitInfo();
        if (entranceAndExitInfo != null) {
            naviInfo2.entranceAndExitInfo = new com.meituan.sankuai.navisdk.tbt.model.EntranceAndExitInfo(entranceAndExitInfo.getEntranceCoordIndex(), entranceAndExitInfo.getExitCoordIndex());
        }
        WayPointInfo[] wayPointInfos = naviInfo.getWayPointInfos();
        // Way-point infos are copied position by position, so a null engine entry stays null at
        // the same index.
        if (wayPointInfos != null) {
            naviInfo2.wayPointInfos = new com.meituan.sankuai.navisdk.tbt.model.WayPointInfo[wayPointInfos.length];
            for (int i = 0; i < wayPointInfos.length; i++) {
                WayPointInfo wayPointInfo = wayPointInfos[i];
                naviInfo2.wayPointInfos[i] = wayPointInfo == null ? null : new com.meituan.sankuai.navisdk.tbt.model.WayPointInfo(wayPointInfo);
            }
        }
        return naviInfo2;
    }

    public static ApiClass.TraceInfo toApiClassTraceInfo(TraceInfo traceInfo) {
        if (traceInfo == null) {
            return null;
        }
        ApiClass.TraceInfo traceInfo2 = new ApiClass.TraceInfo(traceInfo.getTraceId());
        traceInfo2.setOccasionInfo(traceInfo.getOccasionInfo());
        return traceInfo2;
    }

    /**
     * Converts every engine route into an SDK `NaviPath`. Null entries are reported by
     * `checkPathShapePoints` and then skipped, so the result can be shorter than the input. Null
     * or empty input returns null.
     */
    public static List<NaviPath> convertPaths(com.meituan.sankuai.map.navi.naviengine.model.NaviPath[] naviPathArr) {
        if (naviPathArr == null || naviPathArr.length <= 0) {
            return null;
        }
        // A single plan result is created outside the loop and assigned to every path. Each pass
        // overwrites its basic info, driver route info and trace info, so after the loop all paths
        // see the values of the last non-null engine path.
        NaviRoutePlanResult naviRoutePlanResult = new NaviRoutePlanResult();
        ArrayList pathList = new ArrayList();
        for (int i = 0; i < naviPathArr.length; i++) {
            com.meituan.sankuai.map.navi.naviengine.model.NaviPath enginePath = naviPathArr[i];
            checkPathShapePoints(enginePath);
            if (enginePath != null) {
                NaviRoutePlanResult.BasicInfo basicInfo = new NaviRoutePlanResult.BasicInfo();
                basicInfo.setRequestId(enginePath.getRequestId());
                naviRoutePlanResult.setBasicInfo(basicInfo);
                DriverRouteInfo driverRouteInfo = new DriverRouteInfo();
                driverRouteInfo.setRouteExtendStatus(enginePath.getExtendRouteStatus());
                naviRoutePlanResult.setDriverRouteInfo(driverRouteInfo);
                naviRoutePlanResult.setTraceInfo(toApiModelTraceInfo(enginePath.getTraceInfo()));
                NaviPath naviPath = new NaviPath();
                naviPath.routePlanResult = naviRoutePlanResult;
                // Steps, links, service areas and camera infos are copied by index. These engine
                // arrays and their elements are dereferenced without null checks.
                NaviStep[] naviStepArr = new NaviStep[enginePath.getSteps().length];
                for (int j = 0; j < enginePath.getSteps().length; j++) {
                    com.meituan.sankuai.map.navi.naviengine.model.NaviStep naviStep = enginePath.getSteps()[j];
                    naviStepArr[j] = new NaviStep();
                    naviStepArr[j].currentRoadName = naviStep.getCurrentRoadName();
                    naviStepArr[j].description = naviStep.getDescription();
                    naviStepArr[j].iconType = naviStep.getIconType();
                    naviStepArr[j].linkIndex = naviStep.getLinkIndex();
                    naviStepArr[j].linkSize = naviStep.getLinkSize();
                    naviStepArr[j].nextRoadName = naviStep.getNextRoadName();
                    naviStepArr[j].pointIndex = naviStep.getPointIndex();
                    naviStepArr[j].pointSize = naviStep.getPointSize();
                    naviStepArr[j].turnType = naviStep.getTurnType();
                    naviStepArr[j].turnAction = naviStep.getTurnAction();
                }
                NaviSegment[] segments = enginePath.getSegments();
                // An absent or empty segment array is kept as null rather than an empty array.
                com.meituan.sankuai.navisdk.tbt.model.NaviSegment[] naviSegmentArr = (segments == null || segments.length <= 0) ? null : new com.meituan.sankuai.navisdk.tbt.model.NaviSegment[segments.length];
                if (naviSegmentArr != null) {
                    for (int j = 0; j < segments.length; j++) {
                        naviSegmentArr[j] = new com.meituan.sankuai.navisdk.tbt.model.NaviSegment(segments[j]);
                    }
                }
                NaviLink[] naviLinkArr = new NaviLink[enginePath.getLinks().length];
                for (int j = 0; j < enginePath.getLinks().length; j++) {
                    com.meituan.sankuai.map.navi.naviengine.model.NaviLink naviLink = enginePath.getLinks()[j];
                    naviLinkArr[j] = new NaviLink();
                    naviLinkArr[j].direction = naviLink.getDirection();
                    naviLinkArr[j].pointIndex = naviLink.getPointIndex();
                    naviLinkArr[j].pointSize = naviLink.getPointSize();
                    // The inclusive last shape-point index of the link: a link starting at point
                    // 10 with 5 points ends at 14.
                    naviLinkArr[j].lastPointIndex = (naviLink.getPointIndex() + naviLink.getPointSize()) - 1;
                    naviLinkArr[j].kinds = convertLinkKinds(naviLink.getKinds());
                    naviLinkArr[j].props = convertLinkProps(naviLink.getProps());
                    naviLinkArr[j].linkLength = naviLink.getLinkLength();
                    naviLinkArr[j].speedLimit = naviLink.getSpeedLimit();
                    naviLinkArr[j].linkNames = convertLinkNames(naviLink.getLinkNames());
                    naviLinkArr[j].trafficLight = naviLink.isTrafficLight();
                    naviLinkArr[j].linkId = naviLink.getLinkId();
                }
                ServiceAreaInfo[] serviceAreaInfoArr = new ServiceAreaInfo[enginePath.getServiceArea().length];
                for (int j = 0; j < enginePath.getServiceArea().length; j++) {
                    com.meituan.sankuai.map.navi.naviengine.model.ServiceAreaInfo serviceAreaInfo = enginePath.getServiceArea()[j];
                    serviceAreaInfoArr[j] = new ServiceAreaInfo();
                    serviceAreaInfoArr[j].type = serviceAreaInfo.getServerAreaType();
                    serviceAreaInfoArr[j].name = serviceAreaInfo.getName();
                    serviceAreaInfoArr[j].distance2Service = serviceAreaInfo.getDistanceToService();
                    serviceAreaInfoArr[j].lng = serviceAreaInfo.getNaviLatLng().getLongitude();
                    serviceAreaInfoArr[j].lat = serviceAreaInfo.getNaviLatLng().getLatitude();
                    serviceAreaInfoArr[j].pointIndex = serviceAreaInfo.getPointIndex();
                }
                ArrayList cameraInfoList = new ArrayList();
                for (int j = 0; j < enginePath.getCameraInfos().length; j++) {
                    com.meituan.sankuai.map.navi.naviengine.model.CameraInfo cameraInfo = enginePath.getCameraInfos()[j];
                    ArrayList singleCameraInfos = new ArrayList();
                    for (com.meituan.sankuai.map.navi.naviengine.model.SingleCameraInfo singleCameraInfo : cameraInfo.getCameraInfos()) {
                        // When the camera's point index lies inside the route's point array, the
                        // engine camera object itself is updated with that route point's
                        // coordinate before it is copied. Otherwise the camera's own coordinate is
                        // used.
                        if (enginePath.getPoints().length > cameraInfo.getPointIndex()) {
                            singleCameraInfo.setNaviLatLng(enginePath.getPoints()[cameraInfo.getPointIndex()]);
                        }
                        singleCameraInfos.add(new SingleCameraInfo(singleCameraInfo.getCameraType(), singleCameraInfo.getSpeedLimit(), singleCameraInfo.getNaviLatLng().getLongitude(), singleCameraInfo.getNaviLatLng().getLatitude(), singleCameraInfo.getFrontDistBlowUp(), singleCameraInfo.getFrontDistShowRed(), singleCameraInfo.getPriority(), singleCameraInfo.getIsShow()));
                    }
                    cameraInfoList.add(new CameraInfo(cameraInfo.getPointIndex(), cameraInfo.getLinkIndex(), singleCameraInfos));
                }
                NaviRouteNode startNode = toNaviRouteNode(enginePath.getStartPoint());
                NaviRouteNode endNode = toNaviRouteNode(enginePath.getEndPoint());
                NaviAoiDoor destAoiDoor = enginePath.getDestAoiDoor();
                // The destination door is wrapped with its coordinate converted into an SDK
                // `NaviPoint`. No door gives null.
                com.meituan.sankuai.navisdk.api.inside.model.NaviAoiDoor naviAoiDoor = destAoiDoor == null ? null : new com.meituan.sankuai.navisdk.api.inside.model.NaviAoiDoor(destAoiDoor.getMid(), new NaviPoint(destAoiDoor.getCoord()), destAoiDoor.getDataVersion(), destAoiDoor.getName());
                NaviLatLng[] importantPoints = enginePath.getImportantPoints();
                List<NaviPoint> importantPointList = null;
                // Important points drop null entries. A null array stays null instead of becoming
                // an empty list.
                if (importantPoints != null) {
                    importantPointList = new ArrayList<>();
                    for (NaviLatLng naviLatLng : importantPoints) {
                        if (naviLatLng != null) {
                            importantPointList.add(new NaviPoint(naviLatLng));
                        }
                    }
                }
                naviPath.crossCount = enginePath.getCrossCount();
                naviPath.destAoiDoor = naviAoiDoor;
                naviPath.importantPoints = importantPointList;
                naviPath.endGuide = convertEndGuide(enginePath.getEndGuide());
                naviPath.pathID = enginePath.getPathID();
                naviPath.priority = enginePath.getPriority();
                naviPath.startPoint = startNode;
                naviPath.endPoint = endNode;
                naviPath.links = naviLinkArr;
                naviPath.mainRoadName = enginePath.getMainRoadName();
                naviPath.odDistance = enginePath.getOdDistance();
                naviPath.pathDistance = enginePath.getPathDistance();
                // Empty arrays are set first because `fillPathPoints` returns early without
                // touching the path when there are no traffic status points. Later readers such as
                // the mock block and `convertWayPoints` then see empty arrays instead of null.
                naviPath.points = new NaviPoint[0];
                naviPath.shapePoints = new NaviPoint[0];
                fillPathPoints(naviPath, enginePath.getTrafficStatusPoints(), enginePath.getShapePointIndexes());
                naviPath.pathTime = enginePath.getPathTime();
                naviPath.serviceArea = serviceAreaInfoArr;
                naviPath.steps = naviStepArr;
                naviPath.segments = naviSegmentArr;
                naviPath.trafficLightSize = enginePath.getTrafficLightSize();
                // Must run after `fillPathPoints`, because way points look up their route
                // coordinate in `naviPath.shapePoints` by shape index.
                naviPath.wayPoints = convertWayPoints(enginePath.getWayPoint(), naviPath.shapePoints);
                naviPath.strategyLabel = enginePath.getStrategyLabel();
                naviPath.secondaryLabel = enginePath.getSecondaryLabel();
                naviPath.setCameraInfoList(cameraInfoList);
                naviPath.routeId = enginePath.getRouteId();
                naviPath.setTrafficLights(convertTrafficLights(enginePath.getTrafficLights()));
                naviPath.shapePointIndexes = enginePath.getShapePointIndexes();
                naviPath.iconMarkerInfo = toIconMarkerInfoList(enginePath.getMarkerInfos());
                naviPath.routeSource = mapRouteSource(enginePath.getRouteSource());
                naviPath.destMid = enginePath.getDestPoiId();
                naviPath.destEncryptedMid = enginePath.getDestPoiIdEncrypt();
                // `getPathShowConfig()` is dereferenced directly, so the engine path must always
                // carry a show config.
                naviPath.pathShowConfig = new NaviPathShowConfig(enginePath.getPathShowConfig().getPathDrawType());
                // Mock-data environment: replace segments and markers with generated test data
                if (Navigator.getInstance().getDebugger().isTagEnabled("ride_driver_app_env_mock_data")) {
                    // With more than 20 points, the segments are replaced by `points.length / 2`
                    // generated segments. For example, 22 points give 11 segments, where segment j
                    // is built from the values (2j, 2j, 1).
                    NaviPoint[] points = naviPath.points;
                    if (points.length > 20) {
                        naviPath.segments = new com.meituan.sankuai.navisdk.tbt.model.NaviSegment[(points.length / 2) - 0];
                        for (int j = 0; j < naviPath.segments.length; j++) {
                            naviPath.segments[j] = new com.meituan.sankuai.navisdk.tbt.model.NaviSegment((j + 0) * 2, ((j + 0) * 2) + 0, 1);
                        }
                    }
                    int[] markerTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
                    // The threshold keeps every index in range: the 18 markers read points 2, 4,
                    // …, 36, so at least 37 points are needed. Each marker's icon id is the next
                    // value of `markerTypes` and its style is its position 0 to 17.
                    if (naviPath.points.length > 37) {
                        ArrayList markerInfos = new ArrayList();
                        int markerIndex = 0;
                        for (int j = 0; j < 18; j++) {
                            int markerType = markerTypes[j];
                            NaviIconMarkerInfo naviIconMarkerInfo = new NaviIconMarkerInfo();
                            naviIconMarkerInfo.setIconResId(markerType);
                            NaviPoint naviPoint = naviPath.points[(markerIndex * 2) + 2];
                            naviIconMarkerInfo.setPosition(new LatLng(naviPoint.getLat(), naviPoint.getLng()));
                            naviIconMarkerInfo.setIconStyle(markerIndex);
                            markerInfos.add(naviIconMarkerInfo);
                            markerIndex++;
                        }
                        naviPath.iconMarkerInfo = markerInfos;
                    }
                }
                pathList.add(naviPath);
            }
        }
        return pathList;
    }

    /**
     * Engine int to SDK mode: 2 gives Walking, 3 gives Riding, and any other value, including 1 or
     * an unknown 7, gives Driving. `toEngineMode` maps back, so an unknown 7 round-trips to 1.
     */
    public static NaviRouteMode toNaviRouteMode(int i) {
        return i != 2 ? i != 3 ? NaviRouteMode.Driving : NaviRouteMode.Riding : NaviRouteMode.Walking;
    }

    /**
     * Copies link kinds by index, keeping null slots as null. The range goes into the `min`/`max`
     * fields of `Range`, unlike names and props, which use `shapeMin`/`shapeMax`.
     */
    private static NaviLinkKind[] convertLinkKinds(com.meituan.sankuai.map.navi.naviengine.model.NaviLinkKind[] naviLinkKindArr) {
        if (naviLinkKindArr == null) {
            return null;
        }
        NaviLinkKind[] naviLinkKindArr2 = new NaviLinkKind[naviLinkKindArr.length];
        for (int i = 0; i < naviLinkKindArr.length; i++) {
            com.meituan.sankuai.map.navi.naviengine.model.NaviLinkKind naviLinkKind = naviLinkKindArr[i];
            if (naviLinkKind != null) {
                NaviLinkKind naviLinkKind2 = new NaviLinkKind();
                naviLinkKind2.kind = naviLinkKind.getKind();
                if (naviLinkKind.getRange() != null) {
                    Range range = new Range();
                    range.max = naviLinkKind.getRange().getMax();
                    range.min = naviLinkKind.getRange().getMin();
                    naviLinkKind2.range = range;
                }
                naviLinkKindArr2[i] = naviLinkKind2;
            }
        }
        return naviLinkKindArr2;
    }

    /**
     * The string hash codes act as a quick pre-check, and each branch confirms with `equals`, so
     * hash collisions cannot select the wrong mode. Exact-case "Riding" and "Walking" get their
     * modes; everything else, including "Driving", an unknown string or a different case, falls
     * back to Driving. A null argument throws from `hashCode`.
     */
    public static NaviRouteMode parseRouteMode(String str) {
        int index;
        int hashCode = str.hashCode();
        if (hashCode == -1847323691) {
            index = str.equals("Riding") ? 0 : -1;
        } else if (hashCode == -1511498407) {
            index = str.equals("Walking") ? 1 : -1;
        } else if (hashCode == -709946457 && str.equals("Driving")) {
            index = 2;
        } else {
            index = -1;
        }
        if (index == 0) {
            return NaviRouteMode.Riding;
        }
        return index != 1 ? NaviRouteMode.Driving : NaviRouteMode.Walking;
    }

    /**
     * Copies link names by index, keeping null slots. The engine range is stored in
     * `shapeMin`/`shapeMax` of the SDK `Range`.
     */
    private static NaviLinkName[] convertLinkNames(com.meituan.sankuai.map.navi.naviengine.model.NaviLinkName[] naviLinkNameArr) {
        if (naviLinkNameArr == null) {
            return null;
        }
        NaviLinkName[] naviLinkNameArr2 = new NaviLinkName[naviLinkNameArr.length];
        for (int i = 0; i < naviLinkNameArr.length; i++) {
            com.meituan.sankuai.map.navi.naviengine.model.NaviLinkName naviLinkName = naviLinkNameArr[i];
            if (naviLinkName != null) {
                NaviLinkName naviLinkName2 = new NaviLinkName();
                naviLinkName2.name = naviLinkName.getName();
                if (naviLinkName.getRange() != null) {
                    Range range = new Range();
                    range.shapeMax = naviLinkName.getRange().getMax();
                    range.shapeMin = naviLinkName.getRange().getMin();
                    naviLinkName2.range = range;
                }
                naviLinkNameArr2[i] = naviLinkName2;
            }
        }
        return naviLinkNameArr2;
    }

    /**
     * Wraps the direction info in the SDK type when present. Each other value is passed straight
     * from the getter to the setter on the same line, with no conversion.
     */
    public static NaviVectorCrossGuideInfo toVectorCrossGuideInfo(CrossGuideInfo crossGuideInfo) {
        com.meituan.sankuai.navisdk.tbt.model.DirectionInfo directionInfo = null;
        if (crossGuideInfo == null) {
            return null;
        }
        NaviVectorCrossGuideInfo naviVectorCrossGuideInfo = new NaviVectorCrossGuideInfo();
        DirectionInfo directionInfo2 = crossGuideInfo.getDirectionInfo();
        if (directionInfo2 != null) {
            directionInfo = new com.meituan.sankuai.navisdk.tbt.model.DirectionInfo(directionInfo2);
        }
        naviVectorCrossGuideInfo.setDirectionInfo(directionInfo);
        naviVectorCrossGuideInfo.setCrossType(crossGuideInfo.getDistance2Turn());
        naviVectorCrossGuideInfo.setTurnType(crossGuideInfo.getIconType());
        naviVectorCrossGuideInfo.setNextRoadName(crossGuideInfo.getNextRoadAction());
        naviVectorCrossGuideInfo.setExitName(crossGuideInfo.getNextRoadName());
        naviVectorCrossGuideInfo.setDistance(crossGuideInfo.getProgressRate());
        naviVectorCrossGuideInfo.setIconUrl(crossGuideInfo.getMainAction());
        naviVectorCrossGuideInfo.setLaneCount(crossGuideInfo.getSegmentType());
        naviVectorCrossGuideInfo.setRoadName(crossGuideInfo.getPostDistanceConjunction());
        return naviVectorCrossGuideInfo;
    }

    /**
     * Same per-index copy as `convertLinkNames`, for link properties. The range also lands in
     * `shapeMin`/`shapeMax`.
     */
    private static NaviLinkProp[] convertLinkProps(com.meituan.sankuai.map.navi.naviengine.model.NaviLinkProp[] naviLinkPropArr) {
        if (naviLinkPropArr == null) {
            return null;
        }
        NaviLinkProp[] naviLinkPropArr2 = new NaviLinkProp[naviLinkPropArr.length];
        for (int i = 0; i < naviLinkPropArr.length; i++) {
            com.meituan.sankuai.map.navi.naviengine.model.NaviLinkProp naviLinkProp = naviLinkPropArr[i];
            if (naviLinkProp != null) {
                NaviLinkProp naviLinkProp2 = new NaviLinkProp();
                naviLinkProp2.props = naviLinkProp.getProps();
                if (naviLinkProp.getRange() != null) {
                    Range range = new Range();
                    range.shapeMax = naviLinkProp.getRange().getMax();
                    range.shapeMin = naviLinkProp.getRange().getMin();
                    naviLinkProp2.range = range;
                }
                naviLinkPropArr2[i] = naviLinkProp2;
            }
        }
        return naviLinkPropArr2;
    }

    /**
     * The engine marker type is used directly as the icon resource id. A marker without a
     * coordinate keeps no position. The icon style is assigned later by `toIconMarkerInfoList`.
     */
    public static NaviIconMarkerInfo toIconMarkerInfo(NaviMarkerInfo naviMarkerInfo) {
        if (naviMarkerInfo == null) {
            return null;
        }
        NaviIconMarkerInfo naviIconMarkerInfo = new NaviIconMarkerInfo();
        naviIconMarkerInfo.setIconResId(naviMarkerInfo.getMarkerType());
        NaviLatLng coordPoint = naviMarkerInfo.getCoordPoint();
        if (coordPoint != null) {
            naviIconMarkerInfo.setPosition(new LatLng(coordPoint.getLatitude(), coordPoint.getLongitude()));
        }
        return naviIconMarkerInfo;
    }

    /**
     * `naviCameraInfo` must be non-null because its limit speed is read before `filterCameraInfos`
     * checks for null. A null path yields an entity with a null camera list.
     */
    public static NaviCameraInfoEntity toCameraInfoEntity(NaviCameraInfo naviCameraInfo, NaviPath naviPath) {
        NaviCameraInfoEntity naviCameraInfoEntity = new NaviCameraInfoEntity();
        naviCameraInfoEntity.setCameraLimitSpeed(naviCameraInfo.getCameraLimitSpeed());
        naviCameraInfoEntity.setCameraInfoList(filterCameraInfos(naviCameraInfo, naviPath));
        return naviCameraInfoEntity;
    }

    private static NaviEndGuide convertEndGuide(EndGuide endGuide) {
        if (endGuide == null) {
            return null;
        }
        NaviEndGuide naviEndGuide = new NaviEndGuide();
        naviEndGuide.setEndArriveInfo(endGuide.getEndGuide());
        naviEndGuide.setEndFloorInfo(endGuide.getEndFloor());
        naviEndGuide.setEndTitleText(endGuide.getEndTitleText());
        return naviEndGuide;
    }

    /**
     * Passes through codes 0 to 14, 32, 64, 65, 68, 69, 72, 73, 76, 128, 256 and 1024 unchanged.
     * Codes 16, 17, 18, 20 and 24 become 2048 only when the flag equals 2, and 21 always becomes
     * 2048. Any other code, such as 15, 19 or 22, returns -1, which `convertLaneInfo` treats as a
     * reason to drop the whole lane info.
     */
    public static int convertRoadActionCode(int i, Integer num) {
        if (i == 1024) {
            return 1024;
        }
        switch (i) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            case 14:
                return 14;
            default:
                switch (i) {
                    case 16:
                        return isMeetFlagSet(num) ? 2048 : 16;
                    case 17:
                        return isMeetFlagSet(num) ? 2048 : 17;
                    case 18:
                        return isMeetFlagSet(num) ? 2048 : 18;
                    default:
                        switch (i) {
                            case 20:
                                return isMeetFlagSet(num) ? 2048 : 20;
                            case 21:
                                return 2048;
                            default:
                                if (i == 256) {
                                    return 256;
                                }
                                if (i == 32) {
                                    return 32;
                                }
                                if (i == 64) {
                                    return 64;
                                }
                                switch (i) {
                                    case 65:
                                        return 65;
                                    case 68:
                                        return 68;
                                    case 69:
                                        return 69;
                                    case 72:
                                        return 72;
                                    case 73:
                                        return 73;
                                    default:
                                        switch (i) {
                                            case 24:
                                                return isMeetFlagSet(num) ? 2048 : 24;
                                            default:
                                                if (i == 76) {
                                                    return 76;
                                                }
                                                if (i == 128) {
                                                    return 128;
                                                }
                                                return -1;
                                        }
                                }
                        }
                }
        }
    }

    /**
     * Null markers are dropped first. Each kept marker's icon style is then set to its position in
     * the filtered list, so input [a, null, b] gives a style 0 and b style 1.
     */
    public static List<NaviIconMarkerInfo> toIconMarkerInfoList(NaviMarkerInfo[] naviMarkerInfoArr) {
        if (naviMarkerInfoArr == null) {
            return null;
        }
        List<NaviIconMarkerInfo> arrayList = new ArrayList<>();
        for (int i = 0; i < naviMarkerInfoArr.length; i++) {
            NaviIconMarkerInfo iconMarkerInfo = toIconMarkerInfo(naviMarkerInfoArr[i]);
            if (iconMarkerInfo != null) {
                arrayList.add(iconMarkerInfo);
            }
        }
        for (int i = 0; i < arrayList.size(); i++) {
            NaviIconMarkerInfo naviIconMarkerInfo = arrayList.get(i);
            if (naviIconMarkerInfo != null) {
                naviIconMarkerInfo.setIconStyle(i);
            }
        }
        return arrayList;
    }

    /**
     * Converts each action without a meet flag, so codes 16 to 24 stay as they are (21 still
     * becomes 2048). Unknown codes appear as -1 in the output at the same index. The two counters
     * always move together, so `result[k]` always comes from `actions[k]`.
     */
    public static int[] convertRoadActionCodes(int[] actions) {
        if (actions == null || actions.length == 0) {
            return null;
        }
        int[] result = new int[actions.length];
        int length = actions.length;
        int i = 0;
        int j = 0;
        while (i < length) {
            result[j] = convertRoadActionWithoutMeet(actions[i]);
            i++;
            j++;
        }
        return result;
    }

    /**
     * Inverse of `toModelNaviPoint` for route endpoints and way points: it copies ids, heading,
     * timing, accuracy, origin type, location-type info, altitude and device bearing. The position
     * fingerprint is not read back. A point without a location gives null.
     */
    private static NaviRouteNode toNaviRouteNode(com.meituan.sankuai.map.navi.naviengine.model.NaviPoint naviPoint) {
        if (naviPoint == null || naviPoint.getLocPoint() == null) {
            return null;
        }
        NaviRouteNode naviRouteNode = new NaviRouteNode(naviPoint.getLocPoint().getLatitude(), naviPoint.getLocPoint().getLongitude(), naviPoint.getPointName());
        naviRouteNode.setPointId(naviPoint.getPoiId());
        naviRouteNode.setEncryptedPointId(naviPoint.getPoiIdEncrypt());
        naviRouteNode.setDirection(naviPoint.getStartAngle());
        naviRouteNode.setTime(naviPoint.getTime());
        naviRouteNode.setSpeed(naviPoint.getSpeed());
        naviRouteNode.setAccuracy(naviPoint.getAccuracy());
        naviRouteNode.setFrom(naviPoint.getFromType());
        naviRouteNode.setLocTypeInfo(toNaviLocTypeInfo(naviPoint.getLocTypeInfo()));
        naviRouteNode.setAltitude(naviPoint.getAltitude());
        naviRouteNode.setDeviceBearing(naviPoint.getDeviceBearing());
        return naviRouteNode;
    }

    /**
     * Empty shape indexes are only reported and conversion continues. Empty traffic status points
     * are reported and the method returns without touching the path.
     */
    public static void fillPathPoints(@NonNull NaviPath naviPath, TrafficStatusPoint[] trafficStatusPoints, int[] shapePointIndexes) {
        if (ListUtils.isIntArrayEmpty(shapePointIndexes)) {
            Statistic.ofString("shapePointIndexes", "is empty").monitor(ConvertUtils.class, "convertTbtTrafficStatusPointAToNaviPoint", "shapePointIndexes");
        }
        if (ListUtils.isArrayEmpty(trafficStatusPoints)) {
            Statistic.ofString("trafficStatusPoints", "is empty").monitor(ConvertUtils.class, "convertTbtTrafficStatusPointAToNaviPoint", "trafficStatusPoints");
            return;
        }
        // `points` is indexed by position in the status array, while `shapePoints` is sized by the
        // shape-index count and filled at each point's own coord index. A coord index outside that
        // size is handed to `ListUtils.setArrayElement` as is.
        NaviPoint[] points = new NaviPoint[ListUtils.arrayLength(trafficStatusPoints)];
        NaviPoint[] shapePoints = new NaviPoint[ListUtils.intArrayLength(shapePointIndexes)];
        int nullIndex = -1;
        int nullPointIndex = -1;
        for (int i = 0; i < ListUtils.arrayLength(trafficStatusPoints); i++) {
            TrafficStatusPoint trafficStatusPoint = ListUtils.getArrayElement(trafficStatusPoints, i);
            // Null entries leave their slots null. Only the last index of each kind of null is
            // remembered, and it is reported once after the loop.
            if (trafficStatusPoint == null) {
                nullIndex = i;
            } else if (trafficStatusPoint.getPoint() == null) {
                nullPointIndex = i;
            } else {
                NaviPoint naviPoint = new NaviPoint(trafficStatusPoint.getPoint());
                // Type 2 marks the point as a traffic point and keeps it out of the shape array.
                // Every other type, including 0, which is also reported, is placed into
                // `shapePoints`.
                boolean isShapePointType = isShapePointType(trafficStatusPoint.getNaviPointType());
                naviPoint.setIsTrafficPoint(isShapePointType);
                naviPoint.setRoadConditionType(toRoadConditionType(trafficStatusPoint.getStatus()));
                if (!isShapePointType) {
                    ListUtils.setArrayElement(shapePoints, trafficStatusPoint.getCoordIndex(), naviPoint);
                }
                ListUtils.setArrayElement(points, i, naviPoint);
            }
        }
        naviPath.points = points;
        naviPath.shapePoints = shapePoints;
        if (nullIndex != -1 || nullPointIndex != -1) {
            Statistic.ofInt("nullIndex", nullIndex).putInt("nullPointIndex", nullPointIndex).monitor(ConvertUtils.class, "convertTbtTrafficStatusPointAToNaviPoint", "shapePointIndexes");
        }
    }

    /**
     * Requires a lat/lng: a location without one converts to null rather than to a point at
     * default coordinates. The route-match flag is copied only in this direction, since
     * `toLocationInfo` does not set it.
     */
    public static NaviLocation toNaviLocation(LocationInfo locationInfo) {
        if (locationInfo == null || locationInfo.getNaviLatLng() == null) {
            return null;
        }
        NaviLocation naviLocation = new NaviLocation(locationInfo.getNaviLatLng().getLatitude(), locationInfo.getNaviLatLng().getLongitude());
        naviLocation.speed = locationInfo.getSpeed();
        naviLocation.accuracy = locationInfo.getAccuracy();
        naviLocation.bearing = locationInfo.getBearing();
        naviLocation.deviceBearing = locationInfo.getDeviceBearing();
        naviLocation.signDirectType = locationInfo.getSignDirectType();
        naviLocation.altitude = locationInfo.getAltitude();
        naviLocation.time = locationInfo.getTime();
        naviLocation.locTypeInfo = toNaviLocTypeInfo(locationInfo.getLocTypeInfo());
        naviLocation.gpsQuality = locationInfo.getGpsQuality();
        naviLocation.isMatchRoute = locationInfo.isMatchRoute();
        return naviLocation;
    }

    /**
     * Way points lacking a point or location are skipped. The route coordinate comes from the
     * shape-point array at the way point's shape index and is left unset when that slot is empty
     * or absent.
     */
    private static List<com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint> convertWayPoints(NaviWayPoint[] naviWayPointArr, NaviPoint[] naviPointArr) {
        if (naviWayPointArr == null) {
            return null;
        }
        List<com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint> arrayList = new ArrayList<>();
        for (int i = 0; i < naviWayPointArr.length; i++) {
            NaviWayPoint naviWayPoint = naviWayPointArr[i];
            if (!(naviWayPoint == null || naviWayPoint.getNaviPoint() == null || naviWayPoint.getNaviPoint().getLocPoint() == null)) {
                com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint naviWayPoint2 = new com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint();
                NaviPoint routePoint = ListUtils.getArrayElement(naviPointArr, naviWayPoint.getPointIndex());
                if (routePoint != null) {
                    naviWayPoint2.setRouteWayPoint(routePoint.getLatLng());
                }
                naviWayPoint2.setWayPointRouteShapeIndex(naviWayPoint.getPointIndex());
                naviWayPoint2.setWayPointIndex(naviWayPoint.getWayPointIndex());
                naviWayPoint2.setTimeToWayPoint(naviWayPoint.getTimeToWayPoint());
                naviWayPoint2.setDistanceToWayPoint(naviWayPoint.getDistanceToWayPoint());
                naviWayPoint2.setNaviPoiWayPoint(toNaviRouteNode(naviWayPoint.getNaviPoint()));
                arrayList.add(naviWayPoint2);
            }
        }
        return arrayList;
    }

    /**
     * Copies guidance into a speech item: text, level, interrupt flag from `isBreakOther`, ring
     * type, id, maximum delay, feature type and guidance type.
     */
    @Nullable
    public static NaviTts toNaviTts(GuidanceInfo guidanceInfo) {
        if (guidanceInfo == null) {
            return null;
        }
        NaviTts naviTts = new NaviTts();
        naviTts.text = guidanceInfo.getGuidanceText();
        naviTts.level = guidanceInfo.getGuidanceLevel();
        naviTts.interrupt = guidanceInfo.isBreakOther();
        naviTts.ringType = guidanceInfo.getRingType();
        naviTts.id = guidanceInfo.getGuidanceId();
        naviTts.maxDelayTime = guidanceInfo.getMaxDelayTime();
        naviTts.featureType = guidanceInfo.getFeatureType();
        naviTts.guidanceType = guidanceInfo.getGuidanceType();
        return naviTts;
    }

    private static NaviTrafficLight convertTrafficLight(com.meituan.sankuai.map.navi.naviengine.model.NaviTrafficLight naviTrafficLight) {
        if (naviTrafficLight == null) {
            return null;
        }
        NaviTrafficLight naviTrafficLight2 = new NaviTrafficLight();
        naviTrafficLight2.setCoordIndex(naviTrafficLight.getCoordIndex());
        return naviTrafficLight2;
    }

    /**
     * Keeps array length and positions: a null engine light becomes a null slot, and only the
     * coord index of each light is carried over.
     */
    private static NaviTrafficLight[] convertTrafficLights(com.meituan.sankuai.map.navi.naviengine.model.NaviTrafficLight[] naviTrafficLightArr) {
        if (naviTrafficLightArr == null) {
            return null;
        }
        NaviTrafficLight[] naviTrafficLightArr2 = new NaviTrafficLight[ListUtils.arrayLength(naviTrafficLightArr)];
        for (int i = 0; i < ListUtils.arrayLength(naviTrafficLightArr); i++) {
            ListUtils.setArrayElement(naviTrafficLightArr2, i, convertTrafficLight(ListUtils.getArrayElement(naviTrafficLightArr, i)));
        }
        return naviTrafficLightArr2;
    }

    public static com.meituan.sankuai.navisdk.api.inside.model.TraceInfo toApiModelTraceInfo(TraceInfo traceInfo) {
        if (traceInfo == null) {
            return null;
        }
        com.meituan.sankuai.navisdk.api.inside.model.TraceInfo traceInfo2 = new com.meituan.sankuai.navisdk.api.inside.model.TraceInfo(traceInfo.getTraceId());
        traceInfo2.setOccasionInfo(traceInfo.getOccasionInfo());
        return traceInfo2;
    }

    /**
     * Deep clones are needed because `filterCameraInfos` removes entries from each camera's
     * `cameraInfos`. Working on copies keeps the path's own camera list intact for later calls.
     * Null elements are dropped.
     */
    private static List<CameraInfo> deepCopyCameraInfos(List<CameraInfo> list) {
        if (list == null) {
            return null;
        }
        List<CameraInfo> arrayList = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(list); i++) {
            CameraInfo listElement = ListUtils.getListElement(list, i);
            if (listElement != null) {
                arrayList.add(listElement.deepClone());
            }
        }
        return arrayList;
    }

    public static com.meituan.sankuai.navisdk.api.inside.model.TraceInfo fromApiClassTraceInfo(ApiClass.TraceInfo traceInfo) {
        if (traceInfo == null) {
            return null;
        }
        com.meituan.sankuai.navisdk.api.inside.model.TraceInfo traceInfo2 = new com.meituan.sankuai.navisdk.api.inside.model.TraceInfo(traceInfo.traceId);
        traceInfo2.setOccasionInfo(traceInfo.getOccasionInfo());
        return traceInfo2;
    }

    /**
     * Distances are measured from the camera the vehicle is approaching, which is looked up by
     * index in the path's own list. Each remaining camera's distance is the distance to the
     * approaching camera plus the path distance between the two point indexes; for example, 120 m
     * plus 300 m gives 420. If no camera is found at that index, distances stay unchanged.
     */
    private static void updateCameraDistances(@NonNull List<CameraInfo> list, @NonNull NaviCameraInfo naviCameraInfo, @NonNull NaviPath naviPath) {
        int cameraIndex = naviCameraInfo.getCameraIndex();
        CameraInfo listElement = ListUtils.getListElement(naviPath.getCameraInfoList(), cameraIndex);
        if (listElement == null) {
            return;
        }
        int distToCamera = naviCameraInfo.getDistToCamera();
        int startPointIndex = listElement.pointIndex;
        for (int i = 0; i < ListUtils.listSize(list); i++) {
            CameraInfo listElement2 = ListUtils.getListElement(list, i);
            if (listElement2 != null) {
                listElement2.cameraDistance = distToCamera + naviPath.getPathDistanceBetweenIndex(startPointIndex, listElement2.pointIndex);
            }
        }
    }

    /**
     * Flattens the traffic entries of every non-null link into one list in link order, maps each
     * status through `toRoadConditionType`, and then fills the accumulated distance to the end
     * from back to front.
     */
    public static TrafficInfo[] convertTrafficInfos(LinkTrafficInfo[] linkTrafficInfoArr) {
        if (linkTrafficInfoArr == null || linkTrafficInfoArr.length == 0) {
            return null;
        }
        List arrayList = new ArrayList();
        for (LinkTrafficInfo linkTrafficInfo : linkTrafficInfoArr) {
            if (linkTrafficInfo != null) {
                for (com.meituan.sankuai.map.navi.naviengine.model.TrafficInfo trafficInfo : linkTrafficInfo.getTrafficInfos()) {
                    arrayList.add(new TrafficInfo(trafficInfo.getDistance(), trafficInfo.getPassTime(), toRoadConditionType(trafficInfo.getStatus())));
                }
            }
        }
        return (TrafficInfo[]) fillTrafficDistances(arrayList).toArray(new TrafficInfo[0]);
    }

    /**
     * Walks the copied cameras from the end so that removals never shift indexes not yet visited.
     * This keeps `size` equal to the camera's original index for the exclude-map lookup.
     */
    private static List<CameraInfo> filterCameraInfos(NaviCameraInfo naviCameraInfo, NaviPath naviPath) {
        if (naviCameraInfo == null || naviPath == null) {
            return null;
        }
        List<CameraInfo> deepCopyCameraInfos = deepCopyCameraInfos(naviPath.getCameraInfoList());
        if (deepCopyCameraInfos == null) {
            return null;
        }
        HashMap<Integer, Integer[]> excludeCameraIndex = naviCameraInfo.getExcludeCameraIndex();
        for (int size = deepCopyCameraInfos.size() - 1; size >= 0; size--) {
            // Cameras before the approaching one are dropped; index -1 drops them all. With five
            // cameras and index 2, cameras 2 to 4 remain.
            if (size < naviCameraInfo.getCameraIndex() || naviCameraInfo.getCameraIndex() == -1) {
                ListUtils.removeAt(deepCopyCameraInfos, size);
            } else {
                Integer[] excludedIndexes = excludeCameraIndex == null ? null : excludeCameraIndex.get(Integer.valueOf(size));
                if (!ListUtils.isArrayEmpty(excludedIndexes)) {
                    CameraInfo listElement = ListUtils.getListElement(deepCopyCameraInfos, size);
                    if (!(listElement == null || listElement.cameraInfos == null)) {
                        // Sub-cameras listed in the exclude map for this camera are removed, again
                        // from the end, and a camera left with no sub-cameras is removed entirely.
                        for (int listSize = ListUtils.listSize(listElement.cameraInfos) - 1; listSize >= 0; listSize--) {
                            if (ListUtils.arrayContains(excludedIndexes, listSize)) {
                                ListUtils.removeAt(listElement.cameraInfos, listSize);
                            }
                        }
                        if (ListUtils.isListEmpty(listElement.cameraInfos)) {
                            ListUtils.removeAt(deepCopyCameraInfos, size);
                        }
                    }
                }
            }
        }
        updateCameraDistances(deepCopyCameraInfos, naviCameraInfo, naviPath);
        return deepCopyCameraInfos;
    }

    /**
     * 1 gives ENTRANCE, 2 gives EXIT, 6 gives DIRECTION, and any other value gives UNKNOWN.
     */
    public static DirectionType toDirectionType(int i) {
        return i != 1 ? i != 2 ? i != 6 ? DirectionType.UNKNOWN : DirectionType.DIRECTION : DirectionType.EXIT : DirectionType.ENTRANCE;
    }

    /**
     * 0 gives BLUE, 1 GREEN, 2 YELLOW, 3 RED and 4 PURPLE. Any other status also falls back to
     * BLUE.
     */
    public static NaviRoadConditionType toRoadConditionType(int i) {
        return i != 0 ? i != 1 ? i != 2 ? i != 3 ? i != 4 ? NaviRoadConditionType.BLUE : NaviRoadConditionType.PURPLE : NaviRoadConditionType.RED : NaviRoadConditionType.YELLOW : NaviRoadConditionType.GREEN : NaviRoadConditionType.BLUE;
    }

    /**
     * Returns true only for type 2. Type 0 is additionally reported to monitoring but still counts
     * as false.
     */
    private static boolean isShapePointType(int i) {
        if (i == 0) {
            Statistic.ofString("pointStatus", "NONE").monitor(ConvertUtils.class, "isShapePoint", "invalid_check");
        }
        return i == 2;
    }

    /**
     * The style mappers below share one pattern: inputs 1 to n become base plus input, and
     * anything else becomes the base. Here 2 gives 202 and 9 gives 200.
     */
    public static int mapLightColor(int i) {
        return i != 1 ? i != 2 ? i != 3 ? 200 : 203 : 202 : 201;
    }

    public static NaviLatLng toNaviLatLng(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new NaviLatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * 1 gives 101, 2 gives 102, and anything else gives 100.
     */
    public static int mapIconStyle(int i) {
        return i != 1 ? i != 2 ? 100 : 102 : 101;
    }

    public static LatLng toLatLng(NaviLatLng naviLatLng) {
        if (naviLatLng == null) {
            return null;
        }
        return new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
    }

    /**
     * 1 gives 701, 2 gives 702, and anything else gives 700.
     */
    public static int mapLightType(int i) {
        return i != 1 ? i != 2 ? 700 : 702 : 701;
    }

    public static NaviPoint toNaviPoint(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new NaviPoint(latLng.latitude, latLng.longitude);
    }

    /**
     * 1 to 4 give 301 to 304, and anything else gives 300.
     */
    public static int mapTextStyle(int i) {
        return i != 1 ? i != 2 ? i != 3 ? i != 4 ? 300 : 304 : 303 : 302 : 301;
    }

    public static NaviPoint toNaviPointFromLatLng(NaviLatLng naviLatLng) {
        if (naviLatLng == null) {
            return null;
        }
        return new NaviPoint(naviLatLng);
    }

    /**
     * 2 gives 1, 3 gives 2, and anything else, including 1, gives 0.
     */
    public static int mapSignCode(int i) {
        return i != 2 ? i != 3 ? 0 : 2 : 1;
    }

    /**
     * 1 gives 2, 2 gives 3, and anything else gives 1.
     */
    public static int mapRouteSource(int i) {
        return i != 1 ? i != 2 ? 1 : 3 : 2;
    }

    /**
     * Every branch returns its input, so the result always equals `i`; for example, 7 stays 7.
     */
    public static int mapGpsQuality(int i) {
        if (i == 0) {
            return 0;
        }
        if (i == 1) {
            return 1;
        }
        if (i != 2) {
            return i != 3 ? i : 3;
        }
        return 2;
    }

    public static LocTypeInfo toLocTypeInfo(NaviLocTypeInfo naviLocTypeInfo) {
        if (naviLocTypeInfo == null) {
            return null;
        }
        // Copies location type, mock flag, dead-reckoning flag and mock type, in that constructor
        // order; `toNaviLocTypeInfo` is the exact inverse.
        return new LocTypeInfo(naviLocTypeInfo.getLocType(), naviLocTypeInfo.getIsMock(), naviLocTypeInfo.getIsDr(), naviLocTypeInfo.getMockType());
    }

    /**
     * A null flag counts as not set, which is how `convertRoadActionWithoutMeet` disables the 2048
     * substitution.
     */
    private static boolean isMeetFlagSet(Integer num) {
        return num != null && num.intValue() == 2;
    }

    /**
     * Riding gives 3, Walking gives 2, and Driving or any other mode gives 1. A null mode throws
     * when the switch reads it.
     */
    public static int toEngineMode(NaviRouteMode naviRouteMode) {
        switch (naviRouteMode) {
            case Riding:
                return 3;
            case Walking:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * No null guard; a null API coordinate throws.
     */
    private static NaviLatLng toNaviLatLngFromApi(ApiClass.LatLng latLng) {
        return new NaviLatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * 1 gives 0, 2 gives 1, and anything else gives -1.
     */
    public static int mapBoolFlagCode(int i) {
        return i != 1 ? i != 2 ? -1 : 1 : 0;
    }

    public static int convertRoadActionWithoutMeet(int i) {
        return convertRoadActionCode(i, null);
    }

    public static NaviLocTypeInfo toNaviLocTypeInfo(LocTypeInfo locTypeInfo) {
        if (locTypeInfo == null) {
            return null;
        }
        return new NaviLocTypeInfo(locTypeInfo.getLocType(), locTypeInfo.getIsMock(), locTypeInfo.getIsDr(), locTypeInfo.getMockType());
    }

    /**
     * Every branch, including the default, yields the input plus 10000: 1 gives 10001, 111 gives
     * 10111 and 42 gives 10042.
     */
    public static int mapErrorCode(int i) {
        if (i != 1) {
            if (i != 111) {
                switch (i) {
                    case 3:
                        return 10003;
                    case 4:
                        return 10004;
                    case 5:
                        return 10005;
                    case 6:
                        return 10006;
                    case 7:
                        return 10007;
                    case 8:
                        return 10008;
                    default:
                        switch (i) {
                            case 100:
                                return 10100;
                            case 101:
                                return 10101;
                            case 102:
                                return 10102;
                            case 103:
                                return 10103;
                            case 104:
                                return 10104;
                            case 105:
                                return 10105;
                            case 106:
                                return 10106;
                            default:
                                switch (i) {
                                    case 200:
                                        return 10200;
                                    case 201:
                                        return 10201;
                                    case 202:
                                        return 10202;
                                    case 203:
                                        return 10203;
                                    case 204:
                                        return 10204;
                                    case 205:
                                        return 10205;
                                    case 206:
                                        return 10206;
                                    default:
                                        return i + 10000;
                                }
                        }
                }
            }
            return 10111;
        }
        return 10001;
    }

    /**
     * 1 and 2 pass through, and every other meet time gives 0. Only 2 later switches on the 2048
     * substitution in `convertRoadActionCode`.
     */
    public static int mapLaneFlag(int i) {
        if (i == 1) {
            return 1;
        }
        return i != 2 ? 0 : 2;
    }

    /**
     * 1 to 4 and 99 pass through, and any other strategy gives -1.
     */
    public static int mapStrategyCode(int i) {
        if (i == 1) {
            return 1;
        }
        if (i == 2) {
            return 2;
        }
        if (i == 3) {
            return 3;
        }
        if (i != 4) {
            return i != 99 ? -1 : 99;
        }
        return 4;
    }

    /**
     * Every branch returns its input, so any turn code comes back unchanged.
     */
    public static int normalizeTurnCode(int i) {
        if (i == 31) {
            return 31;
        }
        switch (i) {
            case -1:
                return -1;
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                switch (i) {
                    case 20:
                        return 20;
                    case 21:
                        return 21;
                    case 22:
                        return 22;
                    default:
                        return i;
                }
        }
    }

    /**
     * 1 gives 401, 2 gives 402, 3 gives 403, and anything else gives 400.
     */
    public static int mapAnimateStyle(int i) {
        if (i != 1) {
            return i != 2 ? i != 3 ? 400 : 403 : 402;
        }
        return 401;
    }

    /**
     * 1 to 4 give 501 to 504, and anything else gives 500.
     */
    public static int mapArrowDirection(int i) {
        return i != 1 ? i != 2 ? i != 3 ? i != 4 ? 500 : 504 : 503 : 502 : 501;
    }
}
