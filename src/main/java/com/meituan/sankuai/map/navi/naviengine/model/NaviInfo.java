/*
 * Carries one snapshot of turn-by-turn guidance state: remaining distance and time to the end and
 * to the next turn, current and next road names, action codes, index positions, the current
 * location, and arrays of safety, service-area, waypoint and export-point data. Values arrive
 * through one of the two all-field constructors, or through the no-argument constructor followed
 * by setters, and consumers read them back through getters. Nothing is computed or validated here,
 * and each getter returns exactly what was stored, including null. The one exception is
 * getEntranceAndExitInfo, which turns an empty entrance/exit record into null.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviInfo {
    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly without the accessors below. Ints start at 0 and references at null until set.
     */
    int distance2End;
    int time2End;
    int distance2Turn;
    int time2Turn;
    String bearing;
    String nextRoadName;
    String nextRoadAction;
    String currentRoadName;
    String mainAction;
    int turnAction;
    int turnType;
    int iconType;
    /**
     * coorIndex, stepIndex and linkIndex are stored as given with no range check, so a caller must
     * check them before using them as array indices.
     */
    int coorIndex;
    int stepIndex;
    int linkIndex;
    int remainTrafficLight;
    NaviLatLng locationLatLng;
    SafetyInfo[] safetyInfos;
    ServiceAreaInfo[] serviceAreaInfos;
    int[] exportPointIndexs;
    JoinAction joinAction;
    DirectionInfo directionInfo;
    EntranceAndExitInfo entranceAndExitInfo;
    WayPointInfo[] wayPointInfos;
    String postDistanceConjunction;
    int segmentType; //Segment type

    /**
     * Leaves every int at 0 and every reference null. nextRoadAction and entranceAndExitInfo have
     * no setter, so on this path they stay null.
     */
    public NaviInfo() {

    }

    /**
     * Takes every argument except joinAction and passes null for it, so getJoinAction returns null
     * until setJoinAction is called.
     */
    public NaviInfo(int distance2End, int time2End, int distance2Turn, int time2Turn, String bearing, String nextRoadName, String nextRoadAction, String currentRoadName, String mainAction, int turnAction, int turnType, int iconType, int coorIndex, int stepIndex, int linkIndex, int remainTrafficLight, NaviLatLng locationLatLng, SafetyInfo[] safetyInfos, ServiceAreaInfo[] serviceAreaInfos, int[] exportPointIndexs, DirectionInfo directionInfo, EntranceAndExitInfo entranceAndExitInfo, WayPointInfo[] wayPointInfos, String postDistanceConjunction, int segmentType) {
        this(distance2End, time2End, distance2Turn, time2Turn, bearing, nextRoadName, nextRoadAction, currentRoadName, mainAction, turnAction, turnType, iconType, coorIndex, stepIndex, linkIndex, remainTrafficLight, locationLatLng, safetyInfos, serviceAreaInfos, exportPointIndexs, null, directionInfo, entranceAndExitInfo, wayPointInfos, postDistanceConjunction, segmentType);
    }

    /**
     * Assigns each field straight from its argument with no copying of arrays. A caller that later
     * changes an array it passed in also changes what this object reports.
     */
    public NaviInfo(int distance2End, int time2End, int distance2Turn, int time2Turn, String bearing, String nextRoadName, String nextRoadAction, String currentRoadName, String mainAction, int turnAction, int turnType, int iconType, int coorIndex, int stepIndex, int linkIndex, int remainTrafficLight, NaviLatLng locationLatLng, SafetyInfo[] safetyInfos, ServiceAreaInfo[] serviceAreaInfos, int[] exportPointIndexs, JoinAction joinAction, DirectionInfo directionInfo, EntranceAndExitInfo entranceAndExitInfo, WayPointInfo[] wayPointInfos, String postDistanceConjunction, int segmentType) {
        this.distance2End = distance2End;
        this.time2End = time2End;
        this.distance2Turn = distance2Turn;
        this.time2Turn = time2Turn;
        this.bearing = bearing;
        this.nextRoadName = nextRoadName;
        this.nextRoadAction = nextRoadAction;
        this.currentRoadName = currentRoadName;
        this.mainAction = mainAction;
        this.turnAction = turnAction;
        this.turnType = turnType;
        this.iconType = iconType;
        this.coorIndex = coorIndex;
        this.stepIndex = stepIndex;
        this.linkIndex = linkIndex;
        this.remainTrafficLight = remainTrafficLight;
        this.locationLatLng = locationLatLng;
        this.safetyInfos = safetyInfos;
        this.serviceAreaInfos = serviceAreaInfos;
        this.exportPointIndexs = exportPointIndexs;
        this.joinAction = joinAction;
        this.directionInfo = directionInfo;
        this.entranceAndExitInfo = entranceAndExitInfo;
        this.wayPointInfos = wayPointInfos;
        this.postDistanceConjunction = postDistanceConjunction;
        this.segmentType = segmentType;
    }

    public String getBearing() {
        return this.bearing;
    }

    public int getCoorIndex() {
        return this.coorIndex;
    }

    public String getCurrentRoadName() {
        return this.currentRoadName;
    }

    public DirectionInfo getDirectionInfo() {
        return this.directionInfo;
    }

    public int getDistance2End() {
        return this.distance2End;
    }

    public int getDistance2Turn() {
        return this.distance2Turn;
    }

    /**
     * Returns the stored array itself, not a copy, as the other array getters do. Changing an
     * element through the result changes this object's state.
     */
    public int[] getExportPointIndexs() {
        return this.exportPointIndexs;
    }

    public int getIconType() {
        return this.iconType;
    }

    public JoinAction getJoinAction() {
        return this.joinAction;
    }

    public int getLinkIndex() {
        return this.linkIndex;
    }

    public NaviLatLng getLocationLatLng() {
        return this.locationLatLng;
    }

    public String getMainAction() {
        return this.mainAction;
    }

    public String getNextRoadAction() {
        return this.nextRoadAction;
    }

    public String getNextRoadName() {
        return this.nextRoadName;
    }

    public String getPostDistanceConjunction() {
        return this.postDistanceConjunction;
    }

    public int getRemainTrafficLight() {
        return this.remainTrafficLight;
    }

    public SafetyInfo[] getSafetyInfos() {
        return this.safetyInfos;
    }

    public int getSegmentType() {
        return this.segmentType;
    }

    public ServiceAreaInfo[] getServiceAreaInfos() {
        return serviceAreaInfos;
    }

    public int getStepIndex() {
        return this.stepIndex;
    }

    public int getTime2End() {
        return this.time2End;
    }

    public int getTime2Turn() {
        return this.time2Turn;
    }

    public int getTurnAction() {
        return this.turnAction;
    }

    public int getTurnType() {
        return this.turnType;
    }

    public WayPointInfo[] getWayPointInfos() {
        return this.wayPointInfos;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public void setCoorIndex(int coorIndex) {
        this.coorIndex = coorIndex;
    }

    public void setCurrentRoadName(String currentRoadName) {
        this.currentRoadName = currentRoadName;
    }

    public void setDirectionInfo(DirectionInfo directionInfo) {
        this.directionInfo = directionInfo;
    }

    public void setDistance2End(int distance2End) {
        this.distance2End = distance2End;
    }

    public void setDistance2Turn(int distance2Turn) {
        this.distance2Turn = distance2Turn;
    }

    /**
     * Stores only the reference, like the other array setters, so later edits to the caller's
     * array show through the getter.
     */
    public void setExportPointIndexs(int[] exportPointIndexs) {
        this.exportPointIndexs = exportPointIndexs;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setJoinAction(JoinAction joinAction) {
        this.joinAction = joinAction;
    }

    public void setLinkIndex(int linkIndex) {
        this.linkIndex = linkIndex;
    }

    public void setLocationLatLng(NaviLatLng locationLatLng) {
        this.locationLatLng = locationLatLng;
    }

    public void setMainAction(String mainAction) {
        this.mainAction = mainAction;
    }

    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName;
    }

    public void setPostDistanceConjunction(String postDistanceConjunction) {
        this.postDistanceConjunction = postDistanceConjunction;
    }

    public void setRemainTrafficLight(int remainTrafficLight) {
        this.remainTrafficLight = remainTrafficLight;
    }

    public void setSafetyInfos(SafetyInfo[] safetyInfos) {
        this.safetyInfos = safetyInfos;
    }

    public void setSegmentType(int segmentType) {
        this.segmentType = segmentType;
    }

    public void setServiceAreaInfos(ServiceAreaInfo[] serviceAreaInfos) {
        this.serviceAreaInfos = serviceAreaInfos;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public void setTime2End(int time2End) {
        this.time2End = time2End;
    }

    public void setTime2Turn(int time2Turn) {
        this.time2Turn = time2Turn;
    }

    public void setTurnAction(int turnAction) {
        this.turnAction = turnAction;
    }

    public void setTurnType(int turnType) {
        this.turnType = turnType;
    }

    /**
     * Sets the array that getWayPointInfos returns.
     */
    public void setWayPointInfo(WayPointInfo[] wayPointInfos) {
        this.wayPointInfos = wayPointInfos;
    }

    /**
     * Returns null both when no record was set and when the stored record's IsNull() reports true,
     * so callers need only one null check. For example, a record whose IsNull() is true, passed to
     * the constructor, makes this return null rather than that record.
     */
    @Deprecated
    public EntranceAndExitInfo getEntranceAndExitInfo() {
        // The null test comes first so IsNull() is never called on a null reference.
        if (this.entranceAndExitInfo == null || this.entranceAndExitInfo.IsNull()) {
            return null;
        }
        return this.entranceAndExitInfo;
    }
}
