/*
 * Computes the navigation map camera (target, zoom, tilt, bearing) so that, while automatic zoom
 * is active, the route from the vehicle to the next guide point stays on screen and clear of
 * overlaid panels. Each location update goes through buildAutoZoomCamera, which checks
 * shouldAutoZoom and throttles recomputation with shouldUpdateZoom. It gets a target from
 * computeTargetZoom, which uses a link-property override or the binary search in
 * searchFittingLevel that projects path points and tests them against view and dodge rects. It
 * then eases toward that target with smoothZoom and dispatches "update_location_camera".
 * Whiteboard handlers registered in the constructor let other agents query the same logic. Target,
 * current level, frame times, dodge rects and tracked guide models persist between calls, so each
 * call builds on the previous frame.
 */
package com.meituan.sankuai.navisdk_ui.map.autozoom;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.AutoZoomRaptor;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.LevelGuideModel;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLink;
import com.meituan.sankuai.navisdk.tbt.model.NaviLinkProp;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.map.suggest.CommonDodgeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.ArrayUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugLayerAgent;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算导航地图自动变化级别的代理
 */

public class NaviAutoLevelAgent extends BaseNaviAgent {

    /**
     * Minimum gap between target recomputations; shouldUpdateZoom rejects any call up to and
     * including 250 ms after the last accepted one.
     */
    private static final int UPDATE_INTERVAL_MS = 250;
    //特定道路属性下使用的固定缩放级别
    private static final float LINK_FIXED_ZOOM_LEVEL = 16.5f;

    /**
     * Views found once in the constructor; any may be null, so every reader checks for null before
     * reading geometry.
     */
    private final View infoPanelView;
    private final View laneGuideView;
    private final View trafficProgressView;
    private final View panelSettingView;
    private final View customBottomView;
    private final View[] dodgeViewsFull;
    private final View[] dodgeViewsPartial;
    private final View speedView;
    private final View elevatedRoadView;
    private final View fullViewText;
    private final View refreshView;
    private final View parallelRoadView;
    /**
     * One holder reused for every debug dispatch; updateDebugView overwrites its fields in place.
     */
    private final DebugLayerAgent.MsgHolder debugMsgHolder = new DebugLayerAgent.MsgHolder();
    /**
     * Receives every zoom level this agent applies or proposes, together with the location and
     * guide model it came from.
     */
    private final ZoomLevelInspector zoomLevelInspector = new ZoomLevelInspector(getContext3());
    @NonNull
    private final ExtremeSmallAreaMonitor extremeSmallAreaMonitor = new ExtremeSmallAreaMonitor();
    /**
     * Guide models tracked by resolveLinkLevel: current advances, and the old one moves here, only
     * when a model with a higher mIndex arrives.
     */
    private LevelGuideModel currentGuideModel;
    private LevelGuideModel previousGuideModel;
    //自动变化级别当前是否生效
    private final Whiteboard.MessageHandler autoLevelEnableHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object arg) {
            // Answers "get_auto_level_enable" with the full runtime gate for the latest view
            // location: config, navigation state, route match and operating/overview state.
            return shouldAutoZoom(getViewData().getLocation());
        }
    };
    private final Whiteboard.MessageHandler autoLevelSwitchHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object arg) {
            // Answers "get_auto_level_switch" with config only: cloud switches plus the user's
            // view option, regardless of navigation state.
            return isAutoLevelAllowed();
        }
    };

    //云端配置自动变化地图级别开关是否打开
    private final Whiteboard.MessageHandler autoLevelCloudSwitchHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object msg) {
            // Answers "get_auto_level_cloud_switch" with cloud config only, ignoring the user's
            // view option.
            return isAutoLevelEnabled();
        }
    };
    /**
     * 更新地图级别最近的时间
     */
    private long lastZoomTimeMillis = 0;
    /**
     * Added in onNaviStop and removed in onReroute; while registered, any state change that is
     * neither guiding nor paused re-pushes the camera.
     */
    private final StateMachineAdapter.OnOpAndOvChangeListener opAndOvChangeListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
        @Override
        public void onOpAndOvChanged(NaviStatusSnapshot s) {
            if (!s.getGuiding() && !s.getPaused()) {
                pushLocationCamera();
            }
        }
    };
    private final Whiteboard.MessageHandler cameraTargetHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object msg) {
            // Answers "get_auto_level_camera_target_position"; a non-location message or inactive
            // auto zoom yields null instead of a camera.
            NaviLocation naviLocation = TypeUtil.castOrNull(msg, NaviLocation.class);
            if (null == naviLocation) {
                return null;
            }

            if (!shouldAutoZoom(naviLocation)) {
                return null;
            }

            // One-shot camera: unlike the location path it neither throttles nor smooths, so it
            // does not disturb frame timing.
            CameraPosition cameraPosition = buildTargetCamera(naviLocation);
            return cameraPosition;
        }
    };
    /**
     * 地图是否在动画中
     */
    private boolean mapAnimating = false;
    /**
     * Last route-matched bearing plus offset, written by updateMapRotation; NaN until the first
     * matched location, then used by computeBearing as the fallback for unmatched fixes.
     */
    private float lastMatchRouteRotation = Float.NaN;
    /**
     * 最近一帧的时间
     */
    private long lastFrameTimeMillis = 0;
    /**
     * 计算出的目标地图级别
     */
    private float targetZoomLevel = -1;
    /**
     * 当前地图级别
     */
    private float currentZoomLevel = -1;
    /**
     * Read once at construction; when false, isPointsClear collects no debug rects and
     * updateDebugView does nothing.
     */
    private boolean debugEnabled = false;
    /**
     * Margin boxes of the points from the most recent isPointsClear call that returned true;
     * replaced only on success.
     */
    private List<Rect> debugRects;

    /**
     * Rebuilt by loadDodgeRects; panel rects are appended later by posted runnables, so right
     * after a rebuild only the configured rects are present.
     */
    private List<Rect> dodgeRects; //需要额外避让的区域
    private final Whiteboard.MessageHandler cameraPositionHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object msg) {
            // Same gating as the target handler but goes through buildAutoZoomCamera, so a query
            // also advances the smoothing state and can use up the throttle window.
            NaviLocation naviLocation = TypeUtil.castOrNull(msg, NaviLocation.class);
            if (null == naviLocation) {
                return null;
            }
            if (!shouldAutoZoom(naviLocation)) {
                return null;
            }
            CameraPosition cameraPosition = buildAutoZoomCamera(naviLocation);
            return cameraPosition;
        }
    };

    /**
     * Order matters: views must be found before the dodge arrays are built, debugEnabled must be
     * set before any search runs, and handlers are registered last.
     */
    public NaviAutoLevelAgent(AgentManager agents, View pane) {
        super(agents, pane);
        infoPanelView = findView(ResourceProxy.ViewId.mtnv_rl_info_panel);
        laneGuideView = findView(ResourceProxy.ViewId.mtnv_ll_guide_lane_root);
        trafficProgressView = findView(ResourceProxy.ViewId.mtnv_fl_traffic_progress_bar);
        panelSettingView = findView(ResourceProxy.ViewId.mtnv_rl_panel_setting_controller);
        customBottomView = findView(ResourceProxy.ViewId.mtnv_ll_custom_bottom_container);
        fullViewText = findView(ResourceProxy.ViewId.mtnv_tv_quanlan_view);
        refreshView = findView(ResourceProxy.ViewId.mtnv_ll_refresh);
        speedView = findView(ResourceProxy.ViewId.mtnv_ll_speed_view);
        parallelRoadView = findView(ResourceProxy.ViewId.mtnv_ll_parallel_road);
        elevatedRoadView = findView(ResourceProxy.ViewId.mtnv_ll_elevated_road);
        // Both arrays list the same views in the same order; buildDodgeRects picks one by route-up
        // mode and appends the configured dodge rects after them.
        dodgeViewsFull = new View[]{speedView, trafficProgressView, refreshView, fullViewText, infoPanelView, parallelRoadView, elevatedRoadView};
        dodgeViewsPartial = new View[]{speedView, trafficProgressView, refreshView, fullViewText, infoPanelView, parallelRoadView, elevatedRoadView};
        // Set here once; later debugger flag changes are not observed.
        initDebugFlag();
        loadDodgeRects(getViewOptions());
        registerWhiteboardHandlers();
    }

    /**
     * Adds rects for the setting panel, the custom bottom container and a band below the info
     * panel; each is read in a posted runnable so geometry reflects a completed layout.
     */
    private void collectDodgeRects() {
        //添加可操作区域
        if (panelSettingView != null && panelSettingView.getVisibility() == View.VISIBLE) {
            // Visibility is checked now, but bounds are read when the runnable runs; coordinates
            // are relative to the view's parent.
            panelSettingView.post(new Runnable() {
                @Override
                public void run() {
                    Rect gRect = new Rect();
                    gRect.left = panelSettingView.getLeft();
                    gRect.top = panelSettingView.getTop();
                    gRect.right = panelSettingView.getRight();
                    gRect.bottom = panelSettingView.getBottom();
                    dodgeRects.add(gRect);
                }
            });
        }
        // Same deferred pattern for the custom bottom container: added only if it is visible at
        // collection time.
        if (null != customBottomView && customBottomView.getVisibility() == View.VISIBLE) {
            customBottomView.post(new Runnable() {
                @Override
                public void run() {
                    Rect gRect = new Rect();
                    gRect.left = customBottomView.getLeft();
                    gRect.top = customBottomView.getTop();
                    gRect.right = customBottomView.getRight();
                    gRect.bottom = customBottomView.getBottom();
                    dodgeRects.add(gRect);
                }
            });
        }
        //信息面板下方的区域
        if (null != infoPanelView) {
            // No visibility check here; the band starts at the panel's bottom edge and extends
            // down by the guide-point margin, keeping guide points clear of the lane guide area.
            infoPanelView.post(new Runnable() {
                @Override
                public void run() {
                    Rect gRect = new Rect();
                    gRect.left = infoPanelView.getLeft();
                    gRect.top = infoPanelView.getBottom();
                    gRect.right = infoPanelView.getRight();
                    // Example: 10 dp extra margin at density 3 gives 30 px, and in driving mode
                    // the lane line height and top margin are added on top.
                    gRect.bottom = infoPanelView.getBottom() + getGuidePointTopMargin();
                    dodgeRects.add(gRect);
                }
            });
        }
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        getStateMachineAdapter().addOpAndOvListener(opAndOvChangeListener);
    }

    @Override
    public void onReroute() {
        // On reroute the listener is detached; re-adding happens only in onNaviStop.
        super.onReroute();
        getStateMachineAdapter().removeOpAndOvListener(opAndOvChangeListener);
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);

        loadDodgeRects(oldOptions);


        // 非操作状态且非概览状态
        if (!getStateMachineAdapter().isOperating() && !getStateMachineAdapter().isOverview()) {
            pushLocationCamera();
        }
    }

    @Override
    public void onLocationUpdate(NaviLocation loc) {
        super.onLocationUpdate(loc);
        if (null == loc) {
            return;
        }

        CameraPosition cp = buildAutoZoomCamera(loc);
        getWhiteboard().dispatch("update_location_camera", cp);
    }

    @NonNull
    private CameraPosition buildAutoZoomCamera(NaviLocation naviLocation) {
        CameraPosition cp;

        // The live map zoom is the starting value that computeTargetZoom clamps, and the base that
        // smoothing moves from.
        float tZoom = getMtMap2().getZoomLevel();
        float tTilt = getCameraTilt();
        // Called on every fix, even without auto zoom, because computeBearing also refreshes
        // lastMatchRouteRotation.
        float bearing = computeBearing(naviLocation);
        if (shouldAutoZoom(naviLocation)) {
            long time = System.currentTimeMillis();
            LevelGuideModel guideModel = Navigator.getInstance().getLevelGuideModel();
            // Between accepted recomputations, targetZoomLevel keeps its old value, but smoothing
            // below still runs on every call.
            if (shouldUpdateZoom(time)) {
                AutoZoomRaptor.checkLevelGuide(getCallManager(), guideModel);
                // 计算下一个缩放级别
                targetZoomLevel = computeTargetZoom(tZoom, bearing, naviLocation, currentZoomLevel, guideModel, getDefaultZoomLevel());
                updateDebugView(guideModel);
            }
            // A target of -1 means none has been computed yet, so the default is used. On the
            // first call lastFrameTimeMillis is 0, the step clamps to 1, and the zoom jumps
            // straight to the target.
            tZoom = currentZoomLevel = smoothZoom(tZoom, targetZoomLevel < 0 ? getDefaultZoomLevel() : targetZoomLevel, time);
            zoomLevelInspector.inspect(tZoom, naviLocation, guideModel);
            cp = makeCameraPosition(naviLocation, currentZoomLevel, tTilt, bearing);
        } else {
            tZoom = getManualZoomLevel();
            cp = makeCameraPosition(naviLocation, tZoom, tTilt, bearing);
        }
        return cp;
    }

    private CameraPosition makeCameraPosition(NaviLocation naviLocation, float tZoom, float tTilt, float bearing) {
        // Returns null for a null location rather than building a camera without a target.
        if (null == naviLocation) {
            return null;
        }
        CameraPosition cp = new CameraPosition(naviLocation.getLatLng(), tZoom, tTilt, bearing);
        return cp;
    }

    /**
     * Clamps the incoming zoom to the guide model's range; a model min or max of 0 falls back to
     * the cloud limit. Example: cloud 14–18 with a model max of 17 gives 14–17, so an input of
     * 18.2 becomes 17. Unmatched coordinates return the default, invalid models return the default
     * only before any level exists, then link rules or the fitting search decide.
     */
    private float computeTargetZoom(float zoom, float mapRotate, NaviLocation naviLocation, float currentZoomLevel, LevelGuideModel guideModel, float defaultZoomLevel) {
        float mt_navi_auto_zoom_max_level = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_auto_zoom_max_level;
        float mt_navi_auto_zoom_min_level = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_auto_zoom_min_level;
        if (null == guideModel) {
            // With no guide model there is no guide point to fit, so only the cloud range applies.
            return Math.min(Math.max(zoom, mt_navi_auto_zoom_min_level), mt_navi_auto_zoom_max_level);
        } else {
            float max = guideModel.mMaxLevel == 0 ? mt_navi_auto_zoom_max_level : guideModel.mMaxLevel;
            float min = guideModel.mMinLevel == 0 ? mt_navi_auto_zoom_min_level : guideModel.mMinLevel;
            zoom = Math.min(Math.max(zoom, min), max);

            NaviPath path = Navigator.getInstance().getCurrentPath();
            if (null == path) {
                return zoom;
            }

            if (null == naviLocation) {
                return zoom;
            }

            int coordIndex = naviLocation.matchInfo.coordIndex;
            // A negative coordinate index means the fix has no path coordinate to start the point
            // set from.
            if (coordIndex < 0) {
                return defaultZoomLevel;
            }
            NaviPoint currentPos = new NaviPoint(naviLocation.latitude, naviLocation.longitude);
            // Overwrites mPoints on the shared model, so reportNextCoordinate and
            // isSameGuideRegion see the points from the vehicle up to the guide point.
            guideModel.mPoints = buildPathPoints(path, coordIndex, guideModel.mIndex, currentPos);
            //上报下一个坐标
            reportNextCoordinate(guideModel);
            if (null == guideModel.mPoints || guideModel.mPoints.length <= 0) {
                return zoom;
            }

            if (guideModel.isInvalid()) {
                if (currentZoomLevel < 0) {
                    return defaultZoomLevel;
                } else {
                    return zoom;
                }
            }

            // With the region flag off, link properties and guide-region tracking can fix the
            // level; a null result falls through to the fitting search.
            if (!Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_auto_level_region) {
                Float guideLevel = resolveLinkLevel(naviLocation.linkIndex, guideModel, zoom, path, currentZoomLevel);
                if (guideLevel != null) {
                    return guideLevel;
                }
            }

            // The bearing is used when projecting, so a rotated map is fitted as it will actually
            // be shown.
            float targetLevel = searchFittingLevel(zoom, mapRotate, min, max, guideModel.mPoints);

            return targetLevel;
        }
    }

    /**
     * Returns the clamped zoom if the link index is out of range and the link's fixed level if a
     * property matches. It returns currentZoomLevel when successive guide points stay in one
     * region, and null otherwise so the caller runs the search.
     */
    private Float resolveLinkLevel(int linkIndex, LevelGuideModel guideModel, float zoom, NaviPath path, float currentZoomLevel) {
        NaviLink link = ListUtils.getArrayElement(path.links, linkIndex);
        if (link == null) {
            return zoom;
        }
        float linkLevel = getLinkZoomLevel(link, zoom);
        if (linkLevel != -1) {
            return linkLevel;
        } else {
            if (currentGuideModel == null) {
                currentGuideModel = guideModel;
            }
            // Only a strictly higher index advances the pair; repeated or earlier indexes leave
            // the tracking unchanged.
            if (guideModel.mIndex > currentGuideModel.mIndex) {
                previousGuideModel = currentGuideModel;
                currentGuideModel = guideModel;
            }
            //仍处于同一引导区域，保持当前级别
            if (isSameGuideRegion(currentGuideModel, previousGuideModel)) {
                return currentZoomLevel;
            }
        }
        return null;
    }

    /**
     * Priority: walking head-up cases first, then north-up (0), then the matched route bearing
     * plus offset. After that come fallbacks for unmatched fixes by navigation and riding/walking
     * mode, and finally the raw fix bearing plus offset.
     */
    private float computeBearing(@NonNull NaviLocation loc) {
        updateMapRotation(loc);
        NaviRouteMode mode = EngineTypeHelper.getRouteMode(this);
        switch (mode) {
            case Walking: {
                if (getStateMachineAdapter().isHeadUp()) {
                    // A nonzero signDirectType uses the fix's own bearing without the rotate
                    // offset.
                    if (loc.signDirectType != 0) {
                        return loc.bearing;
                    }
                    if (loc.isMatchRoute && loc.matchInfo != null) {
                        float routeBearing = loc.matchInfo.routeBearing;
                        return routeBearing;
                    } else {
                        float rotation = getCameraBearing();
                        if (!Float.isNaN(rotation)) {
                            return rotation;
                        }
                    }
                }
                break;
            }
        }
        if (getStateMachineAdapter().isNorthUp()) {
            return 0;
        }

        Float routeBearing = getRouteBearing(loc);
        if (loc.isMatchRoute && routeBearing != null) {
            return routeBearing + getAutoRotateOffset(loc);
        } else if (isNavigating2()) {
            // Reusing the last matched rotation keeps the map from swinging to a noisy raw heading
            // while the fix is off route.
            if (!Float.isNaN(lastMatchRouteRotation)) {
                return lastMatchRouteRotation;
            } else {
                return loc.bearing + getAutoRotateOffset(loc);
            }
        } else if (EngineTypeHelper.isRidingWalkingMode(this)) {
            //步行骑行
            if (!Float.isNaN(lastMatchRouteRotation)) {
                return lastMatchRouteRotation;
            } else {
                float rotation = getCameraBearing();
                if (!Float.isNaN(rotation)) {
                    return rotation;
                }
            }
            //地图旋转默认角度为0.
            return 0;
        }
        return loc.bearing + getAutoRotateOffset(loc);
    }

    private float getCameraBearing() {
        CameraPosition cp = getMtMap2().getCameraPosition();
        // NaN signals that there is no camera; callers test for it with Float.isNaN.
        return cp == null ? Float.NaN : cp.bearing;
    }

    /**
     * The first slot holds the current position, followed by path points coordIndex+1 through
     * index. Example: coordIndex 10 and index 14 give a length of 4, so the result is [current,
     * p11, p12, p13, p14]. If index ≤ coordIndex, only [current] remains.
     */
    private NaviPoint[] buildPathPoints(NaviPath path, int coordIndex, int index, NaviPoint point) {
        NaviPoint[] mPathPoints = path.points;
        if (null == mPathPoints) {
            return null;
        }
        //构造点集：第一个点为当前位置，其后为路线上当前位置之后到机动点为止的形状点
        int arrayLength = Math.max(index - coordIndex - 1 + 1, 0);
        NaviPoint[] resultPoints = new NaviPoint[arrayLength + 1];
        ListUtils.copyArray(mPathPoints, coordIndex + 1, resultPoints, 1, arrayLength);
        // The array always has at least one slot, so the current position always fills index 0.
        if (resultPoints.length > 0) {
            resultPoints[0] = point;
        }
        return resultPoints;
    }

    private Float getRouteBearing(@NonNull NaviLocation loc) {
        // Boxed result: null means no match info, which computeBearing and updateMapRotation treat
        // as no route bearing.
        LocMatchInfo matchInfo = loc.matchInfo;
        if (matchInfo == null) {
            return null;
        }
        return matchInfo.routeBearing;
    }

    /**
     * Projects the points under a hypothetical camera centred on the first point at the given zoom
     * and bearing, without moving the map. Null points and points without a LatLng are skipped and
     * logged, so the result can be shorter than the input.
     */
    private Point[] toScreenPoints(float zoom, float bearing, NaviPoint[] points) {
        if (null == points) {
            return null;
        }
        if (0 == points.length) {
            return new Point[0];
        }

        List<LatLng> latLngList = new ArrayList<>();
        for (NaviPoint point : points) {
            if (null == point) {
                continue;
            }
            LatLng latLng = point.getLatLng();
            if (latLng != null) {
                latLngList.add(latLng);
                continue;
            }
            Statistic.newEntity().monitor(NaviAutoLevelAgent.class, "getScreenPoint", "point.getLatLng() is null");
        }
        LatLng[] arrLatlngs = latLngList.toArray(new LatLng[0]);
        if (ArrayUtils.hasNullElement(arrLatlngs)) {
            Statistic.newEntity().monitor(NaviAutoLevelAgent.class, "toScreenLocations", "getScreenPoint arrLatlngs Contains Null");
            return null;
        }
        // The tilt is NaN here, so the projection uses only zoom and bearing for this test camera.
        CameraPosition cp = new CameraPosition(arrLatlngs[0], zoom, Float.NaN, bearing);
        Point[] locations = getMtMap2().getProjection().toScreenLocations(arrLatlngs, cp);
        return locations;
    }

    /**
     * 地图可显示区域（左右各留出边距）
     */
    private Rect getViewRect() {
        // Insets of 35 dp on each side; at density 3 that is 105 px, so points must keep clear of
        // the screen's left and right edges.
        Rect actualRect = new Rect();
        actualRect.left = getView().getLeft() + PhoneUtils.dp2px(35);
        actualRect.top = getView().getTop();
        actualRect.right = getView().getRight() - PhoneUtils.dp2px(35);
        actualRect.bottom = getView().getBottom();
        return actualRect;
    }

    /**
     * Starts from the default zoom, with bearing 0 unless route-up (then the raw fix bearing).
     * Returns null when auto zoom is inactive or there is no guide model, and a computed but
     * unsmoothed camera otherwise.
     */
    private CameraPosition buildTargetCamera(NaviLocation naviLocation) {
        float tZoom = getDefaultZoomLevel();
        float tTilt = getCameraTilt();
        float bearing = 0;
        if (getStateMachineAdapter().isRouteUp()) {
            bearing = naviLocation.bearing;
        }

        CameraPosition cp;
        if (shouldAutoZoom(naviLocation)) {
            LevelGuideModel guideModel = Navigator.getInstance().getLevelGuideModel();
            if (null != guideModel) {
                AutoZoomRaptor.checkLevelGuide(getCallManager(), guideModel);
                // 计算下一个缩放级别
                tZoom = computeTargetZoom(tZoom, bearing, naviLocation, currentZoomLevel, guideModel, getDefaultZoomLevel());
                zoomLevelInspector.inspect(tZoom, naviLocation, guideModel);
                cp = makeCameraPosition(naviLocation, tZoom, tTilt, bearing);
                return cp;
            }
        }
        return null;
    }

    /**
     * 获取相机的tilt，即3D地图下倾斜角度
     */
    private float getCameraTilt() {
        // Keeps the user's current 3D tilt; 0 when there is no camera yet.
        if (getMtMap2().getCameraPosition() != null) {
            return getMtMap2().getCameraPosition().tilt;
        }
        return 0;
    }

    /**
     * The array has views.length+extra slots: each view slot holds that view's bounds, or an empty
     * Rect when the view is null or not visible. The trailing extra slots are left for
     * buildDodgeRects to fill.
     */
    private Rect[] buildRects(View[] views, int extra) {
        Rect[] rects = new Rect[views.length + extra];
        for (int i = 0; i < views.length; i++) {
            Rect logoRect = new Rect();
            View v = views[i];
            if (v != null && v.getVisibility() == View.VISIBLE) {
                logoRect.left = v.getLeft();
                logoRect.top = v.getTop();
                logoRect.right = v.getRight();
                logoRect.bottom = v.getBottom();
            }
            rects[i] = logoRect;
        }
        return rects;
    }

    /**
     * 云端配置自动变化地图级别开关是否打开
     */
    private boolean isAutoLevelEnabled() {
        // The master cloud switch must be on, then the per-mode switch decides; modes other than
        // the three listed count as enabled.
        if (!UIAbbr.getBusinessConfig().mt_navi_auto_level) {
            return false;
        }
        NaviRouteMode mode = EngineTypeHelper.getRouteMode(this);
        switch (mode) {
            case Driving: {
                return UIAbbr.getBusinessConfig().mt_navi_auto_level_drive;
            }
            case Walking: {
                return UIAbbr.getBusinessConfig().mt_navi_auto_level_walk;
            }
            case Riding: {
                return UIAbbr.getBusinessConfig().mt_navi_auto_level_ride;
            }
        }
        return true;
    }

    private float getDefaultZoomLevel() {
        // Per-mode cloud default; any other mode uses the driving default.
        NaviRouteMode mode = EngineTypeHelper.getRouteMode(this);
        switch (mode) {
            case Driving: {
                return Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_auto_zoom_default_driving;
            }
            case Walking: {
                return Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_auto_zoom_default_walking;

            }
            case Riding: {
                return Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_auto_zoom_default_riding;
            }
        }
        return Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_auto_zoom_default_driving;
    }

    /**
     * Linear easing by elapsed time. Example: 250 ms since the last frame with current 15 and
     * target 17 gives a step of 0.25, so the result is 15.5. Gaps of a second or more reach the
     * target at once.
     */
    private float smoothZoom(float currentZoom, float targetZoom, long now) {
        // 步进不超过1, 即 1 秒以内
        float step = Math.min((now - lastFrameTimeMillis) / 1000.0f, 1);
        // 最近一帧的时间
        lastFrameTimeMillis = now;
        return currentZoom + (targetZoom - currentZoom) * step;
    }

    private boolean fitsScreen(float zoom, float bearing, NaviPoint[] points, int margin) {
        // A level fits when every projected point passes isPointsClear with the given margin.
        Point[] screenPoints = toScreenPoints(zoom, bearing, points);
        return isPointsClear(screenPoints, margin);
    }

    private boolean isPointsClear(Point[] screenPoints, int margin) {
        // Dodge rects are rebuilt on each call, so panel visibility changes are picked up during a
        // search.
        Rect viewRect = getViewRect();
        Rect[] rects = buildDodgeRects(getStateMachineAdapter().isRouteUp());
        // No points to place counts as clear.
        if (null == screenPoints || screenPoints.length == 0) {
            return true;
        }
        List<Rect> rt = new ArrayList<>();
        for (Point point : screenPoints) {
            //检查点是否在可显示区域内
            if (!viewRect.contains(point.x, point.y)) {
                return false;
            }

            // A square of side 2*margin around each point; if it touches any dodge rect, the point
            // counts as obscured.
            Rect myRect = new Rect(point.x - margin, point.y - margin, point.x + margin, point.y + margin);

            //检查点是否在避让区域内
            for (Rect r : rects) {
                if (Rect.intersects(myRect, r)) {
                    return false;
                }
            }
            if (debugEnabled) {
                rt.add(myRect);
            }
        }
        // Only a successful check replaces debugRects, so they always describe a level that fit.
        debugRects = rt;
        return true;
    }

    /**
     * 检查屏幕上方指定比例的区域内是否没有路线经过
     *
     * @param screenPoints      点集的屏幕坐标
     * @param areaScreenPercent 区域占屏幕高度的比例
     * @param isShowCross       当前是否显示路口模型
     * @return 没有线段经过该区域时返回true
     */
    private boolean isScreenAreaClear(Point[] screenPoints, float areaScreenPercent, boolean isShowCross) {
        // Example: a view from 0 to 2000 px with a percent of 0.3 gives top = 1400, so the check
        // rect covers y 0–1400. Success has side effects: the monitor is notified and the
        // inspector's change time is set.
        if (null == screenPoints || screenPoints.length == 0) {
            return false;
        }
        if (areaScreenPercent <= 0) {
            return false;
        }
        if (isShowCross) {
            return false;
        }

        // The area test only applies in route-up mode; any other mode rejects the level here.
        if (!getStateMachineAdapter().isRouteUp()) {
            return false;
        }

        //计算当前地图windows显示面积
        Rect viewRect = getViewRect();
        int top = viewRect.top + (int) ((viewRect.bottom - viewRect.top) * (1 - areaScreenPercent));
        Rect checkRect = new Rect(viewRect.left, viewRect.top, viewRect.right, top);
        //计算,只要有一条线段路过该矩形，直接返回false
        for (int i = 1; i < ListUtils.arrayLength(screenPoints); i++) {
            Point point1 = ListUtils.getArrayElement(screenPoints, i - 1);
            Point point2 = ListUtils.getArrayElement(screenPoints, i);
            if (point1 == null || point2 == null) {
                continue;
            }
            if (CommonDodgeHelper.isSegmentIntersectRect(checkRect, point1, point2)) {
                return false;
            }
        }
        if (UIAbbr.getBusinessConfig().mt_navi_auto_level_screen_area_monitor_enable) {
            extremeSmallAreaMonitor.checkRouteChange();
        }
        zoomLevelInspector.setLastLevelChangeTime(System.currentTimeMillis());
        return true;
    }

    /**
     * All conditions must hold: config plus user option, active navigation, a route-matched fix,
     * no head-up fix with signDirectType set, and no user operation or overview.
     */
    private boolean shouldAutoZoom(NaviLocation naviLocation) {
        if (!isAutoLevelAllowed()) {
            return false;
        }
        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return false;
        }
        if (null == naviLocation) {
            return false;
        }
        if (!naviLocation.isMatchRoute) {
            return false;
        }
        if (getStateMachineAdapter().isHeadUp() && naviLocation.signDirectType != 0) {
            return false;
        }
        return !getStateMachineAdapter().isOperating() && !getStateMachineAdapter().isOverview();
    }

    /**
     * The timestamp moves only on acceptance, so rejected calls do not push the next window back.
     */
    private boolean shouldUpdateZoom(long now) {
        if (isLoading()) {
            return false;
        } else if (now - lastZoomTimeMillis <= UPDATE_INTERVAL_MS) {
            return false;
        } else if (isNavigating2()) {
            return false;
        }
        lastZoomTimeMillis = now;
        return true;
    }

    /**
     * The same route md5 (two nulls count as equal), a strictly newer index, and guide end points
     * no more than 150 apart by MapUtils.calculateDistance. When true, resolveLinkLevel holds the
     * current level instead of re-fitting.
     */
    private boolean isSameGuideRegion(LevelGuideModel current, LevelGuideModel perv) {
        if (current == null || perv == null) {
            return false;
        }
        if (!TextUtils.equals(current.mMd5, perv.mMd5)) {
            return false;
        }
        if (current.mIndex <= perv.mIndex) {
            return false;
        }
        NaviPoint point1 = ListUtils.getLastArrayElement(current.mPoints);
        NaviPoint point2 = ListUtils.getLastArrayElement(perv.mPoints);
        if (point1 == null || point2 == null) {
            return false;
        }
        float distance = MapUtils.calculateDistance(point1.getLatLng(), point2.getLatLng());
        return distance <= 150;
    }

    private void updateDebugView(LevelGuideModel guideModel) {
        //Debug数据的填充
        if (debugEnabled) {
            // Without a guide model there are no limits or type to show, so nothing is sent.
            if (null == guideModel) {
                return;
            }
            debugMsgHolder.current = currentZoomLevel;
            debugMsgHolder.target = targetZoomLevel;
            debugMsgHolder.max = guideModel.mMaxLevel;
            debugMsgHolder.min = guideModel.mMinLevel;
            debugMsgHolder.type = guideModel.mType;
            //将点的避让矩形区域传递给DebugView
            if (!ListUtils.isListEmpty(debugRects)) {
                debugMsgHolder.rects = debugRects;
            }
            getWhiteboard().dispatch("update_debug_view", debugMsgHolder);
            //绘制自动变化地图级别的矩形区域
            getWhiteboard().dispatch("debug_view_draw_rect", debugMsgHolder);
        }
    }

    private void registerWhiteboardHandlers() {
        // Five query keys answered by the handlers above, plus one listener that records map
        // animation state.
        getWhiteboard().register("get_auto_level_enable", autoLevelEnableHandler);
        getWhiteboard().register("get_auto_level_switch", autoLevelSwitchHandler);
        getWhiteboard().register("get_auto_level_cloud_switch", autoLevelCloudSwitchHandler);
        getWhiteboard().register("get_auto_level_camera_position", cameraPositionHandler);
        getWhiteboard().register("get_auto_level_camera_target_position", cameraTargetHandler);
        getWhiteboard().register("unity_map_is_animating", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // Non-Boolean messages are ignored and leave the last animation state.
                if (msg instanceof Boolean) {
                    mapAnimating = (Boolean) msg;
                }
                return null;
            }
        });
    }

    private void pushLocationCamera() {
        // Re-centres on the common data's location using the last smoothed level and the current
        // map bearing; zoom is not recomputed here.
        if (!shouldAutoZoom(getViewData().getLocation())) {
            return;
        }
        ICommonData data = Navigator.getInstance().getCommonData();
        if (data == null) {
            return;
        }
        NaviLocation loc = data.getNaviLocation();
        if (loc != null && getMtMap2().getCameraPosition() != null) {
            // currentZoomLevel is -1 until buildAutoZoomCamera has smoothed once.
            CameraPosition cp = makeCameraPosition(loc, currentZoomLevel, getCameraTilt(), getMtMap2().getCameraPosition().bearing);
            getWhiteboard().dispatch("update_location_camera", cp);
        }
    }

    private int getGuidePointTopMargin() {
        // Cloud margin in dp converted to px; outside riding and walking, the lane line height and
        // its top margin are added because the lane guide sits there.
        int keepTopMargin = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_auto_level_guide_point_top_extra_margin);
        if (!EngineTypeHelper.isRidingWalkingMode(this)) {
            //车道线高度 + 车道线顶部间隔
            keepTopMargin += (int) (PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_lane_line_height) + PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_lane_line_margin_top));
        }
        return keepTopMargin;
    }

    /**
     * Scans properties in order and returns on the first recognised code: 20–23 give the fixed
     * level, 2 passes the zoom through, and no match gives -1.
     */
    private float getLinkZoomLevel(NaviLink link, float zoom) {
        if (link == null) {
            return -1;
        }
        for (NaviLinkProp linkProp : link.props) {
            if (linkProp != null) {
                int[] propLinkArray = linkProp.props;
                for (int linkPropArray : propLinkArray) {
                    if (linkPropArray == 20 || linkPropArray == 21 || linkPropArray == 22 || linkPropArray == 23) {
                        return LINK_FIXED_ZOOM_LEVEL;
                    } else if (linkPropArray == 2) {
                        return zoom;
                    }
                }
            }
        }
        return -1;
    }

    private float getManualZoomLevel() {
        // While the user operates, their zoom is returned unchanged.
        float tZoom = getMtMap2().getZoomLevel();
        if (getStateMachineAdapter().isOperating()) {
            return tZoom;
        }
        // During animation the map's reported zoom is replaced by the default level before range
        // limiting.
        if (mapAnimating) {
            tZoom = getDefaultZoomLevel();
        }
        float minLevel;
        float maxLevel;
        switch (EngineTypeHelper.getRouteMode(this)) {
            case Riding: {
                minLevel = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_manual_zoom_ride_min_level;
                maxLevel = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_manual_zoom_ride_max_level;
                break;
            }
            case Walking: {
                minLevel = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_manual_zoom_walk_min_level;
                maxLevel = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_manual_zoom_walk_max_level;
                break;
            }
            default: {
                minLevel = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_manual_zoom_drive_min_level;
                maxLevel = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_manual_zoom_drive_max_level;
                break;
            }
        }

        //级别配置不合理时使用现有级别
        if (minLevel > maxLevel || minLevel < 0 || maxLevel < 0) {
            return tZoom;
        }
        if (tZoom < minLevel) {
            return minLevel;
        } else if (tZoom <= maxLevel) {
            return tZoom;
        } else {
            return maxLevel;
        }
    }

    private void initDebugFlag() {
        // Debug mode follows whether the debugger has reached FLAG_BIT_3.
        debugEnabled = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_3);
    }

    /**
     * Empty override: the agent acts only through location updates, view option changes, state
     * listeners and whiteboard queries.
     */
    @Override
    public void onNaviStart() {
    }

    private boolean isAutoLevelAllowed() {
        // The cloud switches and the user's auto-zoom view option must both be on.
        return isAutoLevelEnabled() && getViewOptions().isAutoChangeZoom();
    }

    /**
     * A fresh list replaces dodgeRects each call; configured rects are copied first, then panel
     * rects are added asynchronously by collectDodgeRects.
     */
    private void loadDodgeRects(@NonNull NaviViewOptions oldOptions) {
        List<Rect> rects = new ArrayList<>();
        //获取配置的避让区域
        List<Rect> autoLevelDodgeRectList = oldOptions.getAutoLevelDodgeRectList();
        for (int i = 0; i < ListUtils.listSize(autoLevelDodgeRectList); i++) {
            rects.add(ListUtils.getListElement(autoLevelDodgeRectList, i));
        }
        dodgeRects = rects;
        //采集界面上的避让区域
        collectDodgeRects();
    }

    private void updateMapRotation(@NonNull NaviLocation loc) {
        // Only route-matched fixes update the stored rotation, which is also published on the
        // whiteboard for other agents.
        Float routeBearing = getRouteBearing(loc);
        if (loc.isMatchRoute && routeBearing != null) {
            lastMatchRouteRotation = routeBearing + getAutoRotateOffset(loc);
            getWhiteboard().put("last_match_route_map_rotation", lastMatchRouteRotation);
        }
    }

    /**
     * 获取自定义地图旋转偏移量
     *
     * @param naviLocation
     * @return
     */
    private float getAutoRotateOffset(@NonNull NaviLocation naviLocation) {
        // Other agents may supply an offset through "get_auto_rotate"; a missing or non-Float
        // reply gives 0.
        Float offset = TypeUtil.castOrNull(ListUtils.getSingleElement(getWhiteboard().dispatch("get_auto_rotate", naviLocation)), Float.class);
        return offset == null ? 0F : offset;
    }

    /**
     * Example: 7 views and 3 dodge rects give a 10-slot array, where slots 0–6 hold view bounds
     * and slots 7–9 hold the dodge rects.
     */
    private Rect[] buildDodgeRects(boolean routeUp) {
        View[] views;
        if (routeUp) {
            views = dodgeViewsFull;
        } else {
            views = dodgeViewsPartial;
        }
        Rect[] rects = buildRects(views, ListUtils.listSize(dodgeRects));
        for (int i = 0; i < ListUtils.listSize(dodgeRects); i++) {
            Rect r = ListUtils.getListElement(dodgeRects, i);
            ListUtils.setArrayElement(rects, ListUtils.arrayLength(views) + i, r);
        }
        return rects;
    }

    private int getAroundPointMargin() {
        // Cloud-configured margin around each point, converted from dp to px.
        return PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_auto_level_guide_point_around_margin);
    }

    /**
     * Binary search on zoom between min and max+0.01 down to 0.01, treating fit as monotone: a
     * fitting mid raises the lower bound and a failing one lowers the upper. Example: 14–18 first
     * tests 16.005 and ends after about nine steps. If nothing fits, the result stays at min
     * unless the fallback applies.
     */
    private float searchFittingLevel(float defaultLevel, float mapRotate, float min, float max, NaviPoint[] points) {
        float currLevel = min;
        float maxLevel = max + 0.01f;
        float macroPercent = UIAbbr.getBusinessConfig().mt_navi_auto_level_screen_area_percent;  //面积百分比
        int margin = getAroundPointMargin(); //避让外边距
        if (macroPercent <= 0) {    //policy 1: macroPercent <= 0 直接点集检查
            // Point test only: each mid must pass fitsScreen with the full margin.
            while (maxLevel - currLevel > 0.01f) {
                float mid = (currLevel + maxLevel) / 2;
                if (!fitsScreen(mid, mapRotate, points, margin)) {
                    maxLevel = mid;
                } else {
                    currLevel = mid;
                }
            }
        } else {
            //policy 2: macroPercent > 0 点集检查和面积检查
            boolean isShowCross = TypeUtil.unboxOrDefault(getWhiteboard().dispatchTyped("get_showing_cross", null, Boolean.class), false);
            while (maxLevel - currLevel > 0.01f) {
                float mid = (currLevel + maxLevel) / 2;
                Point[] screenPoints = toScreenPoints(mid, mapRotate, points);
                // With a positive area percent, a level passes if the points are clear or the
                // upper screen area has no route, so a clear area alone can accept it.
                if (isPointsClear(screenPoints, margin) || isScreenAreaClear(screenPoints, macroPercent, isShowCross)) {
                    //当前检测级别合适，更新当前可用级别
                    currLevel = mid;  //更新当前级别
                } else {
                    //当前级别不合适时，不管是点集还是面积不合适都进行级别回退
                    maxLevel = mid;
                }
            }
        }
        //结果低于传入级别时，若传入级别在缩小的边距下仍可容纳点集，则使用传入级别
        if (currLevel < defaultLevel) {
            // The input zoom is kept if it still fits with 30% of the margin (20 px becomes 6 px),
            // so small obstructions do not force a zoom-out.
            if (fitsScreen(defaultLevel, mapRotate, points, (int) (margin * 0.3f))) {
                return defaultLevel;
            }
        }

        return currLevel;
    }

    /**
     * 上报下一个坐标
     *
     * @param guideModel
     */
    private void reportNextCoordinate(LevelGuideModel guideModel) {
        // The last point of the guide model is the guide point; it is logged to the debugger and
        // skipped when the point set is empty.
        NaviPoint naviPoint = ListUtils.getLastArrayElement(guideModel.mPoints);
        if (naviPoint == null) {
            return;
        }
        Navigator.getInstance().getDebugger().logLocation(INavigateDebuggerListener.LocType.NAVI_NEXT_COOR, -1, naviPoint.getLatLng(), debugEnabled);
    }

}
