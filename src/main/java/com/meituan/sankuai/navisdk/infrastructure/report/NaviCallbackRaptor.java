/*
 * Checks data delivered by the navigation engine's callbacks and sends monitoring reports or
 * logged statistics when values are null, out of range or inconsistent; it also emits
 * route-tracking and counting events. Most check methods read the current path and location
 * through a call manager's ICommonData and compare engine indexes, distances or ids against them.
 * Failures go to RaptorHelper, to NaviRaptor with a tag map, or to Statistic logs under this
 * class's tag. Route tracking builds one map shape (device uuid, trace and route ids, timestamp,
 * event, app and SDK versions, session id) in trackEventReport, reportLocationTrack and
 * reportLocationTrackWithParams. Most checks catch Throwable, so a bad payload is reported instead
 * of thrown.
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.AutoMapZoom;
import com.meituan.sankuai.map.navi.naviengine.model.CrossImageInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviCameraInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPath;
import com.meituan.sankuai.map.navi.naviengine.model.NaviStatisticsInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviArrowStartEndIndex;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviStartEndIndex;
import com.meituan.sankuai.navisdk.base.LogHolder;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.NaviRoutePlanResult;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Agent 回调的 raptor 上报
 */
public class NaviCallbackRaptor {

    /**
     * Suffix of the log category for the statistics written here.
     */
    private static final String tag = "NaviCallbackRaptor";

    /**
     * Codes for the entrance range in checkStartEndIndex. errStartOverflow and errEndOverflow are
     * also the two codes checkTts sends under the TTS metric, and the route variants below share
     * the values 1 and 2.
     */
    private static final int errStartOverflow = 1;           // 起点超界
    private static final int errEndOverflow = 2;    // 终点超界
    private static final int errRouteStartOverflow = 1;           // 起点超界
    private static final int errRouteEndOverflow = 2;    // 终点超界

    /**
     * Codes 3 and 4 complete the entrance checks, and 5 to 8 repeat checks 1 to 4 for the arrow
     * range, so each code tells which range and which check failed.
     */
    private static final int errStartAfterEnd = 3;  // 起点超出终点
    private static final int errCoordPastEnd = 4;   // 地点靠后
    private static final int errArrowStartOverflow = 5;         // 路口起点超界
    private static final int errArrowEndOverflow = 6;           // 路口终点超界
    private static final int errArrowStartAfterEnd = 7;         // 路口起点超出终点
    private static final int errArrowCoordPastEnd = 8;          // 地点靠后

    // track event 路径上报类型
    private static final String trackEventLocation = "101";              // 上报位置信息
    public static final String trackEventRoute = "102";
    public static final String trackEventNavi = "103";

    /**
     * 校验 AutoMapZoom 参数
     */
    public static void reportAutoMapZoom(CallManager iCallManager, AutoMapZoom autoMapZoom) {
        // A null AutoMapZoom is only logged as a statistic. Otherwise the only check is that its
        // point is not null.
        if (autoMapZoom == null) {
            Statistic.ofString("mt_navi_auto_zoom_error", "AutoMapZoom").logWithLevel("mtnavi_" + tag, 2);
            return;
        }
        RaptorHelper.reportErrorIfNull("mt_navi_drive_report_error", "AutoMapZoom point", autoMapZoom.getPoint());
    }

    /**
     * Reports a null route array and an empty one separately, each to the route exception metric
     * with the route type and to the onCalculateRouteSuccess log. The empty case does not return,
     * but nothing follows it.
     */
    public static void checkCalculateRoutePaths(NaviPath[] tbtNaviPaths, int routeType) {
        try {
            if (tbtNaviPaths == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_calculate_route_exception", "tbtNaviPaths null，routeType = " + routeType);
                Statistic.ofString("onCalculateRouteSuccess", "tbtNaviPaths is null").logWithLevel("tbt_callback", 2);
                return;
            }
            if (tbtNaviPaths.length == 0) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_calculate_route_exception", "tbtNaviPaths length is empty，routeType = " + routeType);
                Statistic.ofString("onCalculateRouteSuccess", "tbtNaviPaths length is empty，routeType =" + routeType)
                        .logWithLevel("tbt_callback", 2);
            }
        } catch (Throwable e) {
            // Exceptions are logged as a statistic under the entrance/exit metric name and are not
            // rethrown.
            Statistic.ofString("mt_navi_entrance_exit_error", "e:" + e.getMessage()).logWithLevel("mtnavi_" + tag, 2);
        }
    }

    /**
     * 计算路线失败监控埋点
     *
     * @param code       错误码
     * @param routeType  路线类型
     * @param engineType 引擎类型
     * @param status     状态码
     */
    public static void reportCalculateRouteFailure(int code, int routeType, int engineType, int status) {
        // All four integers become string tags of a single report. For example, code 5 becomes
        // errCode "5".
        Map<String, String> map = new HashMap<>();
        map.put("errCode", String.valueOf(code));
        map.put("routeType", String.valueOf(routeType));
        map.put("engineType", String.valueOf(engineType));
        map.put("statusCode", String.valueOf(status));
        NaviRaptor.getInstance().reportWithParams("mt_navi_calculate_route_failure", map, "");
    }

    /**
     * Route failures with error code 111 are counted here instead of in the failure report.
     */
    public static void reportIgnoredFailure() {
        NaviRaptor.getInstance().reportWithParams("mt_navi_calculate_route_ignored_failure", new HashMap<String, String>(), "");
    }

    /**
     * 用于地图路线追踪
     */
    public static void reportLocationTrack() {
        // The app version stays empty when no info provider is set.
        InfoProvider statusBean = Navigator.getInstance().getInfoProvider();
        String appVersion = "";
        if (statusBean != null) {
            appVersion = statusBean.getAppVersion();
        }
        Map<String, String> map = new HashMap<>();
        map.put("uuid", DeviceInfoUtil.getUuid(NaviInit.getContext()));
        // Trace and route ids are sent empty for this location event, unlike trackEventReport,
        // which fills them from a path.
        map.put("traceID", "");
        map.put("routeID", "");
        map.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        map.put("trackEvent", trackEventLocation);
        map.put("appVersion", appVersion);
        map.put("naviSDKVersion", "5.7.200.1.4");
        map.put("session_id", Navigator.getInstance().getNaviSessionId());
        NaviRaptor.getInstance().reportWithParams("mt_navi_location_track_info", map, "");
    }

    public static void reportRouteTrack(List<com.meituan.sankuai.navisdk.tbt.model.NaviPath> naviPathList, int errCode, NaviPath[] naviPaths) {
        // A zero errCode ends here, so only non-zero codes produce a route track event.
        // reportCurrentRouteTrack is the path that sends code 0.
        if (errCode == 0) {
            return;
        }

        // Also stops when merging the common data's routes with the given path list finds no main
        // path.
        if (!NaviPathsMergeHelper.mergePaths(Navigator.getInstance().getCommonData().getRoutes(), naviPathList).isMainPathFound()) {
            return;
        }

        String routeId = "";
        String traceId = "";
        if (naviPaths != null) {
            NaviPath naviPath = null;
            // The first engine path with priority 1 supplies the route and trace ids. If none has
            // priority 1, both stay empty.
            for (NaviPath path : naviPaths) {
                if (path.getPriority() == 1) {
                    naviPath = path;
                    break;
                }
            }
            if (naviPath != null) {
                routeId = naviPath.getRouteId();
                if (naviPath.getTraceInfo() != null) {
                    traceId = naviPath.getTraceInfo().getTraceId();
                }
            }
        }
        // The error code is sent as the trackEvent tag, so the event type of this report is the
        // calculation's error code.
        trackEventReport(routeId, traceId, errCode);
    }

    public static void checkTrafficInfo(com.meituan.sankuai.navisdk.tbt.model.NaviPath naviPath, INaviTbt mINaviProxy) {
        // Checks in order for a missing TBT proxy, a missing path, and no traffic info for the
        // path id. The first two stop further checks.
        try {
            if (mINaviProxy == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_on_traffic_error", "iNaviTbt null");
                return;
            }
            if (naviPath == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_on_traffic_error", "naviPath null");
                return;
            }
            if (mINaviProxy.getTrafficInfo(naviPath.pathID) == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_on_traffic_error", "trafficInfo null");
            }
        } catch (Throwable e) {
            RaptorHelper.reportException("mt_navi_navi_callback_on_traffic_error", e);
        }
    }

    /**
     * 分母：混淆路口偏航经过混淆路口时触发
     *
     * @param crossImageInfo 经过的路口数据
     */
    public static void reportConfoundIntersectionPass(CrossImageInfo crossImageInfo) {
        // Sends one report per pass, tagged with session and crossing id. Null crossing info sends
        // nothing and writes no log.
        if (crossImageInfo != null) {
            Map<String, String> tags = new HashMap<>();
            tags.put("session_id", Navigator.getInstance().getNaviSessionId());
            tags.put("cross_id", String.valueOf(crossImageInfo.getCrossId()));
            NaviRaptor.getInstance().reportWithParams("mt_navi_confound_intersection_pass_quantity", tags, "");
            LogHolder.log(2, "分母：混淆路口偏航率，经过混淆路口");
        }
    }

    public static void checkStatisticsInfo(NaviStatisticsInfo naviStatisticsInfo) {
        if (naviStatisticsInfo == null) {
            RaptorHelper.reportError("mt_navi_drive_report_error", "NaviStatisticsInfo");
            return;
        }
        // Each of distance, duration, average speed and maximum speed that is zero or negative
        // gets its own report, so one bad summary can send up to four.
        if (naviStatisticsInfo.getDistance() <= 0) {
            RaptorHelper.reportError("mt_navi_drive_report_error", "NaviStatisticsInfo distance");
        }
        if (naviStatisticsInfo.getDuration() <= 0) {
            RaptorHelper.reportError("mt_navi_drive_report_error", "NaviStatisticsInfo duration");
        }
        if (naviStatisticsInfo.getAvgSpeed() <= 0) {
            RaptorHelper.reportError("mt_navi_drive_report_error", "NaviStatisticsInfo avgspeed");
        }
        if (naviStatisticsInfo.getMaxSpeed() <= 0) {
            RaptorHelper.reportError("mt_navi_drive_report_error", "NaviStatisticsInfo maxspeed");
        }
    }

    /**
     * Builds the same tag set as reportLocationTrack, but takes uuid, event, app version and SDK
     * version from the caller. The parameter trackEventLocation shadows the class constant.
     */
    public static void reportLocationTrackWithParams(String uuid, String trackEventLocation, String appVersion, String naviVersion) {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("traceID", "");
        map.put("routeID", "");
        map.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        map.put("trackEvent", trackEventLocation);
        map.put("appVersion", appVersion);
        map.put("naviSDKVersion", naviVersion);
        map.put("session_id", Navigator.getInstance().getNaviSessionId());
        NaviRaptor.getInstance().reportWithParams("mt_navi_location_track_info", map, "");
    }

    /**
     * 检查起点终点前后数值合理性
     *
     * @param naviStartEndIndex 入口起点终点下标
     * @param naviArrowStartEndIndex 箭头起点终点下标
     */
    public static void checkStartEndIndex(@NonNull CallManager iCallManager, NaviStartEndIndex naviStartEndIndex, NaviArrowStartEndIndex naviArrowStartEndIndex) {
        try {
            int nowCoord;
            // If ICommonData is not available, the call on its result throws and is handled by the
            // catch below with errCode -1.
            NaviLocation location = iCallManager.get(ICommonData.class).getNaviLocation();
            if (location != null) {
                nowCoord = location.getCoordIndex();
            } else {
                nowCoord = -1;
            }
            com.meituan.sankuai.navisdk.tbt.model.NaviPath path = iCallManager.get(ICommonData.class).getCurrentPath();
            if (path == null) {
                return;
            }
            // Uses path.points as the bound, where the zoom and bubble checks use shapePoints.
            int coordNum = ListUtils.arrayLength(path.points);
            // Either range may be null and is then skipped. Every failed check sends its own code:
            // with 20 points, an entrance range of start 25 and end 10 at current index 12 sends
            // codes 1, 3 and 4.
            if (naviStartEndIndex != null) {
                if (naviStartEndIndex.getStartIndex() >= coordNum) {
                    reportEntranceExitError(errStartOverflow);
                }
                if (naviStartEndIndex.getEndIndex() >= coordNum) {
                    reportEntranceExitError(errEndOverflow);
                }
                if (naviStartEndIndex.getStartIndex() > naviStartEndIndex.getEndIndex()) {
                    reportEntranceExitError(errStartAfterEnd);
                }
                if (nowCoord > naviStartEndIndex.getEndIndex()) {
                    reportEntranceExitError(errCoordPastEnd);
                }
            }
            // The arrow range runs the same four checks with codes 5 to 8.
            if (naviArrowStartEndIndex != null) {
                if (naviArrowStartEndIndex.getStartIndex() >= coordNum) {
                    reportEntranceExitError(errArrowStartOverflow);
                }
                if (naviArrowStartEndIndex.getEndIndex() >= coordNum) {
                    reportEntranceExitError(errArrowEndOverflow);
                }
                if (naviArrowStartEndIndex.getStartIndex() > naviArrowStartEndIndex.getEndIndex()) {
                    reportEntranceExitError(errArrowStartAfterEnd);
                }
                if (nowCoord > naviArrowStartEndIndex.getEndIndex()) {
                    reportEntranceExitError(errArrowCoordPastEnd);
                }
            }
        } catch (Throwable e) {
            // A failure inside the checks is logged with errCode -1 and the exception message. A
            // null message becomes the text "null" through string concatenation.
            Map<String, String> map = new HashMap<>();
            map.put("errCode", String.valueOf(-1));
            map.put("errMsg", "" + e.getMessage());
            Statistic.ofString("mt_navi_entrance_exit_error", GsonUtil.toJson(map)).logWithLevel("mtnavi_" + tag, 2);
        }
    }

    public static void checkGpsSignalStrength(int param) {
        // Valid signal strengths are 0 to 4 inclusive. For example, 5 or -1 is reported with the
        // value in the message.
        if (param < 0 || param > 4) {
            try {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_gps_signal_strength", "wrong enum:" + param);
            } catch (Throwable e) {
                RaptorHelper.reportException("mt_navi_navi_callback_gps_signal_strength", e);
            }
        }
    }

    public static void checkHideCrossImage(CallManager iCallManager, int typeId) {
        // Only negative type ids are reported.
        if (typeId < 0) {
            try {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_hide_cross_image", "type id:" + typeId);
            } catch (Throwable e) {
                RaptorHelper.reportException("mt_navi_navi_callback_hide_cross_image", e);
            }
        }
    }

    public static void checkHideLane(int id) {
        if (id < 0) {
            try {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_hide_lane", "wrong id:" + id);
            } catch (Throwable e) {
                RaptorHelper.reportException("mt_navi_navi_callback_hide_lane", e);
            }
        }
    }

    /**
     * Throws if the call manager yields no ICommonData. Both callers wrap this call in their own
     * try.
     */
    private static com.meituan.sankuai.navisdk.tbt.model.NaviPath getCurrentPath(CallManager iCallManager) {
        return iCallManager.get(ICommonData.class).getCurrentPath();
    }

    public static void checkCameraInfo(CallManager iCallManager, NaviCameraInfo naviCameraInfo) {
        try {
            if (naviCameraInfo == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_camera_info", "null");
                return;
            }
            com.meituan.sankuai.navisdk.tbt.model.NaviPath path = getCurrentPath(iCallManager);
            if (path == null) {
                return;
            }
            // The camera index must be below the size of the path's camera list; index 3 with 3
            // cameras is reported. A missing path skips the check without a report.
            if (naviCameraInfo.getCameraIndex() >= ListUtils.listSize(path.getCameraInfoList())) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_camera_info", "camera size");
            }
        } catch (Throwable e) {
            RaptorHelper.reportException("mt_navi_navi_callback_camera_info", e);
        }
    }

    public static void checkNaviInfo(CallManager callManager, NaviInfo naviInfo) {
        try {
            if (naviInfo == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_navi_info", "null");
                return;
            }
            com.meituan.sankuai.navisdk.tbt.model.NaviPath path = getCurrentPath(callManager);
            if (path == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_navi_info", "naviPath is null");
                return;
            }
            // Three independent checks: the remaining distance must not exceed the path distance,
            // the distance to the turn must not exceed the distance to the end, and the time to
            // the turn must not exceed the time to the end.
            if (naviInfo.getDistance2End() > path.pathDistance) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_navi_info", "distance2End");
            }
            if (naviInfo.getDistance2Turn() > naviInfo.getDistance2End()) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_navi_info", "distance2Turn");
            }
            if (naviInfo.getTime2Turn() > naviInfo.getTime2End()) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_navi_info", "time2Turn");
            }
        } catch (Throwable e) {
            RaptorHelper.reportException("mt_navi_navi_callback_navi_info", e);
        }
    }

    public static void checkShowCrossImage(CallManager callManager, CrossImageInfo crossImageInfo) {
        try {
            if (crossImageInfo == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_show_cross_image", "null");
                return;
            }
            if (crossImageInfo.getCrossImageType() < 0) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_show_cross_image", "type");
            }

            // Type 21 is checked only for its in-node-out string. Every other type, including a
            // negative one already reported above, must have a base url, a client id and a
            // background image id.
            if (crossImageInfo.getCrossImageType() == 21) {
                if (TextUtils.isEmpty(crossImageInfo.getInNodeOut())) {
                    RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_show_cross_image", "in node out");
                }
            } else {
                if (TextUtils.isEmpty(crossImageInfo.getImageBaseUrl())) {
                    RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_show_cross_image", "ImageBaseUrl");
                }
                if (TextUtils.isEmpty(crossImageInfo.getImageClientId())) {
                    RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_show_cross_image", "ImageClientId");
                }
                if (TextUtils.isEmpty(crossImageInfo.getBackgroundImageId())) {
                    RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_show_cross_image", "BackgroundImageId");
                }
            }
        } catch (Throwable e) {
            RaptorHelper.reportException("mt_navi_navi_callback_show_cross_image", e);
        }
    }

    public static void checkShowLane(int id) {
        if (id < 0) {
            try {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_show_lane", "wrong id:" + id);
            } catch (Throwable e) {
                RaptorHelper.reportException("mt_navi_navi_callback_show_lane", e);
            }
        }
    }

    /**
     * 上报地图当前路线信息
     */
    public static void reportCurrentRouteTrack() {
        // Reads the path from Navigator, not from a call manager, and always sends event 0, which
        // also writes the extra log line in trackEventReport.
        com.meituan.sankuai.navisdk.tbt.model.NaviPath naviPath = Navigator.getInstance().getCurrentPath();
        String routeId = "";
        String traceId = "";
        if (naviPath != null) {
            routeId = naviPath.routeId;
            NaviRoutePlanResult routePlanResult = naviPath.routePlanResult;
            if (routePlanResult != null && routePlanResult.getTraceInfo() != null) {
                traceId = routePlanResult.getTraceInfo().getTraceId();
            }
        }
        trackEventReport(routeId, traceId, 0);
    }

    public static void checkTts(NaviTts naviTts) {
        // A null TTS reports code 1, and an interrupting TTS skips all checks. A TTS without text
        // must have a ring type from 1 to 8: with empty text, ring type 0 or 9 reports code 2 and
        // ring type 3 passes.
        if (naviTts == null) {
            reportTtsError(errStartOverflow);
            return;
        }
        if (naviTts.interrupt) {
            return;
        }
        if (TextUtils.isEmpty(naviTts.text)) {
            if (naviTts.ringType == 0 || naviTts.ringType > 8) {
                reportTtsError(errEndOverflow);
            }
        }
    }

    public static void checkLocation(CallManager callManager, LocationInfo info) {
        try {
            if (info == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_on_location", "null");
                return;
            }
            NaviLatLng naviLatLng = info.getNaviLatLng();
            if (naviLatLng == null) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_on_location", "NaviLatLng null");
                return;
            }
            // A longitude or latitude of exactly zero counts as invalid, with one report whichever
            // of the two is zero.
            if (naviLatLng.getLongitude() == 0 || naviLatLng.getLatitude() == 0) {
                RaptorHelper.reportErrorWithNavigating("mt_navi_navi_callback_on_location", "NaviLatLng zero");
            }
        } catch (Throwable e) {
            RaptorHelper.reportException("mt_navi_navi_callback_on_location", e);
        }
    }

    /**
     * Entrance/exit codes are only logged as a JSON statistic and are not sent through NaviRaptor,
     * unlike the TTS codes.
     */
    private static void reportEntranceExitError(int errCode) {
        Map<String, String> map = new HashMap<>();
        map.put("errCode", String.valueOf(errCode));
        Statistic.ofString("mt_navi_entrance_exit_error", GsonUtil.toJson(map)).logWithLevel("mtnavi_" + tag, 2);
    }

    private static void reportTtsError(int errCode) {
        Map<String, String> tags = new HashMap<>();
        tags.put("errCode", String.valueOf(errCode));
        NaviRaptor.getInstance().reportWithParams("mt_navi_tts_error", tags, "");
    }

    /**
     * Shared by reportRouteTrack (non-zero codes) and reportCurrentRouteTrack (code 0). The code
     * doubles as the trackEvent tag, and zero also writes a log line.
     */
    private static void trackEventReport(String routeId, String traceId, int errCode) {
        InfoProvider statusBean = Navigator.getInstance().getInfoProvider();
        String appVersion = "";
        if (statusBean != null) {
            appVersion = statusBean.getAppVersion();
        }
        Map<String, String> map = new HashMap<>();
        map.put("uuid", DeviceInfoUtil.getUuid(NaviInit.getContext()));
        map.put("traceID", traceId);
        map.put("routeID", routeId);
        map.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        map.put("trackEvent", String.valueOf(errCode));
        map.put("appVersion", appVersion);
        map.put("naviSDKVersion", "5.7.200.1.4");
        map.put("session_id", Navigator.getInstance().getNaviSessionId());
        NaviRaptor.getInstance().reportWithParams("mt_navi_location_track_info", map, "");
        if (errCode == 0) {
            LogHolder.log(2, "分母：导航纬度出图率，开始导航次数");
        }
    }

    public static void reportTryCatchError(String error) {
        try {
            // Sends the given text under the try-catch metric. A failure while reporting is itself
            // reported as an exception under the same metric.
            RaptorHelper.reportErrorWithNavigating("mt_navi_try_catch_error", error);
        } catch (Throwable e) {
            RaptorHelper.reportException("mt_navi_try_catch_error", e);
        }
    }

    public static void reportWayPoint(String msg) {
        // Delegates to WayPointRaptor with a fixed code of 1 and the caller's message.
        WayPointRaptor.reportWayPointError(1, msg);
    }
}
