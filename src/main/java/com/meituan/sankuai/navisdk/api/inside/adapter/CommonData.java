/*
 * Shared, mutable snapshot of the current navigation session, covering route inputs, computed
 * paths, location, status flags and display options. Other code reads it through ICommonData. The
 * nested CommonDataEditor writes most fields directly. Several getters return fields whose names
 * differ from the getter, so the mapping is noted at each one. The editor offers two partial
 * clears: clearRouteState for route inputs, and reset for per-navigation results. Neither clears
 * everything.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.common.pos.LocationInfoData;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.navisdk.api.inside.adapter.cache.TbtCallbackCache;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.NaviArrowStartEndIndex;
import com.meituan.sankuai.navisdk.api.inside.model.NaviGlobalSettings;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviParallelRoadStatus;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviStartEndIndex;
import com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint;
import com.meituan.sankuai.navisdk.api.inside.model.UGCReportInfo;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.shadow.api.DestGuidanceData;
import com.meituan.sankuai.navisdk.tbt.model.LevelGuideModel;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 导航公共数据
 */
public class CommonData implements ICommonData {
    private static final String TAG = "CommonData";

    /**
     * This is the only volatile field, so setPrepared writes reach other threads' isPrepared reads
     * without locking; the other fields have no such guarantee.
     */
    private volatile boolean prepared = false;
    private Context applicationContext;
    private NaviLocation currentLocation; // 定位点
    /**
     * -1 means no path has been chosen. Both setSelectedPathIndex methods write it,
     * clearRouteState restores -1, and getDriveStatus reads it.
     */
    private int selectedPathIndex = -1; // 主动切换的路线
    private NaviRouteNode startNode; // 起点
    private NaviRouteNode endNode; // 终点
    private List<NaviWayPoint> wayPoints; // 途经点
    private NaviParallelRoadStatus parallelRoadStatus; // 平行路状态
    private CalcRouteOptions calcRouteOptions; // 算路options
    private int naviType; // 导航类型

    /**
     * The editor stores the caller's list as is, so clearNaviPaths empties that same list object
     * for every holder of it.
     */
    private List<NaviPath> naviPaths;
    /**
     * Read back through getRouteIndex.
     */
    private int pathCount;
    private NaviStartEndIndex startEndIndex; // 起终点offset


    private LocationInfoData locationInfo; // 定位数据

    /**
     * reset does not clear this field; only setLastLocation changes it.
     */
    @Deprecated
    private NaviLocation lastLocation = null;
    private boolean navigating = false; // 导航开始/停止
    private boolean inRoute = false;
    private boolean guidanceStarted = false;
    private boolean rerouting = false;
    /**
     * Both the initial value and the reset value are -1; getRouteStatus reads it.
     */
    private int lastErrorCode = -1;
    private String sessionId;
    private String sceneTag;
    private boolean ugcEnabled = false;
    private String sourceTag;
    /**
     * Read through getCurrentRouteIndex, and set back to 0 by reset.
     */
    private int retryCount = 0;
    private UGCReportInfo ugcReportInfo;
    private Map<String, LocMatchInfo> locMatchInfos;
    private LevelGuideModel levelGuideModel;

    private DestGuidanceData destGuidance = null;

    /**
     * Final and never replaced, so cloud config survives reset and clearRouteState.
     */
    @NonNull
    private final CloudData cloudData = new CloudData();

    private RoadNameBubble[] roadNameBubbles;

    /**
     * reset sets this to null, so the next getTbtCallbackCache hands out a new, empty cache.
     */
    private TbtCallbackCache tbtCallbackCache;
    private NaviGlobalSettings naviGlobalSettings;
    private boolean routeOptionsChanged = false; // 算路参数已被修改
    private boolean crossShowing = false; // 路口放大图展示中
    private int gpsSignalStrength; // GPS信号强度
    private int roadSpeedLimit; // 当前道路限速
    private int bikeType; // 骑行车型，0 自行车，1 电动车

    @Override
    public List<NaviPoint> getNaviPoints() {
        // Returns null rather than an empty list when there are no way points.
        if (ListUtils.isListEmpty(wayPoints)) {
            return null;
        }
        List<NaviPoint> naviPoints = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(wayPoints); i++) {
            NaviWayPoint wayPoint = ListUtils.getListElement(wayPoints, i);
            // Null way points are skipped. For example, [A, null, B] gives a list of two points.
            if (wayPoint != null) {
                naviPoints.add(wayPoint.getNaviPoiWayPoint());
            }
        }
        return naviPoints;
    }

    @Override
    @NonNull
    public NaviGlobalSettings getNaviGlobalSettings() {
        if (naviGlobalSettings == null) {
            // Created lazily, so after setNaviGlobalSettings(null) the next read returns a fresh
            // default object.
            naviGlobalSettings = new NaviGlobalSettings();
        }
        return naviGlobalSettings;
    }

    @Override
    public NaviPath getCurrentPath() {
        List<NaviPath> routes = getRoutes();
        if (ListUtils.isListEmpty(routes)) {
            return null;
        }

        // Picks the first route flagged as the main path; the list's order decides which one wins
        // if several are flagged.
        for (NaviPath route : routes) {
            if (route.isMainNaviPath()) {
                return route;
            }
        }

        // If no route is flagged main, the miss is reported and the first route is used. For
        // example, three unflagged routes give routes[0].
        RaptorHelper.reportErrorWithNavigating("mt_navi_calculate_route_exception", "not find main naviPath");
        return ListUtils.getListElement(routes, 0);
    }

    @Override
    public List<NaviPath> getRoutes() {
        // The report fires only while navigating and the list is null; an empty list after reset
        // or clearNaviPaths is not reported, and null is still returned.
        if (navigating && naviPaths == null) {
            RaptorHelper.reportErrorWithNavigating("mt_navi_calculate_route_exception", "naviPathList null");
        }
        return naviPaths;
    }

    @Override
    public int getRouteIndex() {
        // Returns the count set by setPathCount, not an index into getRoutes.
        return pathCount;
    }

    @Override
    @NonNull
    public CloudData getCloudData() {
        return cloudData;
    }

    @Override
    public UGCReportInfo getUgcReportInfo() {
        return ugcReportInfo;
    }

    @Override
    public LevelGuideModel getLevelGuideModel() {
        return levelGuideModel;
    }

    @Override
    public boolean isSimulating() {
        // Returns the flag written by CommonDataEditor.setRerouting.
        return rerouting;
    }

    @Override
    public boolean isRerouting() {
        // Returns the flag written by setInRoute, which reset sets to false.
        return inRoute;
    }

    @Override
    public boolean isTrafficEnabled() {
        // Returns the flag written by setGuidanceStarted.
        return guidanceStarted;
    }

    @Override
    public String getCurrentRoadName() {
        // Returns the value written by setSceneTag.
        return sceneTag;
    }

    @Override
    public NaviStartEndIndex getStartEndIndex() {
        return startEndIndex;
    }

    @Override
    public String getCityCode() {
        // Returns the value written by setSourceTag.
        return sourceTag;
    }

    @Override
    public NaviRouteNode getCurrentRouteNode() {
        // Returns the start node, which clearRouteState nulls.
        return startNode;
    }

    @Override
    public String getRouteId() {
        // Returns the value written by setSessionId; neither clear method touches it.
        return sessionId;
    }

    @Override
    public int getRouteStatus() {
        return lastErrorCode;
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public int getNaviType() {
        return naviType;
    }

    @Override
    public boolean isNavigating() {
        return navigating;
    }

    @Override
    public Map<String, LocMatchInfo> getLocMatchInfos() {
        return locMatchInfos;
    }

    @Override
    @NonNull
    public TbtCallbackCache getTbtCallbackCache() {
        if (tbtCallbackCache == null) {
            tbtCallbackCache = new TbtCallbackCache();
        }
        return tbtCallbackCache;
    }

    @Override
    public LocationInfoData getLocationInfo() {
        return locationInfo;
    }

    /**
     * Not part of ICommonData, so only callers holding a CommonData can reach it.
     */
    public NaviLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public NaviArrowStartEndIndex getArrowStartEndIndex() {
        return arrowStartEndIndex;
    }

    /**
     * Written by setArrowStartEndIndex and set to null by reset.
     */
    private NaviArrowStartEndIndex arrowStartEndIndex;

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public CalcRouteOptions getCalcRouteOptions() {
        return calcRouteOptions;
    }

    /**
     * This public setter lets any holder change the selection without going through the editor.
     */
    public void setSelectedPathIndex(int selectedPathIndex) {
        this.selectedPathIndex = selectedPathIndex;
    }

    @Override
    public int getDriveStatus() {
        // Returns selectedPathIndex.
        return selectedPathIndex;
    }

    @Override
    public NaviRouteNode getNextRouteNode() {
        // Returns the end node, the same value as getEndPoint.
        return endNode;
    }

    @Override
    public NaviLocation getNaviLocation() {
        return currentLocation;
    }

    @Override
    public int getCurrentRouteIndex() {
        // Returns retryCount.
        return retryCount;
    }

    @Override
    public List<NaviWayPoint> getWayPoints() {
        return wayPoints;
    }

    @Override
    public RoadNameBubble[] getRoadNameBubbles() {
        return roadNameBubbles;
    }

    @Override
    public boolean isFollowing() {
        // Returns the flag written by setUgcEnabled, which setDestGuidanceData(null) also clears.
        return ugcEnabled;
    }

    @Override
    public DestGuidanceData getDestGuidanceData() {
        return destGuidance;
    }

    @Override
    public NaviParallelRoadStatus getParallelRoadStatus() {
        return parallelRoadStatus;
    }

    /**
     * Wraps one CommonData and, being nested, assigns its private fields directly. Most setters
     * store references without copying and perform no validation.
     */
    public static class CommonDataEditor {
        @NonNull
        private final CommonData commonData;

        public CommonDataEditor(@NonNull CommonData commonData) {
            this.commonData = commonData;
        }

        public void setNaviPaths(List<NaviPath> naviPathList) {
            commonData.naviPaths = naviPathList;
        }

        /**
         * 清除算路数据
         */
        public void clearRouteState() {
            // Clears only the route request (endpoints, way points, options, selection); computed
            // paths and session flags are left to reset.
            setStartNode(null);
            setEndNode(null);
            setWayPoints(null);
            setCalcRouteOptions(null);
            setSelectedPathIndex(-1);
        }

        /**
         * 重置导航数据
         */
        public void reset() {
            // Leaves navigating, guidanceStarted, rerouting, sessionId, pathCount, destination
            // guidance, location info, lastLocation and cloud data unchanged. Paths are emptied
            // but not nulled.
            clearNaviPaths();
            setNaviType(-1);
            setInRoute(false);
            setLevelGuideModel(null);
            setStartEndIndex(null);
            setArrowStartEndIndex(null);
            setCurrentLocation(null);
            setLastErrorCode(-1);
            setRetryCount(0);
            setParallelRoadStatus(null);
            setRoadNameBubbles(null);
            setUgcReportInfo(null);
            clearTbtCallbackCache();
        }

        private void clearTbtCallbackCache() {
            commonData.tbtCallbackCache = null;
        }

        /**
         * 清空算路结果
         */
        public void clearNaviPaths() {
            // A null list stays null, so getRoutes returns null after reset only if paths were
            // never set.
            if (commonData.naviPaths != null) {
                commonData.naviPaths.clear();
            }
        }

        public void setDestGuidanceData(DestGuidanceData destGuidanceData) {
            commonData.destGuidance = destGuidanceData;
            // Clearing destination guidance also turns off the flag read by isFollowing; a
            // non-null value leaves that flag as it was.
            if (destGuidanceData == null) {
                setUgcEnabled(false);
            }
        }

        public void setNaviGlobalSettings(NaviGlobalSettings naviGlobalSettings) {
            commonData.naviGlobalSettings = naviGlobalSettings;
            // Each change is logged as JSON at level 2 under the Navigator#setNaviGlobalSettings
            // tag.
            Statistic.ofString("naviGlobalSettings", GsonUtil.toJson(naviGlobalSettings)).logWithLevel("Navigator#setNaviGlobalSettings"
                    , 2);
        }

        // -------------getter setter--------------------

        @NonNull
        public CommonData getCommonData() {
            return commonData;
        }

        public void setUgcReportInfo(UGCReportInfo naviReportInfo) {
            commonData.ugcReportInfo = naviReportInfo;
        }

        public void setArrowStartEndIndex(NaviArrowStartEndIndex arrowStartEndIndex) {
            commonData.arrowStartEndIndex = arrowStartEndIndex;
        }

        public void setWayPoints(List<NaviWayPoint> wayPoints) {
            commonData.wayPoints = wayPoints;
        }

        public void setGuidanceStarted(boolean guidanceStarted) {
            commonData.guidanceStarted = guidanceStarted;
        }

        public void setPathCount(int pathCount) {
            commonData.pathCount = pathCount;
        }

        public void setRoadNameBubbles(RoadNameBubble[] roadNameBubbles) {
            commonData.roadNameBubbles = roadNameBubbles;
        }

        public void setLastErrorCode(int lastErrorCode) {
            commonData.lastErrorCode = lastErrorCode;
        }

        public void setStartNode(NaviRouteNode startNode) {
            commonData.startNode = startNode;
        }

        public void setApplicationContext(Context context) {
            commonData.applicationContext = context;
        }

        public void setSelectedPathIndex(int selectedPathIndex) {
            commonData.selectedPathIndex = selectedPathIndex;
        }

        public void setCalcRouteOptions(CalcRouteOptions calcRouteOptions) {
            commonData.calcRouteOptions = calcRouteOptions;
        }

        public void setInRoute(boolean inRoute) {
            commonData.inRoute = inRoute;
        }

        public void setSceneTag(String sceneTag) {
            commonData.sceneTag = sceneTag;
        }

        public void setUgcEnabled(boolean ugcEnabled) {
            commonData.ugcEnabled = ugcEnabled;
        }

        public void setStartEndIndex(NaviStartEndIndex startEndIndex) {
            commonData.startEndIndex = startEndIndex;
        }

        public void setSessionId(String sessionId) {
            commonData.sessionId = sessionId;
        }

        public void setEndNode(NaviRouteNode endNode) {
            commonData.endNode = endNode;
        }

        public void setNavigating(boolean navigating) {
            commonData.navigating = navigating;
        }

        public void setRetryCount(int retryCount) {
            commonData.retryCount = retryCount;
        }

        public void setRerouting(boolean rerouting) {
            commonData.rerouting = rerouting;
        }

        public void setPrepared(boolean prepared) {
            commonData.prepared = prepared;
        }

        public void setLocationInfo(LocationInfoData locationInfo) {
            commonData.locationInfo = locationInfo;
        }

        public void setLocMatchInfos(Map<String, LocMatchInfo> locMatchInfos) {
            commonData.locMatchInfos = locMatchInfos;
        }

        public void setLastLocation(NaviLocation lastLocation) {
            commonData.lastLocation = lastLocation;
        }

        public void setLevelGuideModel(LevelGuideModel levelGuideModel) {
            commonData.levelGuideModel = levelGuideModel;
        }

        public void setCurrentLocation(NaviLocation currentLocation) {
            commonData.currentLocation = currentLocation;
        }

        public void setRouteOptionsChanged(boolean routeOptionsChanged) {
            commonData.routeOptionsChanged = routeOptionsChanged;
        }

        public void setCrossShowing(boolean crossShowing) {
            commonData.crossShowing = crossShowing;
        }

        public void setGpsSignalStrength(int gpsSignalStrength) {
            commonData.gpsSignalStrength = gpsSignalStrength;
        }

        public void setRoadSpeedLimit(int roadSpeedLimit) {
            commonData.roadSpeedLimit = roadSpeedLimit;
        }

        public void setBikeType(int bikeType) {
            commonData.bikeType = bikeType;
        }

        public void setParallelRoadStatus(NaviParallelRoadStatus parallelRoadStatus) {
            commonData.parallelRoadStatus = parallelRoadStatus;
        }

        public void setSourceTag(String sourceTag) {
            commonData.sourceTag = sourceTag;
        }

        public void setNaviType(int naviType) {
            commonData.naviType = naviType;
        }
    
        public void setWaypointIndexHidden(boolean waypointIndexHidden) {
            commonData.waypointIndexHidden = waypointIndexHidden;
        }

        public void setTrafficStyleDisabled(boolean trafficStyleDisabled) {
            commonData.trafficStyleDisabled = trafficStyleDisabled;
        }

        public void setShowWholeRoute(boolean showWholeRoute) {
            commonData.showWholeRoute = showWholeRoute;
        }

        public void setDestinationDetail(String destinationDetail) {
            commonData.destinationDetail = destinationDetail;
        }
    }

    /**
     * These defaults hold until the editor sets them.
     */
    private boolean waypointIndexHidden = false; // 不显示途经点序号
    private boolean trafficStyleDisabled = false; // 底图不配置路况配色
    private boolean showWholeRoute = false; // 全览展示整条路线
    private String destinationDetail; // 终点详情页链接

    @Override
    public NaviRouteNode getEndPoint() {
        return endNode;
    }

    @Override
    public String getPoiId() {
        // Null-safe: returns null when no end node is set.
        return endNode == null ? null : endNode.getPointId();
    }

    @Override
    public String getPoiIdEncrypt() {
        return endNode == null ? null : endNode.getEncryptedPointId();
    }

    @Override
    public int getGpsSignalStrength() {
        return gpsSignalStrength;
    }

    @Override
    public boolean isWaypointIndexHidden() {
        return waypointIndexHidden;
    }

    @Override
    public boolean isTrafficStyleDisabled() {
        return trafficStyleDisabled;
    }

    @Override
    public boolean isShowWholeRoute() {
        return showWholeRoute;
    }

    @Override
    public String getDestinationDetail() {
        return destinationDetail;
    }
}
