/*
 * Base implementation of INavigationListener in which almost every callback is empty, so a
 * subclass overrides only the events it handles. The exceptions are onCalculateRoutePaths,
 * onCalculateRouteNaviError and onRouteCalculateCode. They pass their arguments and this listener
 * to CalcRouteCallbacks.notifyRouteListUpdate, notifyRouteError and notifyRouteFailure
 * respectively. Overriding one of those three without calling super drops that forwarding.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.map.navi.naviengine.model.HoverWindowInfo;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.map.navi.naviengine.model.SuggestChangePathReason;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficCongestionInfo;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviCameraInfoEntity;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLaneInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviResultData;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.util.List;

/**
 * 提供了简单基本的方法实现 {@link INavigationListener}
 */
public class DefaultNavigationListener implements INavigationListener {

    /**
     * Empty here; it is paired with onArrivedWayPoint, which reports a way point index instead.
     */
    @Override
    public void onArrive() {
    }

    /**
     * @param index 到达的中途点位置
     */
    @Override
    public void onArrivedWayPoint(int index) {
    }

    /**
     * The start, success and error route hooks are empty; only the path, error and code callbacks
     * further down forward anywhere.
     */
    @Override
    public void onCalculateRouteStart(int startRequestId, int startIndex) {
    }

    @Override
    public void onCalculateRouteSuccess(@NonNull CalcRouteResult result) {
    }

    @Override
    public void onCalculateRouteError(@NonNull CalcRouteResult result) {
    }

    /**
     * Start and stop both carry the isSimulated flag, so a subclass can treat simulated runs
     * differently from real ones.
     */
    @Override
    public void onStartNavi(boolean isSimulated) {
    }

    @Override
    public void onStopNavi(boolean isSimulated) {
    }

    @Override
    public void onCameraInfo(NaviCameraInfoEntity cameraEntity) {
    }

    @Override
    public void onUpdateTrafficCongestionInfo(TrafficCongestionInfo trafficCongestionInfo) {
    }

    @Override
    public void onRoadSpeedLimit(int speedLimit) {
    }

    @Override
    public void onNaviInfo(NaviInfo naviInfo) {
    }

    @Override
    public void onTts(@Nullable NaviTts tts) {

    }

    @Override
    public void onDriveReport(NaviResultData naviResultData) {
    }

    @Override
    public void onSuggestChangePath(long l, long l1, SuggestChangePathReason suggestChangePathReason) {

    }

    @Override
    public void onDayNightChange(int dayNightMode) {
    }

    @Override
    public void refreshRouteForRoadConditionUpdate() {
    }

    @Override
    public void onLog(String log) {
    }

    /**
     * Receives the cross together with its vector guide info; hideCross is the matching hide hook.
     */
    @Override
    public void showCross(NaviCross naviCross, NaviVectorCrossGuideInfo naviVectorCrossGuideInfo) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void onLocationChanged(NaviLocation loc) {
    }

    @Override
    public void onRoadNameBubble(RoadNameBubble[] roadNameBubbleInfos) {

    }

    /**
     * eventType labels the update, and the array uses the same element type that TbtCallbackCache
     * stores.
     */
    @Override
    public void onBackupRoadDiffInfo(String eventType, BackupRouteDiffTagInfo[] backupRouteDiffTagInfos) {

    }

    /**
     * Forwards the full path list with the request id and start index to
     * CalcRouteCallbacks.notifyRouteListUpdate.
     */
    @Override
    public void onCalculateRoutePaths(List<com.meituan.sankuai.navisdk.tbt.model.NaviPath> allPaths, int startRequestId, int startIndex) {
        CalcRouteCallbacks.notifyRouteListUpdate(this, allPaths, startRequestId, startIndex);
    }

    @Override
    public void onUpdateCurrentRoute(String routeId, boolean searchOnly) {
    }

    /**
     * Forwards the error and both request identifiers to CalcRouteCallbacks.notifyRouteError.
     */
    @Override
    public void onCalculateRouteNaviError(NaviError naviError, int startRequestId, int startIndex) {
        CalcRouteCallbacks.notifyRouteError(this, naviError, startRequestId, startIndex);
    }

    /**
     * Forwards the raw code i to CalcRouteCallbacks.notifyRouteFailure.
     */
    @Override
    public void onRouteCalculateCode(int i) {
        CalcRouteCallbacks.notifyRouteFailure(this, i);
    }

    @Override
    public void onShowRecommendedRoute(BackupRouteDiffTagInfo routeDiffInfo) {
    }

    /**
     * Both the previous and the new route mode are supplied, so an override can react only to
     * specific transitions.
     */
    @Override
    public void onEngineTypeChange(NaviRouteMode oldEngineType, NaviRouteMode engineType) {
    }

    /**
     * The vector cross show and progress hooks share NaviVectorCrossGuideInfo, the type
     * CrossDataHolder caches.
     */
    @Override
    public void showVectorCross(NaviVectorCrossInfo naviVectorCrossInfo, NaviVectorCrossGuideInfo naviVectorCrossGuideInfo) {
    }

    @Override
    public void hideVectorCross() {
    }

    /**
     * type arrives with the guide info; this base does not interpret it.
     */
    @Override
    public void onUpdateCrossImageProgressInfo(int type, NaviVectorCrossGuideInfo naviVectorCrossGuideInfo) {
    }

    /**
     * Lane show and hide hooks, both empty here.
     */
    @Override
    public void onShowLane(NaviLaneInfo naviLaneInfo) {
    }

    @Override
    public void onHideLane() {
    }

    @Override
    public void onUpdateTrafficLightCountdown(List<TrafficLightCountdownInfo> list) {
    }

    @Override
    public void onIconMarkerInfo(List<NaviIconMarkerInfo> list) {
    }

    @Override
    public void onUpdateGpsSignalStrength(int gpsSignalStrength) {
    }

    @Override
    public void onHoverWindowInfo(HoverWindowInfo hoverWindowInfo) {
    }

    /**
     * Gets both the old and the new entrance and exit info, so an override can compare them.
     */
    @Override
    public void onUpdateEntranceAndExitInfo(EntranceAndExitInfo oldEntranceAndExitInfo, EntranceAndExitInfo newEntranceAndExitInfo) {
    }

}
