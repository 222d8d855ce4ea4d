/*
 * Read access to shared navigation state: cloud data, global settings, route options, current
 * location, routes and current path, route nodes, driving and routing flags, road names, POI ids
 * and cached callback data. Implementations decide where each value comes from. Only getCloudData
 * and getNaviGlobalSettings are annotated @NonNull, so callers should null-check the rest.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.common.pos.LocationInfoData;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.navisdk.api.inside.adapter.CloudData;
import com.meituan.sankuai.navisdk.api.inside.adapter.cache.TbtCallbackCache;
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
import com.meituan.sankuai.navisdk.shadow.api.DestGuidanceData;
import com.meituan.sankuai.navisdk.tbt.model.LevelGuideModel;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;

import java.util.List;
import java.util.Map;

public interface ICommonData {

    @NonNull
    CloudData getCloudData();

    @NonNull
    NaviGlobalSettings getNaviGlobalSettings();

    CalcRouteOptions getCalcRouteOptions();

    Context getApplicationContext();

    NaviLocation getNaviLocation();

    List<NaviPoint> getNaviPoints();

    List<NaviWayPoint> getWayPoints();

    /**
     * getCurrentRouteIndex and getRouteIndex are separate methods; nothing here says they return
     * the same value.
     */
    int getCurrentRouteIndex();

    NaviRouteNode getCurrentRouteNode();

    NaviRouteNode getNextRouteNode();

    List<NaviPath> getRoutes();

    NaviPath getCurrentPath();

    /**
     * The map is keyed by String, and the implementation sets the key format.
     */
    Map<String, LocMatchInfo> getLocMatchInfos();

    NaviStartEndIndex getStartEndIndex();

    /**
     * 箭头的起止点位
     */
    NaviArrowStartEndIndex getArrowStartEndIndex();

    /**
     * The status is a plain int with no IntDef, so the interface restricts no range.
     */
    int getDriveStatus();

    String getRouteId();

    boolean isSimulating();

    boolean isFollowing();

    boolean isRerouting();

    boolean isTrafficEnabled();

    int getRouteStatus();

    int getRouteIndex();

    int getNaviType();

    boolean isNavigating();

    NaviParallelRoadStatus getParallelRoadStatus();

    /**
     * 获取道路名称气泡数据
     */
    RoadNameBubble[] getRoadNameBubbles();

    String getCurrentRoadName();

    String getCityCode();

    UGCReportInfo getUgcReportInfo();

    /**
     * Returns the TbtCallbackCache holding the backup route diff tag array and the single tag.
     */
    TbtCallbackCache getTbtCallbackCache();

    LevelGuideModel getLevelGuideModel();

    DestGuidanceData getDestGuidanceData();

    LocationInfoData getLocationInfo();

    NaviRouteNode getEndPoint();

    /**
     * Two forms of the POI id are exposed, getPoiId and getPoiIdEncrypt.
     */
    String getPoiId();

    String getPoiIdEncrypt();

    int getGpsSignalStrength();

    boolean isWaypointIndexHidden();

    boolean isTrafficStyleDisabled();

    boolean isShowWholeRoute();

    String getDestinationDetail();
}
