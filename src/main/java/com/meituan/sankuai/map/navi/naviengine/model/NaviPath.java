/*
 * Holds one navigation route as a bundle of values: identifiers, a bounding rectangle, start and
 * end points, totals such as time, distance and toll, and arrays of steps, links, points, traffic
 * lights, segments and other route details. Values come in either all at once through the full
 * constructor or, inside this package, by direct writes to the package-private fields, since the
 * class declares no setters. Every getter returns its field as stored, without copying or
 * computing anything. Arrays handed out are therefore the same objects the path holds, and changes
 * made through them show in later reads.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviPath {

    /**
     * Each field is package-private with no setter, so code outside this package can set it only
     * through the constructor.
     */
    long pathID;
    int priority;
    int code;
    String dataVersion;
    NaviRect pathRect;
    NaviTip[] tips;
    NaviLimitTip[] naviLimitTips;
    int toll;
    int tollDistance;
    String[] strategyLabel;
    String[] secondaryLabel;
    int extendRouteStatus;
    String destPoiId;
    String destPoiIdEncrypt;
    NaviPathShowConfig pathShowConfig;
    NaviPoint startPoint;
    NaviPoint endPoint;
    int pathTime;
    int pathDistance;
    int odDistance;
    /**
     * A count stored on its own: nothing here derives it from trafficLights or checks that the two
     * agree.
     */
    int trafficLightSize;
    NaviTrafficLight[] trafficLights;
    NaviWayPoint[] wayPoint;
    String[] mainRoadName;
    NaviLatLng[] points;
    NaviStep[] steps;
    NaviLink[] links;
    ServiceAreaInfo[] serviceArea;
    NaviDistrict[] naviDistricts;
    CameraInfo[] cameraInfos;
    String routeId;
    String requestId;
    TraceInfo traceInfo;
    int crossCount;
    NaviLatLng[] importantPoints;
    NaviAoiDoor destAoiDoor;
    EndGuide endGuide;
    TrafficStatusPoint[] trafficStatusPoints;
    int[] shapePointIndexes;
    NaviMarkerInfo[] markerInfos;
    NaviSegment[] segments;
    boolean hasTrafficStatus;
    int routeSource;

    /**
     * Leaves every field at its Java default of null, zero or false, so getters on such an object
     * return null arrays rather than empty ones.
     */
    public NaviPath(){

    }

    /**
     * Copies each argument into the field of the same name, in the order the fields are declared.
     * Many neighbouring parameters share a type, such as toll and tollDistance, or pathTime,
     * pathDistance and odDistance, so swapping two arguments still compiles and silently stores
     * wrong values. Arrays and objects are kept by reference, and no argument is checked for null
     * or range.
     */
    public NaviPath(long pathID, int priority, int code, String dataVersion, NaviRect pathRect, NaviTip[] tips, NaviLimitTip[] naviLimitTips, int toll, int tollDistance, String[] strategyLabel, String[] secondaryLabel, int extendRouteStatus, String destPoiId, String destPoiIdEncrypt, NaviPathShowConfig pathShowConfig, NaviPoint startPoint, NaviPoint endPoint, int pathTime, int pathDistance, int odDistance, int trafficLightSize, NaviTrafficLight[] trafficLights, NaviWayPoint[] wayPoint, String[] mainRoadName, NaviLatLng[] points, NaviStep[] steps, NaviLink[] links, ServiceAreaInfo[] serviceArea, NaviDistrict[] naviDistricts, CameraInfo[] cameraInfos, String routeId, String requestId, TraceInfo traceInfo, int crossCount, NaviLatLng[] importantPoints, NaviAoiDoor destAoiDoor, EndGuide endGuide, TrafficStatusPoint[] trafficStatusPoints, int[] shapePointIndexes, NaviMarkerInfo[] markerInfos, NaviSegment[] segments, boolean hasTrafficStatus, int routeSource) {
        this.pathID = pathID;
        this.priority = priority;
        this.code = code;
        this.dataVersion = dataVersion;
        this.pathRect = pathRect;
        this.tips = tips;
        this.naviLimitTips = naviLimitTips;
        this.toll = toll;
        this.tollDistance = tollDistance;
        this.strategyLabel = strategyLabel;
        this.secondaryLabel = secondaryLabel;
        this.extendRouteStatus = extendRouteStatus;
        this.destPoiId = destPoiId;
        this.destPoiIdEncrypt = destPoiIdEncrypt;
        this.pathShowConfig = pathShowConfig;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.pathTime = pathTime;
        this.pathDistance = pathDistance;
        this.odDistance = odDistance;
        this.trafficLightSize = trafficLightSize;
        this.trafficLights = trafficLights;
        this.wayPoint = wayPoint;
        this.mainRoadName = mainRoadName;
        this.points = points;
        this.steps = steps;
        this.links = links;
        this.serviceArea = serviceArea;
        this.naviDistricts = naviDistricts;
        this.cameraInfos = cameraInfos;
        this.routeId = routeId;
        this.requestId = requestId;
        this.traceInfo = traceInfo;
        this.crossCount = crossCount;
        this.importantPoints = importantPoints;
        this.destAoiDoor = destAoiDoor;
        this.endGuide = endGuide;
        this.trafficStatusPoints = trafficStatusPoints;
        this.shapePointIndexes = shapePointIndexes;
        this.markerInfos = markerInfos;
        this.segments = segments;
        this.hasTrafficStatus = hasTrafficStatus;
        this.routeSource = routeSource;
    }

    /**
     * Like every array getter in this class, returns the held array itself, so a caller that
     * writes into it changes this path's data.
     */
    public CameraInfo[] getCameraInfos() {
        return cameraInfos;
    }

    public int getCode() {
        return code;
    }

    public int getCrossCount() {
        return crossCount;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public NaviAoiDoor getDestAoiDoor() {
        return destAoiDoor;
    }

    public String getDestPoiId() {
        return destPoiId;
    }

    public String getDestPoiIdEncrypt() {
        return destPoiIdEncrypt;
    }

    public EndGuide getEndGuide() {
        return endGuide;
    }

    public NaviPoint getEndPoint() {
        return endPoint;
    }

    public int getExtendRouteStatus() {
        return extendRouteStatus;
    }

    /**
     * Uses a get prefix rather than is for this boolean and simply returns the stored flag.
     */
    public boolean getHasTrafficStatus() {
        return hasTrafficStatus;
    }

    public NaviLatLng[] getImportantPoints() {
        return importantPoints;
    }

    public NaviLink[] getLinks() {
        return links;
    }

    public String[] getMainRoadName() {
        return mainRoadName;
    }

    public NaviMarkerInfo[] getMarkerInfos() {
        return markerInfos;
    }

    public NaviDistrict[] getNaviDistricts() {
        return naviDistricts;
    }

    public NaviLimitTip[] getNaviLimitTips() {
        return naviLimitTips;
    }

    public int getOdDistance() {
        return odDistance;
    }

    public int getPathDistance() {
        return pathDistance;
    }

    public long getPathID() {
        return pathID;
    }

    public NaviRect getPathRect() {
        return pathRect;
    }

    public NaviPathShowConfig getPathShowConfig() {
        return pathShowConfig;
    }

    public int getPathTime() {
        return pathTime;
    }

    public NaviLatLng[] getPoints() {
        return points;
    }

    public int getPriority() {
        return priority;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRouteId() {
        return routeId;
    }

    public int getRouteSource() {
        return routeSource;
    }

    public String[] getSecondaryLabel() {
        return secondaryLabel;
    }

    public NaviSegment[] getSegments() {
        return segments;
    }

    public ServiceAreaInfo[] getServiceArea() {
        return serviceArea;
    }

    public int[] getShapePointIndexes() {
        return shapePointIndexes;
    }

    public NaviPoint getStartPoint() {
        return startPoint;
    }

    public NaviStep[] getSteps() {
        return steps;
    }

    public String[] getStrategyLabel() {
        return strategyLabel;
    }

    public NaviTip[] getTips() {
        return tips;
    }

    public int getToll() {
        return toll;
    }

    public int getTollDistance() {
        return tollDistance;
    }

    public TraceInfo getTraceInfo() {
        return traceInfo;
    }

    /**
     * Returns the count given to the constructor, not trafficLights.length: a path built with
     * trafficLightSize 3 and a two-element array reports 3 here while getTrafficLights yields 2
     * elements.
     */
    public int getTrafficLightSize() {
        return trafficLightSize;
    }

    public NaviTrafficLight[] getTrafficLights() {
        return trafficLights;
    }

    public TrafficStatusPoint[] getTrafficStatusPoints() {
        return trafficStatusPoints;
    }

    public NaviWayPoint[] getWayPoint() {
        return wayPoint;
    }
}
