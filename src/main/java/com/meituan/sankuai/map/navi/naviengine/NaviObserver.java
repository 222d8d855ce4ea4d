/*
 * Declares a callback interface through which the navigation engine hands events to an implementer
 * as plain method calls, each carrying model objects, arrays or bare ints. All 44 methods are
 * abstract and return void, so an implementing class must define every one of them and no callback
 * can pass a value back to its caller. Several callbacks share argument types: CalcRouteInfo
 * arrives through onCalcRouteResult, onPathsUpdated and onRouteCalculated, and CrossGuideInfo
 * through both cross-guide methods, so any state kept from these types can be fed from more than
 * one method.
 */
package com.meituan.sankuai.map.navi.naviengine;

import com.meituan.sankuai.map.navi.naviengine.model.AutoMapZoom;
import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CalcRouteInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CrossGuideInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CrossImageInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CurMarkerInfo;
import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.map.navi.naviengine.model.GuidanceInfo;
import com.meituan.sankuai.map.navi.naviengine.model.HoverWindowInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocParaRoadsInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviCameraInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLaneInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviNetworkRequest;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPath;
import com.meituan.sankuai.map.navi.naviengine.model.NaviStatisticsInfo;
import com.meituan.sankuai.map.navi.naviengine.model.PathMatchInfo;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.map.navi.naviengine.model.SuggestChangePathReason;
import com.meituan.sankuai.map.navi.naviengine.model.TraceInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficCongestionInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectEndInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectStartInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;

public interface NaviObserver {
    void onArrive();

    void onNaviStopped();

    void onNetworkRequest(NaviNetworkRequest requestInfo);

    /**
     * code and extra are two bare ints in a row, as are errorType and errorCode in onNaviError, so
     * the compiler cannot catch swapped arguments.
     */
    void onCalcRouteResult(int code, int extra, CalcRouteInfo calcRouteInfo);

    void onNaviError(int errorType, int errorCode, String message);

    /**
     * Each of these five safety callbacks pairs one CommonData with an array of its own record
     * type; onTrafficLightCountdown below takes its array without a CommonData.
     */
    void onCollectStart(CommonData commonData, CollectStartInfo[] collectStartInfos);

    void onCollectEnd(CommonData commonData, CollectEndInfo[] collectEndInfos);

    void onSafetyEvents(CommonData commonData, SafetyEvent[] safetyEvents);

    void onSafetyWarning(CommonData commonData, SafetyWarning[] safetyWarnings);

    void onSafetyLightCountdown(CommonData commonData, SafetyLightCountdown[] countdowns);

    void onTrafficLightCountdown(TrafficLightCountdownInfo[] countdownInfos);

    void onNaviStarted();

    void onSwitchStateChanged(int state);

    void onTrafficCongestion(TrafficCongestionInfo congestionInfo);

    void onRoadSpeedLimit(int speedLimit);

    void onAutoMapZoom(AutoMapZoom autoMapZoom);

    /**
     * Both arguments share one type, so only their position tells the entrance from the exit.
     */
    void onUpdateEntranceAndExitInfo(EntranceAndExitInfo entranceInfo, EntranceAndExitInfo exitInfo);

    void onRoadNameBubble(RoadNameBubble[] bubbles);

    void onCrossHide(int typeId);

    void onParallelStateUpdate(LocParaRoadsInfo paraRoadsInfo);

    void onLocationMatched(LocationInfo locationInfo, PathMatchInfo[] matchInfos);

    void onUpdateGpsSignalStrength(int strength);

    void onLaneInfoUpdate(NaviLaneInfo laneInfo);

    void onTraceUpdate(TraceInfo traceInfo);

    void onCrossImageGuide(CrossImageInfo imageInfo, CrossGuideInfo guideInfo);

    void onCrossGuideUpdate(int type, CrossGuideInfo guideInfo);

    void onBackupRouteDiffTag(BackupRouteDiffTagInfo tagInfo);

    /**
     * Unlike the single-object onBackupRouteDiffTag above, this variant delivers an array grouped
     * under a String id.
     */
    void onBackupRouteDiffTags(String id, BackupRouteDiffTagInfo[] tagInfos);

    void onPathsUpdated(NaviPath[] paths, CalcRouteInfo calcRouteInfo);

    /**
     * Paths are referred to here by long id rather than by NaviPath object; both ids have the same
     * type, so only their position tells current from suggested.
     */
    void onSuggestChangePath(long currentPathId, long suggestPathId, SuggestChangePathReason reason);

    void onDriveReport(NaviStatisticsInfo statisticsInfo);

    void onHoverWindowInfo(HoverWindowInfo hoverWindowInfo);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onProgressUpdate(int progress);

    void onGuidanceUpdate(GuidanceInfo guidanceInfo);

    void onDriveStateChanged(int state);

    void onSoundPlayed(String sound, boolean flag, int type);

    void onReroute();

    void onCameraInfo(NaviCameraInfo cameraInfo);

    void onStatusChanged(int status);

    void onNetworkRequestFinished(NaviNetworkRequest networkRequest);

    void onRouteCalculated(CalcRouteInfo calcRouteInfo);

    void onMarkerInfo(CurMarkerInfo curMarkerInfo);

    /**
     * Receives raw bytes with no declared structure; any parsing is left to the implementer.
     */
    void onDataReceived(byte[] data);
}
