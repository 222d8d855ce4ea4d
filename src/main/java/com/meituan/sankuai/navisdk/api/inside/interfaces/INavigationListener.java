/*
 * Receives the events of a running navigation, on top of the route-calculation callbacks it
 * inherits from ICalculateRouteListener. These cover guidance data such as NaviInfo, lanes,
 * crossings, cameras, traffic and speed limits, and also voice text and location. They also cover
 * start, waypoint arrival, arrival and stop, and engine or route switches.
 * INavigator.addNavigationListener registers an implementation and removeNavigationListener drops
 * it. Several overlays come as show and hide pairs, so an implementation tracks each overlay
 * between a show call and its matching hide call.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import androidx.annotation.Nullable;

import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.map.navi.naviengine.model.HoverWindowInfo;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.map.navi.naviengine.model.SuggestChangePathReason;
import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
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

public interface INavigationListener extends ICalculateRouteListener {
    void onIconMarkerInfo(List<NaviIconMarkerInfo> iconMarkerInfoList);

    void onLog(String log);

    void onDriveReport(NaviResultData naviResultData);

    void onLocationChanged(NaviLocation naviLocation);

    void onRoadNameBubble(RoadNameBubble[] bubbles);

    void onBackupRoadDiffInfo(String newRouteId, BackupRouteDiffTagInfo[] backupRouteDiffTagInfos);

    /**
     * Both path ids are longs, unlike the String route ids used by onBackupRoadDiffInfo and
     * onUpdateCurrentRoute.
     */
    void onSuggestChangePath(long dismissedPathId, long newSelectedPathId, SuggestChangePathReason changePathReason);

    void onShowRecommendedRoute(BackupRouteDiffTagInfo backupRouteDiffTagInfo);

    void onCameraInfo(NaviCameraInfoEntity naviCameraInfoEntity);

    /**
     * Paired with hideCross, while showVectorCross and hideVectorCross form a separate pair. Both
     * show calls carry the NaviVectorCrossGuideInfo type that onUpdateCrossImageProgressInfo also
     * carries.
     */
    void showCross(NaviCross naviCross, NaviVectorCrossGuideInfo vectorCrossGuideInfo);

    void hideCross();

    void showVectorCross(NaviVectorCrossInfo vectorCross, NaviVectorCrossGuideInfo vectorCrossGuideInfo);

    void hideVectorCross();

    void onUpdateCrossImageProgressInfo(int type, NaviVectorCrossGuideInfo vectorCrossGuideInfo);

    void onHoverWindowInfo(HoverWindowInfo hoverWindowInfo);

    /**
     * The previous value comes first, then the current one; onEngineTypeChange uses the opposite
     * order.
     */
    void onUpdateEntranceAndExitInfo(EntranceAndExitInfo preEntranceAndExitInfo, EntranceAndExitInfo entranceAndExitInfo);

    void onDayNightChange(int dayNightPattern);

    void onUpdateTrafficCongestionInfo(TrafficCongestionInfo trafficCongestionInfo);

    void onUpdateTrafficLightCountdown(List<TrafficLightCountdownInfo> trafficLightCountdownInfoList);

    void onUpdateGpsSignalStrength(int gpsSignalStrength);

    void onNaviInfo(NaviInfo naviInfo);

    void onStartNavi(boolean simulate);

    /**
     * The argument is marked nullable, so a call may carry no NaviTts.
     */
    void onTts(@Nullable NaviTts naviTts);

    void onStopNavi(boolean b);

    void onArrivedWayPoint(int index);

    void onArrive();

    void onUpdateCurrentRoute(String routeId, boolean isSimulate);

    void refreshRouteForRoadConditionUpdate();

    /**
     * Paired with onHideLane.
     */
    void onShowLane(NaviLaneInfo naviLaneInfo);

    void onHideLane();

    void onRoadSpeedLimit(int compare);

    /**
     * The new mode comes first and the old one second.
     */
    void onEngineTypeChange(NaviRouteMode newEngineType, NaviRouteMode oldEngineType);
}
