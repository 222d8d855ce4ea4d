/*
 * Draws the navigation routes on the map and keeps them in step with the navigator's route data,
 * selection state and style options. Each route gets a coloured traffic polyline in routeLines and
 * a gray "passed" polyline in grayRouteLines. Fresh route results go through reloadRoutes, which
 * merges the drawn paths with the new ones and redraws only what changed. Traffic and style
 * refreshes restyle the existing lines through refreshRoutes. Location updates move the progress
 * point along mainRoutePolyline. Per-route highlight, dim or hidden states arrive over the
 * whiteboard, are kept in routeStatusMap and are read back by every drawing method.
 */
package com.meituan.sankuai.navisdk_ui.map.route;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultCalculateRouteListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviPathsMergeHelper;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLink;
import com.meituan.sankuai.navisdk.tbt.model.NaviLinkName;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.EnvUtils;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.MapUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitMapConsants;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * An agent driven by navigator listeners, lifecycle callbacks and whiteboard messages; all drawing
 * goes through drawNaviPath, so the two polyline maps and mainRoutePolyline stay consistent with
 * one another.
 */
public class NaviRouteAgent extends BaseNaviAgent {
    /**
     * Route display states used as the values of routeStatusMap and of the map returned by the
     * "query_route_status" whiteboard query; any other value is treated as visible but not in
     * focus.
     */
    public static final int STATUS_HIGHLIGHT = 0;  // 高亮
    public static final int STATUS_DIM = 1;  // 低亮
    public static final int STATUS_HIDDEN = 2;  // 隐藏

    /**
     * Arrow spacing used whenever the overlay options return a null route arrow space.
     */
    private static final int DEFAULT_ARROW_SPACE = 84;
    private static final int DEFAULT_MAIN_LINE_WIDTH = 12;
    /**
     * Used both as a dp width (converted with dp2px) for dotted polylines and, unconverted, as the
     * dot width of their pattern.
     */
    private static final int DEFAULT_DOT_LINE_WIDTH = 12;

    private final BitmapDescriptor arrowIcon; // 箭头样式
    /**
     * A 1x1 ALPHA_8 bitmap starts with all pixels transparent; it is given as the arrow texture of
     * non-main routes so that they show no visible arrows while sharing the main route's pattern
     * setup.
     */
    private final BitmapDescriptor transparentIcon; //透明icon
    /**
     * LinkedHashMap so that iteration follows insertion order; drawing methods remove and re-put a
     * path to move it to the end, and this order feeds both click handling and the "old" list in
     * mergeRoutePaths.
     */
    private final Map<NaviPath, Polyline> routeLines; // 彩色路线
    private final Map<NaviPath, Polyline> grayRouteLines; // 灰色路线
    /**
     * Keyed by pathID; an empty map, or a missing entry, means the main path is highlighted and
     * every other path is dimmed (see getRouteStatus).
     */
    private final Map<Long, Integer> routeStatusMap; // 路线高亮低亮

    /**
     * Always one of the values in routeLines, set in updateMainRoute; it is the only polyline
     * whose progress updateRouteProgress moves.
     */
    private Polyline mainRoutePolyline; // 主路线，用于更新行驶进度
    /**
     * Kept so that a traffic-only restyle can restore the driving progress on the reused line.
     */
    private LocMatchInfo lastMatchInfo; // 最近一次的定位匹配信息

    /**
     * Set through the "unity_map_is_animating" whiteboard message; while true, progress updates
     * are dropped.
     */
    private boolean isMapAnimating; // 是否地图在过渡动画中

    /**
     * Receives route calculation results, redraws the routes and reports the outcome on the
     * whiteboard as "msg_key_calculate_success" or "msg_key_calculate_fail".
     */
    private final DefaultCalculateRouteListener calculateRouteListener = new DefaultCalculateRouteListener() {
        @Override
        public void onCalculateRouteSuccess(@NonNull CalcRouteResult result) {
            List<NaviPath> naviPaths = result.getPaths();
            int routeType = result.getSourceType();
            // With no path list, nothing is redrawn and no success message is dispatched; the
            // event is only recorded as a monitor statistic.
            if (naviPaths == null) {
                Statistic.newEntity().monitor(NaviRouteAgent.class, "DefaultCalculateRouteListener.onCalculateRouteSuccess", "naviPaths is null");
                return;
            }

            // Read before reloading, so the bean reports whether recommending was active when this
            // result came in.
            boolean showDelayIndex = getStateMachineAdapter().isRecommending();
            boolean isMainPathChanged = false;
            // Source type 0 skips redrawing entirely, type 4 merges incrementally against the
            // drawn routes (isFullRedraw false), and every other non-zero type wipes and redraws
            // all routes.
            if (routeType != 0) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "算路成功 - routeType " + routeType + " ------- 开始刷新路线 naviPathList.size : " + naviPaths.size() + " -------");
                }
                // Returns whether the merge found the main path; the value is forwarded as
                // isChanged in the success bean.
                isMainPathChanged = reloadRoutes(routeType != 4);
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "算路成功 - routeType " + routeType + " ------- 完成刷新路线 isMainPathChanged : " + isMainPathChanged + " -------\n");
                }
            }

            // Resets the shared location's coordIndex to 0 after the redraw; updateRouteProgress
            // later uses this index against the new main polyline, and it skips only negative
            // indexes.
            NaviLocation location = Navigator.getInstance().getCommonData().getNaviLocation();
            if (null != location) {
                LocMatchInfo matchInfo = location.matchInfo;
                if (null != matchInfo) {
                    matchInfo.coordIndex = 0;
                }
            }

            // resultCode carries the raw source type, so listeners see type 0 even though no
            // redraw took place.
            CalculateRouteSuccessBean calculateRouteSuccessBean = new CalculateRouteSuccessBean();
            calculateRouteSuccessBean.resultCode = routeType;
            calculateRouteSuccessBean.isChanged = isMainPathChanged;
            calculateRouteSuccessBean.isCancelled = showDelayIndex;
            getWhiteboard().dispatch("msg_key_calculate_success", calculateRouteSuccessBean);
        }

        @Override
        public void onCalculateRouteError(@NonNull CalcRouteResult result) {
            // Only the source type is forwarded; nothing drawn is touched on failure.
            getWhiteboard().dispatch("msg_key_calculate_fail", result.getSourceType());
        }
    };

    /**
     * On a road-condition update, every current route keeps its polylines and only gets a new
     * traffic pattern.
     */
    private final DefaultNavigationListener navigationListener = new DefaultNavigationListener() {
        @Override
        public void refreshRouteForRoadConditionUpdate() {
            if (NaviLog.isLogEnabled()) {
                NaviLog.debugWithTag("NAVI_PATH", "------- 更新路况 开始 -------");
            }
            // isTrafficArgsRefresh=true reuses existing lines, skips road names and gray lines,
            // and restores progress from lastMatchInfo.
            refreshRoutes(true, false);
            if (NaviLog.isLogEnabled()) {
                NaviLog.debugWithTag("NAVI_PATH", "------- 更新路况 结束 -------\n");
            }
        }
    };

    /**
     * Builds both arrow textures once and creates the empty maps; the handlers are registered here
     * so that whiteboard status messages are handled for the agent's whole lifetime, not only
     * between lifecycle callbacks.
     */
    public NaviRouteAgent(AgentManager agentManager) {
        super(agentManager);
        arrowIcon = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap("mtnv_route_arrow"));
        transparentIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
        routeLines = new LinkedHashMap<>();
        grayRouteLines = new LinkedHashMap<>();
        routeStatusMap = new HashMap<>();
        isMapAnimating = false;
        registerWhiteboardHandlers();
    }

    /**
     * Registers the navigator listeners, redraws all routes from scratch if navigation is already
     * running, and installs the map's polyline click listener; the listeners are removed again
     * only in onReroute.
     */
    @Override
    public void onNaviStop() {
        super.onNaviStop();

        // 注册监听器
        Navigator.getInstance().addNavigationListener(navigationListener);
        Navigator.getInstance().addCalculateRouteListener(calculateRouteListener);

        // Forcing a full redraw drops whatever lines this agent still holds and draws every
        // current route anew.
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            if (NaviLog.isLogEnabled()) {
                NaviLog.debugWithTag("NAVI_PATH", "onViewBind ------- 开始刷新路线  -------");
            }
            boolean isMainPathChanged = reloadRoutes(true);
            if (NaviLog.isLogEnabled()) {
                NaviLog.debugWithTag("NAVI_PATH", "onViewBind  ------- 完成刷新路线 isMainPathChanged:" + isMainPathChanged + "  -------\n");
            }
        }

        // 设置路线点击监听器
        getMtMap2().setOnPolylineClickListener(new MTMap.OnPolylineClickListener() {
            // Matches the tapped polyline against every coloured and gray line, so a tap on either
            // line of an alternative route selects that route.
            @Override
            public void onPolylineClick(Polyline polyline, LatLng latLng) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "*************polyline点击开始*************");
                }
                // A null polyline is ignored; handlePolylineClick reads the tapped line's id
                // without a null check.
                if (polyline == null) return;
                // Both loops visit every path; handlePolylineClick itself skips the main path and
                // any path without a line in that map.
                for (NaviPath path : routeLines.keySet()) {
                    handlePolylineClick(path, polyline, routeLines.get(path), "路线");
                }

                for (NaviPath path : grayRouteLines.keySet()) {
                    handlePolylineClick(path, polyline, grayRouteLines.get(path), "灰线");
                }
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "*************polyline点击完成*************\n");
                }
            }
        });
    }

    /**
     * Nothing is drawn here; drawing is triggered by the other lifecycle callbacks and the route
     * listeners.
     */
    @Override
    public void onNaviStart() {
        // Do nothing
    }

    /**
     * Always a full redraw, whatever was drawn before; the returned flag is only logged.
     */
    @Override
    public void onArrive() {
        super.onArrive();

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH", "onStartNavigation ------- 开始刷新路线 ------- ");
        }

        boolean isMainPathChanged = reloadRoutes(true);

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH", "onStartNavigation ------- 结束刷新路线 ------- isMainPathChanged:" + isMainPathChanged + "\n");
        }
    }

    /**
     * Detaches both navigator listeners, so route results and road-condition updates no longer
     * redraw anything until onNaviStop registers them again.
     */
    @Override
    public void onReroute() {
        super.onReroute();

        Navigator.getInstance().removeNavigationListener(navigationListener);
        Navigator.getInstance().removeCalculateRouteListener(calculateRouteListener);
    }

    /**
     * Ending navigation and destroying the agent both remove every drawn polyline; routeStatusMap
     * and lastMatchInfo are left as they are.
     */
    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clear();
    }

    /**
     * Restyles the existing lines after a visibility or map-type change while navigating; a
     * night-mode change returns early and redraws nothing here.
     */
    @Override
    public void onVisibilityChanged(boolean isNightModeChanged, boolean isMapTypeChanged) {
        super.onVisibilityChanged(isNightModeChanged, isMapTypeChanged);

        if (isNightModeChanged) {
            return;
        }
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            if (NaviLog.isLogEnabled()) {
                NaviLog.debugWithTag("NAVI_PATH", "onStyleChanged ------- 开始刷新路线 ------- ");
            }
            // isRefreshLine=true keeps each polyline and reapplies z-index, pattern, width and
            // visibility, then also redraws road names and gray lines.
            refreshRoutes(false, true);
            if (NaviLog.isLogEnabled()) {
                NaviLog.debugWithTag("NAVI_PATH", "onStyleChanged ------- 结束刷新路线 ------- \n");
            }
        }
    }

    /**
     * Restyles the routes when the overlay colours or the arrow spacing differ between the old and
     * new options; any other option change, or missing options, leaves the lines untouched.
     */
    @Override
    protected void onViewOptionsChanged(NaviViewOptions options, NaviViewOptions oldOptions) {
        super.onViewOptionsChanged(options, oldOptions);

        // With no coloured lines or no gray lines drawn there is nothing to restyle, so the new
        // options take effect on the next draw.
        if (routeLines == null || routeLines.isEmpty() || grayRouteLines == null || grayRouteLines.isEmpty()) {
            return;
        }

        // Without both overlay option objects the two styles cannot be compared, so nothing is
        // refreshed.
        if (options == null || oldOptions == null || options.getNaviViewOverlayOptions() == null || oldOptions.getNaviViewOverlayOptions() == null) {
            return;
        }

        Integer arrowSpace = options.getNaviViewOverlayOptions().getRouteArrowSpace();
        Integer oldArrowSpace = oldOptions.getNaviViewOverlayOptions().getRouteArrowSpace();

        // Arrow spacing is compared separately because isOverlayStyleEqual covers only the colour
        // settings.
        boolean isLineStyleEquals = isOverlayStyleEqual(options.getNaviViewOverlayOptions(), oldOptions.getNaviViewOverlayOptions());
        boolean isArrowStyleEquals = Objects.equals(arrowSpace, oldArrowSpace);

        if (isLineStyleEquals && isArrowStyleEquals) {
            return;
        }

        // The new options are passed directly rather than read back through getViewOptions, so the
        // lines are drawn with exactly the options that were compared.
        refreshRoutesWithOptions(false, true, options); // 样式有变化时刷新路线
    }

    /**
     * Each located fix with match info moves the progress on the main route; fixes without match
     * info are ignored.
     */
    @Override
    public void onLocationUpdate(@NonNull NaviLocation naviLocInfo) {
        LocMatchInfo locMatchInfo = naviLocInfo.matchInfo;
        if (locMatchInfo != null) {
            updateRouteProgress(locMatchInfo);
        }
    }

    /**
     * Null-tolerant wrapper, so callers can pass the result of Map.remove or Map.get without
     * checking it.
     */
    private void removePolyline(Polyline polyline) {
        if (polyline != null) {
            polyline.remove();
        }
    }

    /**
     * 绘制路名
     */
    private void drawRoadNames(@NonNull NaviPath theNaviPath) {
        // Returns early when there is no path, no links, or no coloured line to attach the text
        // to; the gray line never gets road names.
        if (theNaviPath == null) {
            return;
        }

        if (theNaviPath.links == null) {
            return;
        }

        Polyline polyline = routeLines.get(theNaviPath);
        if (polyline == null) {
            return;
        }

        // Walks the links in order and merges neighbouring names into text segments over point
        // ranges. For example, names A[0,3], A[3,7], B[7,9] become A[0,7] and B[7,9]. A segment is
        // flushed when the name changes, when a link has no names, or when a name entry or its
        // range is null.
        List<PolylineOptions.SegmentText> segmentTexts = new ArrayList<>();
        PolylineOptions.SegmentText textSegment = null;
        NaviLink[] links = theNaviPath.links;
        for (int i = 0; i < links.length; i++) {
            NaviLink link = links[i];
            if (link == null) {
                continue;
            }
            // A link without names breaks the run, so the same name on both sides of it yields two
            // separate segments.
            if (link.linkNames == null || link.linkNames.length == 0) {
                // 当前段路名为空，说明无法继续合并正在拼接的路名
                if (textSegment != null) {
                    // Flush data
                    segmentTexts.add(textSegment);
                    textSegment = null;
                }
            }

            // ListUtils.arrayLength is used here, so a null names array (already flushed above)
            // simply gives no iterations.
            for (int j = 0; j < ListUtils.arrayLength(link.linkNames); j++) {
                NaviLinkName naviLinkName = ListUtils.getArrayElement(link.linkNames, j);
                if (naviLinkName != null && naviLinkName.range != null) {
                    // Bad ranges are only reported; the segment is still built from them.
                    if (naviLinkName.range.min > naviLinkName.range.max) {
                        RaptorHelper.reportError("mt_navi_road_name_range_error", "max > min, routeId " + theNaviPath.routeId + ", link " + i);
                    }
                    if (naviLinkName.range.min < 0 || naviLinkName.range.max < 0) {
                        RaptorHelper.reportError("mt_navi_road_name_range_error", "range < 0, routeId " + theNaviPath.routeId + ", link " + i);
                    }
                    // A new segment starts with this name's range, a different name flushes the
                    // current one first, and the same name extends the current end to this range's
                    // max while keeping the original start.
                    if (textSegment == null) {
                        // start new
                        textSegment = new PolylineOptions.SegmentText(naviLinkName.range.min, naviLinkName.range.max, naviLinkName.name);
                    } else if (!TextUtils.equals(textSegment.getText(), naviLinkName.name)) {
                        // Flush data
                        segmentTexts.add(textSegment);

                        // start new
                        textSegment = new PolylineOptions.SegmentText(naviLinkName.range.min, naviLinkName.range.max, naviLinkName.name);
                    } else {
                        if (textSegment.getStartIndex() < 0) {
                            RaptorHelper.reportError("mt_navi_road_name_range_error", "startIndex < 0, routeId " + theNaviPath.routeId + ", link " + i);
                        }
                        // Merge with current range
                        textSegment = new PolylineOptions.SegmentText(textSegment.getStartIndex(), naviLinkName.range.max, naviLinkName.name);
                    }
                } else {
                    // A null name entry or null range flushes the running segment instead of being
                    // skipped, so a merge never bridges over it.
                    if (textSegment != null) {
                        segmentTexts.add(textSegment);
                        textSegment = null;
                    }
                }
            }
        }

        // Flush remaining data
        if (textSegment != null) {
            segmentTexts.add(textSegment);
        }

        // Road name colours come from the current style resources on every draw, so a style
        // refresh that reaches this method also recolours the names.
        PolylineOptions.Text text = new PolylineOptions.Text.Builder(segmentTexts).build();
        text.setTextColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_road_name));
        text.setStrokeColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_road_name_stroke));
        polyline.setText(text);
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH", "绘制路名 : " + theNaviPath.pathID);
        }
    }

    /**
     * 画虚线灰线
     */
    private void drawDottedGrayLine(NaviPath theNaviPath) {
        // 每次先清除掉旧线条数据
        removePolyline(grayRouteLines.remove(theNaviPath));

        // Replaces the dotted gray line of a path; the old line is removed before any early
        // return, so a missing map, a null path or empty coordinates leaves the path with no gray
        // line.
        MTMap map = getMtMap2();
        if (map == null || theNaviPath == null) {
            return;
        }

        // Worked example: with priority 2 the gray line gets zIndexRouteLow6 + (1000 - 20 - 1) =
        // +979, one below its coloured line at +980, so each gray line sits just under its own
        // coloured line and lower priority numbers stack higher.
        boolean isShow = getRouteStatus(theNaviPath) != STATUS_HIDDEN; // 隐藏状态的路线不显示
        float mZIndex = UiConstants.MarkerIndex.zIndexRouteLow6 + (1000 - theNaviPath.priority * 10 - 1);
        List<LatLng> latLngList = ListUtils.arrayToList(theNaviPath.getLatlngs());
        if (ListUtils.isListEmpty(latLngList)) {
            Statistic.ofString("latlngs", "is empty").monitor(getClass(), "drawRouteBgLine", "redrawRoute");
            return;
        }
        // The texture is loaded again on every call rather than cached like arrowIcon.
        final BitmapDescriptor textureBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap(BitMapConsants.MTNV_DOTTED_ROUTE_BG));

        // Dotted gray lines use the fixed dot width and ignore the overlay options, unlike
        // drawGrayLine.
        final PolylineOptions.DotLinePattern dotedLinePattern = new PolylineOptions.DotLinePattern().texture(textureBitmapDescriptor).dotWidth(DEFAULT_DOT_LINE_WIDTH);
        PolylineOptions options = new PolylineOptions()
                .addAll(latLngList)
                .width(PhoneUtils.dp2px(getContext3(), DEFAULT_DOT_LINE_WIDTH))
                .clickable(true)
                .level(1)
                .zIndex(mZIndex)
                .visible(isShow)
                .pattern(dotedLinePattern);
        Polyline polyline = map.addPolyline(options);
        polyline.setClickable(true);
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH", "绘制虚线灰线 : " + theNaviPath.pathID + " zIndex : " + mZIndex);
        }
        grayRouteLines.put(theNaviPath, polyline);
    }

    /**
     * 画灰线路线
     */
    private void drawGrayLine(NaviPath theNaviPath, @NonNull NaviViewOptions naviViewOptions) {
        // 每次先清除掉旧线条数据
        removePolyline(grayRouteLines.remove(theNaviPath));

        // Replaces the solid gray "passed" line of a path with a single-colour pattern; as in the
        // dotted variant, the old line is removed before the guards run.
        MTMap map = getMtMap2();
        if (map == null || theNaviPath == null) {
            return;
        }

        NaviViewOverlayOptions naviViewOverlayOptions = naviViewOptions.getNaviViewOverlayOptions();

        // A pass colour of -1 in the overlay options means "not set", which falls back to the
        // style resource colour; the same applies to the border colour below.
        int colorGrayLine = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_main_road_condition_pass);
        if (naviViewOverlayOptions.getPassRouteColor() != -1) {
            colorGrayLine = naviViewOverlayOptions.getPassRouteColor();
        }

        int colorGrayLineBorder = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_main_road_condition_border_pass);
        if (naviViewOverlayOptions.getPassRouteBorderColor() != -1) {
            colorGrayLineBorder = naviViewOverlayOptions.getPassRouteBorderColor();
        }

        // A null arrow space from the options falls back to DEFAULT_ARROW_SPACE (84).
        Integer arrowSpace = naviViewOverlayOptions.getRouteArrowSpace();
        if (arrowSpace == null) {
            arrowSpace = DEFAULT_ARROW_SPACE;
        }

        boolean isShow = getRouteStatus(theNaviPath) != STATUS_HIDDEN; // 隐藏状态的路线不显示
        // One below the matching coloured line's z-index; see drawDottedGrayLine for a worked
        // value.
        float mZIndex = UiConstants.MarkerIndex.zIndexRouteLow6 + (1000 - theNaviPath.priority * 10 - 1);
        List<LatLng> latLngList = ListUtils.arrayToList(theNaviPath.getLatlngs());
        if (ListUtils.isListEmpty(latLngList)) {
            Statistic.ofString("latlngs", "is empty").monitor(getClass(), "drawRouteBgLine", "redrawRoute");
            return;
        }

        // 画路线
        PolylineOptions options = new PolylineOptions()
                .addAll(latLngList)
                .width(theNaviPath.isMainNaviPath() ? naviViewOverlayOptions.getMainLineWidth() : naviViewOverlayOptions.getMultipleLineWidth())
                .clickable(true)
                .zIndex(mZIndex)
                .geodesic(true)
                .level(1)
                .visible(isShow)
                .pattern(new PolylineOptions.MultiColorPattern()
                        .colorsAndIndexes(new int[]{colorGrayLine}, new int[]{0})
                        .borderColor(colorGrayLineBorder)
                        .borderWidth(PhoneUtils.dp2px(theNaviPath.isMainNaviPath() ? 2f : 1.5f))
                        .arrowSpacing(arrowSpace)
                        .arrowTexture(theNaviPath.isMainNaviPath() ? arrowIcon : transparentIcon)
                );

        // The gray line's width depends on whether it is the main path, while the coloured line's
        // width in drawRouteLine depends on the highlight state.
        Polyline polyline = map.addPolyline(options);
        polyline.setClickable(true);
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH", "绘制灰线 : " + theNaviPath.pathID + " zIndex : " + mZIndex);
        }
        grayRouteLines.put(theNaviPath, polyline);
    }

    /**
     * Applies a merge in a fixed order: deleted paths lose both lines, added paths are drawn as
     * new polylines, updated paths reuse and restyle theirs, and unchanged paths are redrawn only
     * when their status changed.
     */
    private void applyMergeResult(@NonNull NaviPathsMergeHelper.MergeResultModel mergeResultModel, List<NaviPath> updatedPathList, Collection<Long> diffPathsWaitToRefresh) {
        // Deletion runs first, so the added and updated drawing below never finds the polylines of
        // removed paths still in the maps.
        for (NaviPath deletedPath : mergeResultModel.getDeletedPaths()) {
            Polyline polyline = routeLines.remove(deletedPath);
            Polyline grayPolyline = grayRouteLines.remove(deletedPath);
            removePolyline(polyline);
            removePolyline(grayPolyline);
        }

        // 新增的路线全量绘制
        for (NaviPath addedPath : mergeResultModel.getAddedPaths()) {
            // isRefreshLine=false makes drawRouteLine drop any existing line and build a new
            // polyline from the path's coordinates.
            drawNaviPath(addedPath, false, false, getViewOptions());
        }

        // isRefreshLine=true keeps the existing polyline where one is mapped; a path without one
        // gets a new polyline instead.
        for (NaviPath updatedPath : updatedPathList) {
            drawNaviPath(updatedPath, false, true, getViewOptions());
        }
        // 未变化的路线仅在状态变化时刷新
        for (NaviPath unchangedPath : mergeResultModel.getUnchangedPaths()) {
            // A null id collection means no status changes are known, so no unchanged path is
            // redrawn.
            if (diffPathsWaitToRefresh == null || unchangedPath == null) {
                continue;
            }
            if (diffPathsWaitToRefresh.contains(unchangedPath.pathID)) {
                drawNaviPath(unchangedPath, false, true, getViewOptions());
            }
        }
    }

    /**
     * Returns the path ids whose status differs between the two maps, checking in both directions
     * so that keys found in only one map are also compared. For example, {1:0, 2:1} against {1:0,
     * 2:2} gives {2}.
     */
    private Collection<Long> collectChangedPathIds(Map<Long, Integer> statusMap1, Map<Long, Integer> statusMap2) {
        Set<Long> differentKeySet = new HashSet<>();
        collectDifferentKeys(differentKeySet, statusMap1, statusMap2);
        collectDifferentKeys(differentKeySet, statusMap2, statusMap1);
        return differentKeySet;
    }

    /**
     * Adds to differentKeySet every key of currMap whose value differs from the lookup of that key
     * in targetMap; a null currMap adds nothing, and null entries or keys are skipped.
     */
    private void collectDifferentKeys(@NonNull Set<Long> differentKeySet,
                                      Map<Long, Integer> currMap,
                                      Map<Long, Integer> targetMap) {
        if (currMap == null) {
            return;
        }
        for (Map.Entry<Long, Integer> entry : currMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            Long pathId = entry.getKey();
            if (pathId == null) {
                continue;
            }
            // 值 不一样 需要刷新
            Integer value = entry.getValue();
            Integer targetValue = MapUtils.getMapValue(targetMap, pathId);

            // Objects.equals treats two null values as equal, so a null status on both sides is
            // not counted as a change.
            if (!Objects.equals(value, targetValue)) {
                differentKeySet.add(pathId);
            }
        }
    }

    /**
     * Draws or restyles the dotted coloured line of a path. Like drawRouteLine it has three modes:
     * a traffic refresh reapplies the pattern only, a line refresh also resets z-index, order and
     * visibility, and otherwise the line is rebuilt.
     */
    private void drawDottedRouteLine(NaviPath theNaviPath, boolean isTrafficArgsRefresh, boolean isRefreshLine) {
        if (theNaviPath == null) {
            return;
        }

        int status = getRouteStatus(theNaviPath);
        boolean isVisible = status != STATUS_HIDDEN;
        // Worked example: with priority 3 the z-index is zIndexRouteLow6 + 970, one above the
        // path's gray line at +969.
        float mZIndex = UiConstants.MarkerIndex.zIndexRouteLow6 + (1000 - theNaviPath.priority * 10);
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH", (isTrafficArgsRefresh ? "更新虚线路况" : (isRefreshLine ? "更新虚线路线" : "绘制虚线路线"))
                    + " - id : " + theNaviPath.pathID + " priority : " + theNaviPath.priority
                    + " zIndex : " + mZIndex
                    + " refreshTraffic : " + isTrafficArgsRefresh
                    + " status : " + status
            );
        }

        final BitmapDescriptor textureBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap(BitMapConsants.MTNV_DOTTED_ROUTE));
        final PolylineOptions.DotLinePattern dotedLinePattern = new PolylineOptions.DotLinePattern().texture(textureBitmapDescriptor).dotWidth(DEFAULT_DOT_LINE_WIDTH);

        Polyline line = routeLines.get(theNaviPath);

        // The traffic branch leaves z-index, visibility and map order unchanged, and it does not
        // call updateMainRoute.
        if (isTrafficArgsRefresh && line != null) {
            // 复用已有路线，只更新样式
            line.setPattern(dotedLinePattern);

            // 恢复行驶进度
            updateRouteProgress(lastMatchInfo);
        } else if (isRefreshLine && line != null) {
            // 普通点线，复用已有路线
            line.setZIndex(mZIndex);
            line.setPattern(dotedLinePattern);

            // Removing and re-putting moves the path to the end of the LinkedHashMap's order
            // without changing its line.
            routeLines.remove(theNaviPath);
            routeLines.put(theNaviPath, line);
            line.setVisible(isVisible);

            if (theNaviPath.isMainNaviPath()) {
                updateMainRoute(theNaviPath);
            }
        } else {
            // A rebuild always drops the old line first, so empty coordinates leave the path with
            // no coloured line and, for the main path, leave mainRoutePolyline pointing at the
            // removed line.
            removePolyline(line);
            routeLines.remove(theNaviPath);

            List<LatLng> latLngList = ListUtils.arrayToList(theNaviPath.getLatlngs());
            // The monitor statistic names drawRouteLine even though it is logged from the dotted
            // variant.
            if (ListUtils.isListEmpty(latLngList)) {
                Statistic.ofString("latlngs", "is empty").monitor(getClass(), "drawRouteLine", "redrawRoute");
                return;
            }
            PolylineOptions options = new PolylineOptions()
                    .addAll(latLngList)
                    .width(PhoneUtils.dp2px(getContext3(), DEFAULT_DOT_LINE_WIDTH))
                    .clickable(true)
                    .level(1)
                    .zIndex(mZIndex)
                    .pattern(dotedLinePattern);
            line = getMtMap2().addPolyline(options);
            line.setVisible(isVisible);
            routeLines.put(theNaviPath, line);
            line.setClickable(true);
            if (theNaviPath.isMainNaviPath()) {
                updateMainRoute(theNaviPath);
            }
        }
    }

    /**
     * Draws or restyles the solid coloured traffic line of a path; colours come from
     * RouteLineHelper and depend on whether the path is in focus and whether the app environment
     * is supported.
     */
    private void drawRouteLine(NaviPath theNaviPath, boolean isTrafficArgsRefresh, boolean isRefreshLine, @NonNull NaviViewOptions naviViewOptions) {
        if (theNaviPath == null) {
            return;
        }

        int status = getRouteStatus(theNaviPath);
        // Only the highlight state counts as in focus; the dim state and unknown values are drawn
        // as visible but out of focus.
        boolean infocus = status == STATUS_HIGHLIGHT;
        boolean isVisible = status != STATUS_HIDDEN;

        float mZIndex = UiConstants.MarkerIndex.zIndexRouteLow6 + (1000 - theNaviPath.priority * 10);

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH", (isTrafficArgsRefresh ? "更新路况" : (isRefreshLine ? "更新路线" : "绘制路线"))
                    + " - id : " + theNaviPath.pathID + " priority : " + theNaviPath.priority
                    + " zIndex : " + mZIndex
                    + " refreshTraffic : " + isTrafficArgsRefresh
                    + " status : " + status
            );
        }

        NaviViewOverlayOptions naviViewOverlayOptions = naviViewOptions.getNaviViewOverlayOptions();

        // A null colour config yields an empty MultiColorPattern, with no colours, border or
        // arrows.
        RouteLineHelper.ColorConfig colorConfig = RouteLineHelper.buildColorConfig(getContext3(), theNaviPath,
                naviViewOptions.getNaviViewOverlayOptions(), infocus, isAppEnvSupported());

        Integer arrowSpace = naviViewOverlayOptions.getRouteArrowSpace();
        if (arrowSpace == null) {
            arrowSpace = DEFAULT_ARROW_SPACE;
        }

        // 路线颜色及箭头配置
        PolylineOptions.MultiColorPattern multiColorPattern = colorConfig != null ?
                new PolylineOptions.MultiColorPattern()
                        .borderColors(colorConfig.borderColors)
                        .borderWidth(PhoneUtils.dp2px(theNaviPath.isMainNaviPath() ? 2f : 1.5f))
                        .colorsAndIndexes(colorConfig.fillColors, colorConfig.pointIndexes)
                        .arrowSpacing(arrowSpace)
                        .arrowTexture(theNaviPath.isMainNaviPath() ? arrowIcon : transparentIcon) : new PolylineOptions.MultiColorPattern();

        // The line already mapped to this path, if any, decides which of the three branches below
        // can reuse it.
        Polyline line = routeLines.get(theNaviPath);

        // Only the pattern changes here; width, z-index and visibility stay as they were, and
        // progress is restored right after because the new pattern is applied to the same
        // polyline.
        if (isTrafficArgsRefresh && line != null) {
            // 复用已有路线，只更新样式
            line.setPattern(multiColorPattern);
            // 恢复行驶进度
            updateRouteProgress(lastMatchInfo);
        } else if (isRefreshLine && line != null) {
            // 普通实线，复用已有路线
            line.setZIndex(mZIndex);
            line.setPattern(multiColorPattern);

            // Width follows the highlight state, so a dimmed main path is drawn with the
            // multiple-route width.
            line.setWidth(infocus ? naviViewOverlayOptions.getMainLineWidth() :
                    naviViewOverlayOptions.getMultipleLineWidth());

            // Moving the path to the end of insertion order keeps routeLines ordered by the most
            // recent refresh.
            routeLines.remove(theNaviPath);
            routeLines.put(theNaviPath, line);
            line.setVisible(isVisible);

            if (theNaviPath.isMainNaviPath()) {
                updateMainRoute(theNaviPath);
            }
        } else {
            // A full rebuild: the old polyline is removed from the map and from routeLines before
            // a new one is built.
            removePolyline(line);
            routeLines.remove(theNaviPath);

            List<LatLng> latLngList = ListUtils.arrayToList(theNaviPath.getLatlngs());
            if (ListUtils.isListEmpty(latLngList)) {
                Statistic.ofString("latlngs", "is empty").monitor(getClass(), "drawRouteLine", "redrawRoute");
                return;
            }
            PolylineOptions options = new PolylineOptions()
                    .addAll(latLngList)
                    .width(infocus ? naviViewOverlayOptions.getMainLineWidth() : naviViewOverlayOptions.getMultipleLineWidth())
                    .geodesic(true)
                    .clickable(true)
                    .level(1)
                    .zIndex(mZIndex);
            options.pattern(multiColorPattern);
            line = getMtMap2().addPolyline(options);
            line.setVisible(isVisible);
            routeLines.put(theNaviPath, line);
            line.setClickable(true);
            if (theNaviPath.isMainNaviPath()) {
                updateMainRoute(theNaviPath);
            }
        }
    }

    /**
     * Redraws every current route with the current view options.
     */
    private void refreshRoutes(boolean isTrafficArgsRefresh, boolean isRefreshLine) {
        refreshRoutesWithOptions(isTrafficArgsRefresh, isRefreshLine, getViewOptions());
    }

    /**
     * Reads the navigator's current routes on every call, not the drawn ones; with no routes
     * nothing happens, and drawn lines for paths missing from the list are left in place.
     */
    private void refreshRoutesWithOptions(boolean isTrafficArgsRefresh, boolean isRefreshLine, @NonNull NaviViewOptions naviViewOptions) {
        List<NaviPath> naviPathList = Navigator.getInstance().getCommonData().getRoutes();
        if (!ListUtils.isListNotEmpty(naviPathList)) {
            return;
        }
        for (NaviPath naviPath : naviPathList) {
            drawNaviPath(naviPath, isTrafficArgsRefresh, isRefreshLine, naviViewOptions);
        }
    }

    /**
     * Picks the dotted or solid style for one path, draws its coloured line and, unless this is a
     * traffic-only refresh, its road names and gray line.
     */
    private void drawNaviPath(NaviPath theNaviPath, boolean isTrafficArgsRefresh, boolean isRefreshLine, @NonNull NaviViewOptions naviViewOptions) {
        // When multi-route navigation is off for the current route mode, every path other than the
        // main one is skipped.
        if (!Navigator.getInstance().getGlobalSettings().isMultipleRouteNaviModeSwitch(Navigator.getInstance().getRouteMode()) && !theNaviPath.isMainNaviPath()) {
            // 未开启多路线时仅绘制主路线
            return;
        }

        // Dotted drawing needs both drawType 1 on the path and the business switch; if either is
        // missing the solid style is used for both the coloured and the gray line.
        boolean is_lineStyle_DottedLine = 1 == theNaviPath.pathShowConfig.drawType;
        boolean is_dottedLine_enable = UIAbbr.getBusinessConfig().mt_navi_dotted_route_enable;

        //画彩线
        if (is_lineStyle_DottedLine && is_dottedLine_enable) {
            drawDottedRouteLine(theNaviPath, isTrafficArgsRefresh, isRefreshLine);
        } else {
            drawRouteLine(theNaviPath, isTrafficArgsRefresh, isRefreshLine, naviViewOptions);
        }

        // A traffic-only refresh leaves road names and gray lines as they are.
        if (!isTrafficArgsRefresh) {
            drawRoadNames(theNaviPath);

            //画灰线
            if (is_lineStyle_DottedLine && is_dottedLine_enable) {
                drawDottedGrayLine(theNaviPath);
            } else {
                drawGrayLine(theNaviPath, naviViewOptions);
            }
        }
    }

    /**
     * Records the path's coloured line as the progress line, logs its points to the debugger, and
     * publishes the route end on "update_route_end".
     */
    private void updateMainRoute(NaviPath theNaviPath) {
        Polyline polyline = routeLines.get(theNaviPath);
        if (polyline == null) {
            return;
        }
        // Set before the coordinate check, so a path with no coordinates still becomes the
        // progress line.
        this.mainRoutePolyline = polyline;

        // 主路线变化时更新路线轨迹数据
        updateRouteTrack(theNaviPath);

        // With no coordinates no end point is dispatched.
        if (theNaviPath.getLatlngs().length < 1) {
            return;
        }

        NaviPoint endPoint = theNaviPath.endPoint;
        // The explicit end point wins; otherwise the last route coordinate is used.
        LatLng endLatLng = null != endPoint ? endPoint.getLatLng() : theNaviPath.getLatlngs()[theNaviPath.getLatlngs().length - 1];
        getWhiteboard().dispatch("update_route_end", endLatLng);
    }

    /**
     * Example: with routeStatusMap {7:2}, path 7 is hidden, while a main path 8 without an entry
     * is highlighted and any other path is dimmed.
     */
    private int getRouteStatus(NaviPath naviPath) {
        if (routeStatusMap.isEmpty()) {
            return naviPath.isMainNaviPath() ? STATUS_HIGHLIGHT : STATUS_DIM;
        }
        long pathId = naviPath.pathID;
        Integer status = routeStatusMap.get(pathId);
        if (status == null) {
            status = naviPath.isMainNaviPath() ? STATUS_HIGHLIGHT : STATUS_DIM;
        }
        return status;
    }

    /**
     * True only when all four route colour collections match by equals and both pass colours match
     * by value.
     */
    private boolean isOverlayStyleEqual(@NonNull NaviViewOverlayOptions naviViewOverlayOptions, @NonNull NaviViewOverlayOptions newNaviViewOverlayOptions) {
        return Objects.equals(naviViewOverlayOptions.getMainRouteColors(), newNaviViewOverlayOptions.getMainRouteColors()) &&
                Objects.equals(naviViewOverlayOptions.getMainRouteBorderColors(), newNaviViewOverlayOptions.getMainRouteBorderColors()) &&
                Objects.equals(naviViewOverlayOptions.getMultipleRouteColors(), newNaviViewOverlayOptions.getMultipleRouteColors()) &&
                Objects.equals(naviViewOverlayOptions.getMultipleRouteBorderColors(), newNaviViewOverlayOptions.getMultipleRouteBorderColors()) &&
                naviViewOverlayOptions.getPassRouteColor() == newNaviViewOverlayOptions.getPassRouteColor() &&
                naviViewOverlayOptions.getPassRouteBorderColor() == newNaviViewOverlayOptions.getPassRouteBorderColor();
    }

    /**
     * With no info provider, -1 is passed as the app id.
     */
    private static boolean isAppEnvSupported() {
        InfoProvider infoProvider = Navigator.getInstance().getInfoProvider();
        return EnvUtils.isNetworkTypeSupported(infoProvider == null ? -1 : infoProvider.getAppId());
    }

    /**
     * 合并已绘制的路线与最新的路线数据
     */
    private NaviPathsMergeHelper.MergeResultModel mergeRoutePaths(boolean isForceRedraw) {
        // Returns null when the navigator has no routes, which makes reloadRoutes return false
        // without touching the drawn lines.
        List<NaviPath> naviPathList = Navigator.getInstance().getCommonData().getRoutes();
        if (!ListUtils.isListNotEmpty(naviPathList)) {
            return null;
        }

        // Debug logging only: lists the drawn paths and then the new ones.
        if (NaviLog.isLogEnabled()) {
            Set<NaviPath> pathSet = routeLines.keySet();
            if (pathSet == null || pathSet.isEmpty()) {
                NaviLog.debugWithTag("NAVI_PATH", "old-localData - is null");
            }
            for (NaviPath oldNaviPath : pathSet) {
                NaviLog.debugWithTag("NAVI_PATH", "old-localData - id : " + oldNaviPath.pathID + " priority : " + oldNaviPath.priority);
            }
            for (NaviPath naviPath : naviPathList) {
                NaviLog.debugWithTag("NAVI_PATH", "new-commonData - id : " + naviPath.pathID + " priority : " + naviPath.priority);
            }
        }

        //已绘制的原路线
        List<NaviPath> oldLocalDataList = new ArrayList<>(routeLines.keySet());

        NaviPathsMergeHelper.MergeResultModel mergeResultModel;

        // When nothing is drawn yet or a full redraw is forced, the merge is computed against
        // nothing, so every new path counts as added.
        boolean firstCalcRoute = oldLocalDataList.isEmpty() || isForceRedraw;
        if (firstCalcRoute) {
            // 全部作为新增路线，已绘制的路线全部删除
            mergeResultModel = NaviPathsMergeHelper.mergePaths(null, naviPathList);
            // Every drawn path is then added to the deleted list, so applyMergeResult removes all
            // old lines before drawing the added ones.
            mergeResultModel.getDeletedPaths().addAll(routeLines.keySet());

        } else {
            // Otherwise the helper compares the drawn paths with the new ones to sort them into
            // added, updated, unchanged and deleted.
            mergeResultModel = NaviPathsMergeHelper.mergePaths(oldLocalDataList, naviPathList);
        }

        return mergeResultModel;
    }

    /**
     * Selects an alternative route when the tapped polyline is this path's line; taps are ignored
     * while recommending, on the main path, and when the path has no line in the map being
     * checked.
     */
    private void handlePolylineClick(NaviPath theNaviPath, Polyline soruceLine, Polyline targetLine, String lineType) {
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_PATH",
                    lineType + " - 点击check " + "路线：" + theNaviPath.pathID + " 是否是主路线：" + theNaviPath.isMainNaviPath());
        }

        // This check runs once per path and per map for every tap, so while recommending no tap
        // selects anything.
        if (getStateMachineAdapter().isRecommending()) {
            return;
        }

        if (targetLine == null || theNaviPath.isMainNaviPath()) {
            return;
        }
        // Polylines are matched by id, not by reference.
        if (TextUtils.equals(soruceLine.getId(), targetLine.getId())) {
            if (NaviLog.isLogEnabled()) {
                NaviLog.debugWithTag("NAVI_PATH", "路线：" + theNaviPath.pathID + "被点击");
            }
            // The route is chosen by routeId, while the maps and routeStatusMap are keyed by path
            // and pathID.
            Navigator.getInstance().selectRouteId(theNaviPath.routeId);
            NaviOceanStatistic.sendOcean("b_ditu_j0hzlby1_mc");//点击备选路线埋点
        }
    }

    /**
     * Logs the new main path's points only when the debugger's FLAG_BIT_1 has been reached; a null
     * path logs null.
     */
    private void updateRouteTrack(NaviPath newMainPath) {
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_1)) {
            Navigator.getInstance().getDebugger().logPoints(null == newMainPath ? null : newMainPath.points, NavigateDebugger.FLAG_BIT_1);
        }
    }

    /**
     * Removes every polyline; routeStatusMap and lastMatchInfo are left as they are.
     */
    private void clear() {
        removeAllPolylines();
    }

    /**
     * Takes every polyline off the map before clearing the maps, so no line is left without a
     * reference; mainRoutePolyline is also a value in routeLines.
     */
    private void removeAllPolylines() {
        removePolyline(mainRoutePolyline);
        Set<NaviPath> navilineSet = routeLines.keySet();
        for (NaviPath key : navilineSet) {
            Polyline p = routeLines.get(key);
            removePolyline(p);
        }

        Set<NaviPath> grayLineSet = grayRouteLines.keySet();
        for (NaviPath key : grayLineSet) {
            Polyline p = grayRouteLines.get(key);
            removePolyline(p);
        }

        // Clearing after the loops keeps the key sets stable while they are iterated.
        routeLines.clear();
        grayRouteLines.clear();
        mainRoutePolyline = null;
    }

    /**
     * Registers two handlers: one for route status pushes and one for the map animation flag.
     */
    private void registerWhiteboardHandlers() {
        // 注册白板消息
        getWhiteboard().register("route_status_update", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                // Any message that is not a Map becomes null, which the log labels as leaving
                // recommendation.
                Map<Long, Integer> routesStatusMap = TypeUtil.castOrNull(message, Map.class);

                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "recommendAgent推荐推送 " + (routesStatusMap == null ? "退出" : "进入") + "开始 ------- map : " + routesStatusMap + "  -------");
                }
                // Applies the pushed statuses and restyles every current route.
                updateRouteStatus(routesStatusMap);
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "recommendAgent推荐推送 " + (routesStatusMap != null ? "进入" : "退出") + "完成 ------- map : " + routesStatusMap + "  -------");
                }
                return null;
            }
        });

        // Non-Boolean messages are ignored, so the flag keeps its last value.
        getWhiteboard().register("unity_map_is_animating", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                if (message instanceof Boolean) {
                    // While true, updateRouteProgress drops location updates.
                    isMapAnimating = (boolean) message;
                }
                return null;
            }
        });
    }

    /**
     * Replaces the stored statuses with the pushed ones and refreshes every route with reused
     * lines, so visibility, width and colours follow the new states.
     */
    private void updateRouteStatus(Map<Long, Integer> routesStatusMap) {
        MapUtils.clearMap(routeStatusMap);
        MapUtils.mergeMap(routeStatusMap, routesStatusMap);
        refreshRoutes(false, true);
    }

    /**
     * Merges drawn and new routes (a full wipe when isFullRedraw is true), fetches the route
     * statuses, redraws what changed and returns whether the merge found the main path.
     */
    private boolean reloadRoutes(boolean isFullRedraw) {

        NaviPathsMergeHelper.MergeResultModel mergeResultModel = mergeRoutePaths(isFullRedraw);
        // No routes from the navigator means nothing to draw; the existing lines stay.
        if (null == mergeResultModel) {
            return false;
        }
        mergeResultModel.logPathChanges();

        // Asks the whiteboard for the route statuses, passing whether the main path was found; a
        // null or empty answer means no recommendation states.
        Map<Long, Integer> routesStatusMap = getWhiteboard().dispatchTyped("query_route_status", mergeResultModel.isMainPathFound(), Map.class);

        // Debug logging only: prints each pathID with its state as text.
        if (NaviLog.isLogEnabled()) {
            if (routesStatusMap == null || routesStatusMap.isEmpty()) {
                NaviLog.debugWithTag("NAVI_PATH", "routesStatusMap is null : 不执行推荐逻辑");
            } else {
                for (Long key : routesStatusMap.keySet()) {
                    Integer status = routesStatusMap.get(key);
                    if (status == null) {
                        NaviLog.debugWithTag("NAVI_PATH", "routesStatusMap pathID : " + key + " ,status is null");
                        continue;
                    }

                    String statusMsg = "unknown";
                    switch (status) {
                        case STATUS_HIGHLIGHT:
                            statusMsg = "高亮";
                            break;
                        case STATUS_DIM:
                            statusMsg = "低亮";
                            break;
                        case STATUS_HIDDEN:
                            statusMsg = "隐藏";
                            break;
                        default:
                            break;
                    }
                    NaviLog.debugWithTag("NAVI_PATH", "routesStatusMap pathID : " + key + " ,status : " + statusMsg);
                }
            }
        }

        // The diff must be taken before routeStatusMap is overwritten, because it compares the
        // previous statuses with the new ones.
        Collection<Long> diffPathsWaitToRefresh = collectChangedPathIds(routeStatusMap, routesStatusMap);
        // routeStatusMap is replaced before drawing, because every drawing method reads the state
        // of its path through getRouteStatus.
        MapUtils.clearMap(routeStatusMap);
        MapUtils.mergeMap(routeStatusMap, routesStatusMap);
        // Unchanged paths in diffPathsWaitToRefresh are restyled here; for example, a status going
        // from dim to hidden for path 5 redraws path 5 even though its geometry did not change.
        applyMergeResult(mergeResultModel, mergeResultModel.getUpdatedPaths(), diffPathsWaitToRefresh);

        // For each unchanged path that matches the navigator's current path, the "main path did
        // not change" message and its statistic are dispatched.
        NaviPath mainPath = Navigator.getInstance().getCurrentPath();
        for (NaviPath unchangedPath : mergeResultModel.getUnchangedPaths()) {
            if (unchangedPath != null && NaviPathsMergeHelper.isSamePath(unchangedPath, mainPath)) {
                getWhiteboard().dispatch("msg_key_multi_path_main_no_change", null);
                NaviOceanStatistic.sendOcean("b_ditu_waq7qfsg_mv");
            }
        }
        // The same flag that was passed to the status query.
        return mergeResultModel.isMainPathFound();
    }

    /**
     * Moves the progress point of the main polyline to the matched coordinate; negative indexes,
     * null info and updates during map animation are dropped.
     */
    private void updateRouteProgress(LocMatchInfo locMatchInfo) {
        if (locMatchInfo == null || locMatchInfo.coordIndex < 0) {
            return;
        }

        // A dropped update also leaves lastMatchInfo unchanged.
        if (isMapAnimating) {
            // 地图在过渡中不处理
            return;
        }
        int currentIndex = locMatchInfo.coordIndex;
        // Stored before the polyline check, so a later traffic restyle can restore this progress
        // once the main line exists.
        lastMatchInfo = locMatchInfo;
        if (this.mainRoutePolyline != null) {
            try {
                // An index beyond the polyline's points throws ArrayIndexOutOfBoundsException,
                // which is caught and discarded, so that fix is skipped.
                this.mainRoutePolyline.insertPoint(currentIndex, locMatchInfo.point, true);
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }
        }
    }
}
