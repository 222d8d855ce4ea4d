/*
 * Places one clickable map marker for each alternative route that carries a route-difference tag,
 * or a single marker for the recommended backup route while a recommendation is active. Whiteboard
 * messages and state-machine listeners drive three paths. The first rebuilds the ordered showInfos
 * list from tag data. The second discards markers and descriptors and recomputes every position.
 * The third re-dodges existing markers when the camera or the operate state changes. Candidate
 * positions are points sampled along each route, leaving out stretches shared with routes of
 * smaller priority value; they are cached by route id and zoom in the dodge helper and checked
 * against panels, car, traffic lights, other bubbles and similar obstacles.
 */
package com.meituan.sankuai.navisdk_ui.map.suggest;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OperateSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLink;
import com.meituan.sankuai.navisdk.tbt.model.NaviLinkProp;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.MapUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.MapViewAgent;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRect;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRectHelper;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeResult;
import com.meituan.sankuai.navisdk_ui.map.collision.LocationPoint;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugLayerAgent;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.mapcore.utils.PointD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NaviSuggestBubbleAgent extends BaseNaviAgent {

    /**
     * Ordered bubble entries. Outside recommend mode they are sorted by ascending path priority,
     * with unmatched routes last, and the overlap check reads only indices 0 and 1. Each entry
     * holds its tag, a descriptor built on first use, the marker once added, and a state that is 1
     * only for the recommended-route entry.
     */
    @NonNull
    private final List<SuggestBubbleShowInfo> showInfos = new ArrayList<>();

    /**
     * Decides whether a camera_change event is handled, but only while the cloud business flag
     * read in that handler is on.
     */
    @NonNull
    private final CameraChangeFilter cameraChangeFilter = new CameraChangeFilter();

    /**
     * Last tag array received on multi_route_bubble, or read from the callback cache when
     * navigation stops; rebuildShowInfos reads it outside recommend mode.
     */
    private BackupRouteDiffTagInfo[] backupRouteInfos;

    // 低优先级路线上需要跳过的坐标点
    private final HashSet<LatLng> skipLatLngs = new HashSet<>();

    /**
     * Converts between lat/lng and screen points, thins and bounds-filters candidates, and
     * measures rect overlap; the same instance is handed to suggestDodgeHelper.
     */
    private final CommonDodgeHelper commonDodgeHelper = new CommonDodgeHelper(getMtMap2());

    /**
     * Supplies the screen rects for panels, car, traffic lights, electronic eyes, jam bubble and
     * route names that buildDodgeRects turns into obstacles.
     */
    private final DodgeRectHelper dodgeRectHelper = new DodgeRectHelper(getView(), getMapView2());

    /**
     * Built in the constructor body, which Java runs after the field initializers, so both helpers
     * above already exist when it is created. It owns the candidate-point cache that
     * updateAllBubbles and setMuted clear.
     */
    @NonNull
    private final SuggestBubbleDodgeHelper suggestDodgeHelper;

    /**
     * Wires every input before any bubble exists: whiteboard messages for route calculation,
     * traffic bubble moves, camera moves, marker taps and new tag data, plus recommend and operate
     * listeners on the state machine.
     */
    public NaviSuggestBubbleAgent(AgentManager mAgentManager, View view) {
        super(mAgentManager, view);
        suggestDodgeHelper = new SuggestBubbleDodgeHelper(getMtMap2(), commonDodgeHelper, dodgeRectHelper);
        // A finished route calculation discards all markers and descriptors and repositions the
        // existing entries; the list itself is not rebuilt here, so it still reflects the last tag
        // data.
        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                refreshAllBubbles();
                return null;
            }
        });

        // When the traffic bubble moves, existing markers are only re-dodged against the new
        // obstacle layout; nothing is rebuilt.
        getWhiteboard().register("traffic_bubble_position_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                refreshBubbles();
                return null;
            }
        });

        // Same full redraw of the existing entries as after a successful calculation.
        getWhiteboard().register("msg_key_multi_path_main_no_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                refreshAllBubbles();
                return null;
            }
        });

        // Messages of other types, and camera events without a change flag or a position, are
        // ignored. The zoom used for visibility comes from the message, not from the map.
        getWhiteboard().register("camera_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                if (msg instanceof MapViewAgent.CameraChangeMsg) {
                    MapViewAgent.CameraChangeMsg msgHolder = (MapViewAgent.CameraChangeMsg) msg;
                    if (msgHolder.changed && msgHolder.position != null) {
                        // With the flag on, cameraChangeFilter decides whether this event is
                        // processed at all; with it off, every changed camera event updates
                        // visibility and re-dodges.
                        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_fix_perf_route_bubble) {
                            if (cameraChangeFilter.shouldProcess(NaviSuggestBubbleAgent.this)) {
                                updateBubbleVisibility(msgHolder.position.zoom);
                                refreshBubbles();
                            }
                        } else {
                            updateBubbleVisibility(msgHolder.position.zoom);
                            refreshBubbles();
                        }
                    }
                }
                return null;
            }
        });

        // The end of a camera move is never filtered, so the final position is handled even when
        // intermediate camera_change events were skipped.
        getWhiteboard().register("camera_change_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                if (msg instanceof CameraPosition) {
                    CameraPosition cameraPosition = (CameraPosition) msg;
                    updateBubbleVisibility(cameraPosition.zoom);
                    refreshBubbles();
                }
                return null;
            }
        });

        // Compares the tapped marker's id with every entry's marker. Entries in state 1 never
        // switch routes. A match selects the route whose id equals the bubble's tag route id and
        // sends a click statistic.
        getWhiteboard().register("click_map_marker", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                final Marker marker = TypeUtil.castOrNull(msg, Marker.class);
                if (marker == null) {
                    return null;
                }
                for (int i = 0; i < ListUtils.listSize(showInfos); i++) {
                    SuggestBubbleShowInfo showInfo = ListUtils.getListElement(showInfos, i);
                    if (showInfo.getMarker() != null && showInfo.getState() != 1) {
                        if (TextUtils.equals(marker.getId(), showInfo.getMarker().getId())) {
                            // findNavigatorPath returns null when there is only one route or no
                            // current path, so a tap then does nothing.
                            NaviPath navigatorPath = findNavigatorPath(showInfo);
                            if (navigatorPath != null) {
                                Navigator.getInstance().selectRouteId(navigatorPath.routeId);
                                // 日志统计
                                NaviOceanStatistic.sendOcean("b_ditu_2srskutg_mc");
                            }
                        }
                    }
                }
                return null;
            }
        });
        // The array is stored before the mode check. A later rebuild outside recommend mode, for
        // example from the route-recommend listener, therefore uses it even if it arrived during a
        // recommendation.
        getWhiteboard().register("multi_route_bubble", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // castOrNull yields null for any other payload type.
                backupRouteInfos = TypeUtil.castOrNull(msg, BackupRouteDiffTagInfo[].class);
                // In recommend mode the single recommended bubble is left as it is.
                if (isBackupRouteMode()) {
                    return null;
                }
                clearAllBubbles();
                rebuildShowInfos();
                updateAllBubblesWithView();
                return null;
            }
        });

        // Any recommend change rebuilds the list, so it switches between one state-1 entry and the
        // sorted multi-route entries depending on isRecommending.
        getStateMachineAdapter().addRouteRecommendListener(new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
            @Override
            public void onRouteRecommendChanged(RouteRecommendSnapshot snapshot) {
                // Clearing has to come before the rebuild, because it walks the old entries; after
                // rebuildShowInfos the old markers would no longer be reachable and would stay on
                // the map.
                clearAllBubbles();
                rebuildShowInfos();
                updateAllBubblesWithView();
            }
        });

        // The operate state feeds buildDodgeRects, which adds the dynamic rect only when not
        // operating, so markers are re-dodged when it changes.
        getStateMachineAdapter().addOperateListener(new StateMachineAdapter.OnOperateChangeListener() {
            @Override
            public void onOperateChanged(OperateSnapshot snapshot) {
                refreshBubbles();
            }
        });
    }

    @Override
    public void onNaviStart() {
    }

    /**
     * Reloads the tag infos from the callback cache and then runs the same clear, rebuild and
     * redraw sequence as a new multi_route_bubble message.
     */
    @Override
    public void onNaviStop() {
        super.onNaviStop();

        backupRouteInfos = Navigator.getInstance().getCommonData().getTbtCallbackCache().getRouteDiffTagInfos();
        clearAllBubbles();
        rebuildShowInfos();
        updateAllBubblesWithView();
    }

    /**
     * Discards and redraws all markers on any visibility or split-screen change.
     */
    @Override
    public void onVisibilityChanged(boolean isShow, boolean isScreenSplit) {
        super.onVisibilityChanged(isShow, isScreenSplit);
        refreshAllBubbles();
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);
        // Returns early unless both option sets and both overlay options exist and the
        // backup-route bubble config differs; only then are markers discarded and placed again.
        if (oldOptions == null || newOptions == null) {
            return;
        }

        if (oldOptions.getNaviViewOverlayOptions() == null || newOptions.getNaviViewOverlayOptions() == null) {
            return;
        }

        // 若bubble配置没有变化，则不处理
        if (Objects.equals(oldOptions.getNaviViewOverlayOptions().getBackupRouteBubbleConfig(),
                newOptions.getNaviViewOverlayOptions().getBackupRouteBubbleConfig())) {
            return;
        }

        refreshWithOptions(oldOptions);
    }

    /**
     * Muting drops the dodge helper's state and its point cache, so the next placement recomputes
     * candidate points from the routes.
     */
    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);
        suggestDodgeHelper.reset();
        suggestDodgeHelper.clearCache();
    }

    /**
     * Removes markers and descriptors but keeps the entries, so a later redraw can place them
     * again without new tag data.
     */
    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        clearAllBubbles();
    }

    /**
     * Same check as shouldShowBubble, at the map's current zoom.
     */
    private boolean shouldShowInfo(SuggestBubbleShowInfo showInfo) {
        return shouldShowBubble(showInfo, getMtMap2().getZoomLevel());
    }

    /**
     * Hidden when the multi-route switch for the current route mode is off or the zoom counts as
     * low. Otherwise it is shown when there is no descriptor or the descriptor's visible flag is
     * false; that flag is written from DodgeResult.isDodged() after each dodge.
     */
    private boolean shouldShowBubble(SuggestBubbleShowInfo showInfo, float currentZoom) {
        boolean isEnable = Navigator.getInstance().getGlobalSettings().isMultipleRouteNaviModeSwitch(Navigator.getInstance().getRouteMode());
        if (!isEnable) {
            return false;
        }
        boolean inLowZoom = UiConstants.MarkerParam.isMultiRouteZoomLow(currentZoom);
        return !inLowZoom && (showInfo.getDescriptor() == null || !showInfo.getDescriptor().isVisible());
    }

    /**
     * Returns the route whose id equals the tag's route id, or null. On a miss with logging on, it
     * logs every route id next to the bubble's id. A null result makes updateBubble clear the
     * bubble.
     */
    private NaviPath getMatchRoute(SuggestBubbleShowInfo showInfo) {
        if (showInfo.getTagInfo() == null) {
            return null;
        }
        List<NaviPath> corresponNaviPaths = Navigator.getInstance().getCommonData().getRoutes();
        for (int i = 0; i < ListUtils.listSize(corresponNaviPaths); i++) {
            NaviPath candidatePath = ListUtils.getListElement(corresponNaviPaths, i);
            if (candidatePath != null && TextUtils.equals(candidatePath.routeId, showInfo.getTagInfo().getRouteId())) {
                return candidatePath;
            }
        }
        if (NaviLog.isLogEnabled()) {
            StringBuilder pathIdString = new StringBuilder();
            for (int i = 0; i < ListUtils.listSize(corresponNaviPaths); i++) {
                NaviPath path = ListUtils.getListElement(corresponNaviPaths, i);
                if (path != null) {
                    pathIdString.append(path.routeId);
                    pathIdString.append(",");
                }
            }
            NaviLog.debugLog("NaviSuggestBubbleAgent.getMatchRoute:pathIdList:" + pathIdString + ", bubbleId:" + showInfo.getTagInfo().getRouteId());
        }
        return null;
    }

    /**
     * Same id match as getMatchRoute but without the log; used by the sort, the adjacency search
     * and the z-index computation.
     */
    private NaviPath findPathForInfo(SuggestBubbleShowInfo showInfo) {
        if (showInfo == null) {
            return null;
        }
        BackupRouteDiffTagInfo tagInfo = showInfo.getTagInfo();
        if (tagInfo == null) {
            return null;
        }
        List<NaviPath> paths = Navigator.getInstance().getCommonData().getRoutes();
        for (int i = 0; i < ListUtils.listSize(paths); i++) {
            NaviPath path = ListUtils.getListElement(paths, i);
            if (path != null && TextUtils.equals(path.routeId, tagInfo.getRouteId())) {
                return path;
            }
        }
        return null;
    }

    /**
     * Only toggles existing markers; positions are left to refreshBubbles.
     */
    private void updateBubbleVisibility(float zoom) {
        for (int i = 0; i < ListUtils.listSize(showInfos); i++) {
            SuggestBubbleShowInfo showInfo = ListUtils.getListElement(showInfos, i);
            if (showInfo != null) {
                applyBubbleVisibility(showInfo, zoom);
            }
        }
    }

    private void applyBubbleVisibility(SuggestBubbleShowInfo showInfo, float zoom) {
        boolean shouldShow = shouldShowBubble(showInfo, zoom);
        if (showInfo.getMarker() != null) {
            showInfo.getMarker().setVisible(shouldShow);
        }
    }

    /**
     * Sends nothing unless debugger flag 12 or 25 is set. Otherwise it sends this bubble's screen
     * rect under key "suggest", or an empty list when there is no descriptor.
     */
    private void drawDebugRect(SuggestBubbleShowInfo showInfo) {
        if (!Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_12)
                && !Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
            return;
        }
        ArrayList<Rect> rects = new ArrayList<>();
        if (showInfo != null && showInfo.getDescriptor() != null) {
            rects.add(showInfo.getDescriptor().computeScreenRect(getMtMap2().getProjection()));
        }
        DebugLayerAgent.MsgHolder msgHolder = new DebugLayerAgent.MsgHolder();
        msgHolder.rects = rects;
        msgHolder.key = "suggest";
        // Flag 25 with logging on goes to the common shape layer; every other enabled case goes to
        // the view rect layer.
        if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
            getWhiteboard().dispatch("debug_shape_common_rec", msgHolder);
        } else {
            getWhiteboard().dispatch("debug_view_draw_rect", msgHolder);
        }
    }

    /**
     * Null when the entry, the descriptor or the map is missing; otherwise the descriptor's rect
     * under the current projection.
     */
    private Rect getBubbleRect(SuggestBubbleShowInfo showInfo) {
        if (showInfo != null) {
            if (showInfo.getDescriptor() != null) {
                if (getMtMap2() != null) {
                    return showInfo.getDescriptor().computeScreenRect(getMtMap2().getProjection());
                }
            }
        }
        return null;
    }

    /**
     * Compares only the first two entries, which after sorting have the two smallest priority
     * values; an overlap ratio of 0.5 or more counts as overlapping.
     */
    private boolean isBubblesOverlapping() {
        Rect first = getBubbleRect(ListUtils.getListElement(showInfos, 0));
        Rect second = getBubbleRect(ListUtils.getListElement(showInfos, 1));
        return commonDodgeHelper.getOverlapRatio(second, first) >= 0.5;
    }

    /**
     * Screen rect of the adjacent entry chosen by findAdjacentBubble; null when there is none or
     * it has no descriptor.
     */
    private Rect getAdjacentBubbleRect(SuggestBubbleShowInfo showInfo, boolean toHigher) {
        SuggestBubbleShowInfo target = findAdjacentBubble(showInfo, toHigher);
        if (target != null && target.getDescriptor() != null) {
            return target.getDescriptor().computeScreenRect(getMtMap2().getProjection());
        }
        return null;
    }

    /**
     * Moves each placed marker against the current obstacles without rebuilding descriptors or
     * caches, then gives the first entry a second pass if it overlaps the second.
     */
    private void refreshBubbles() {
        for (int i = 0; i < ListUtils.listSize(showInfos); i++) {
            SuggestBubbleShowInfo showInfo = ListUtils.getListElement(showInfos, i);
            if (showInfo != null) {
                dodgeIfNeeded(showInfo, false);
                drawDebugRect(showInfo);
            }
        }
        // Runs after every entry has moved, so the overlap check sees the final positions.
        refreshTopBubble();
    }

    /**
     * The second pass adds the next higher-priority-value bubble's rect as an extra type 10
     * obstacle, so only the first bubble moves to clear the second.
     */
    private void refreshTopBubble() {
        if (!isBubblesOverlapping()) {
            return;
        }
        dodgeIfNeeded(ListUtils.getFirstElement(showInfos), true);
    }

    /**
     * Full redraw. Clearing first removes markers and descriptors, which forces updateBubble to
     * rebuild descriptors and recompute positions instead of reusing them.
     */
    private void refreshAllBubbles() {
        refreshWithOptions(getViewOptions());
    }

    /**
     * Redraw without clearing; each caller clears and rebuilds the list before calling it.
     */
    private void updateAllBubblesWithView() {
        updateAllBubbles(getViewOptions());
    }

    /**
     * In recommend mode the list holds exactly one state-1 entry from getBackupRouteInfo, or stays
     * empty with a monitor record when none is available. Otherwise it holds one entry per
     * non-null tag in backupRouteInfos.
     */
    private void rebuildShowInfos() {
        showInfos.clear();
        if (isBackupRouteMode()) {
            BackupRouteDiffTagInfo backupRouteDiffInfo = getBackupRouteInfo();
            if (backupRouteDiffInfo == null) {
                Statistic.newEntity().monitor(NaviSuggestBubbleAgent.class, "processShowInfo", "backupRoadDiffInfo is null");
                return;
            }
            SuggestBubbleShowInfo newShowInfo = new SuggestBubbleShowInfo();
            newShowInfo.setTagInfo(backupRouteDiffInfo);
            newShowInfo.setState(1);
            showInfos.add(newShowInfo);
        } else {
            for (int i = 0; i < ListUtils.arrayLength(backupRouteInfos); i++) {
                BackupRouteDiffTagInfo tagInfo = ListUtils.getArrayElement(backupRouteInfos, i);
                if (tagInfo != null) {
                    SuggestBubbleShowInfo newShowInfo = new SuggestBubbleShowInfo();
                    newShowInfo.setTagInfo(tagInfo);
                    showInfos.add(newShowInfo);
                }
            }
            // Sorted by ascending path priority, with entries that match no route placed last.
            // Example: tags for routes with priority 3, no route, and 1 end up ordered 1, 3, then
            // the unmatched one. Each comparison looks both paths up by id again.
            Collections.sort(showInfos, new Comparator<SuggestBubbleShowInfo>() {
                @Override
                public int compare(SuggestBubbleShowInfo o1, SuggestBubbleShowInfo o2) {
                    NaviPath p1 = findPathForInfo(o1);
                    NaviPath p2 = findPathForInfo(o2);
                    if (p1 == null && p2 == null) {
                        return 0;
                    }
                    if (p1 == null) {
                        return 1;
                    }
                    if (p2 == null) {
                        return -1;
                    }
                    return p1.priority - p2.priority;
                }
            });
        }
    }

    /**
     * True if the current route or any non-null lower route has no location-match entry.
     * buildLinkShapeIndices then drops the whole map, so every route is read from index 0.
     */
    private boolean hasMissingLocMatch(@NonNull NaviPath currentPath, List<NaviPath> lowerPriorityPaths) {
        if (isMissingLocMatch(currentPath)) {
            return true;
        }
        for (int i = 0; i < ListUtils.listSize(lowerPriorityPaths); i++) {
            NaviPath path = ListUtils.getListElement(lowerPriorityPaths, i);
            if (path != null && isMissingLocMatch(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The route's coordShapeIndex from the location-match map, keyed by route id. A null path,
     * null map, empty id or missing entry gives 0, so the route is considered from its first shape
     * point.
     */
    private int getCoordShapeIndex(NaviPath currentPath, Map<String, LocMatchInfo> locMatchInfos) {
        if (currentPath == null || locMatchInfos == null) {
            return 0;
        }
        String routeId = currentPath.routeId;
        if (TextUtils.isEmpty(routeId)) {
            return 0;
        }
        LocMatchInfo infoData = locMatchInfos.get(routeId);
        if (infoData == null) {
            return 0;
        }
        return infoData.coordShapeIndex;
    }

    /**
     * Used when no filtered candidate survives the bounds filter. It returns one candidate at the
     * first filtered lat/lng, projected to screen, so the dodge still has a position. A null list
     * gives null and an empty list gives an empty array.
     */
    private LocationPoint[] fallbackLocationPoints(@NonNull List<LatLng> allLatLngs) {
        if (allLatLngs == null) {
            return null;
        }
        if (ListUtils.listSize(allLatLngs) == 0) {
            return new LocationPoint[0];
        }
        LatLng latLng = ListUtils.getListElement(allLatLngs, 0);
        Point point = commonDodgeHelper.toScreenPoint(latLng);
        return new LocationPoint[]{new LocationPoint(point, latLng)};
    }

    /**
     * Fills linkIds with every link of the given routes whose last shape index is at or past that
     * route's match index. It also rebuilds skipLatLngs from each such link's first shape point
     * plus each route's last shape point. Shared link ids are then dropped from the current route,
     * and the skip points are excluded in addPointIfNew.
     */
    private void collectRouteLinks(List<NaviPath> corresponNaviPaths, HashSet<Long> linkIds, Map<String, LocMatchInfo> locMatchInfos) {
        skipLatLngs.clear();
        for (int i = 0; i < ListUtils.listSize(corresponNaviPaths); i++) {
            NaviPath naviPath = ListUtils.getListElement(corresponNaviPaths, i);
            if (naviPath == null) {
                continue;
            }
            int likeShapeIndex = getCoordShapeIndex(naviPath, locMatchInfos);
            for (int j = 0; j < ListUtils.arrayLength(naviPath.links); j++) {
                NaviLink link = ListUtils.getArrayElement(naviPath.links, j);
                if (link != null) {
                    // Links ending before the match index are not collected, so the current route
                    // keeps links it shares only with that earlier part of another route.
                    if (link.lastPointIndex >= likeShapeIndex) {
                        linkIds.add(link.linkId);
                        NaviPoint naviPoint = ListUtils.getArrayElement(naviPath.shapePoints, link.pointIndex);
                        if (naviPoint != null) {
                            skipLatLngs.add(naviPoint.getLatLng());
                        }
                    }
                }
            }
            // Another route's last shape point never becomes a candidate.
            NaviPoint lastPoint = ListUtils.getLastArrayElement(naviPath.shapePoints);
            if (lastPoint != null) {
                skipLatLngs.add(lastPoint.getLatLng());
            }
        }
    }

    /**
     * Appends only points that are non-null, not in skipLatLngs and not at the same lat/lng as the
     * last appended point; only consecutive duplicates are removed. skipLatLngs holds whatever the
     * most recent collectRouteLinks call left.
     */
    private void addPointIfNew(List<NaviPoint> allDodgePoints, NaviPoint naviPoint) {
        if (allDodgePoints == null) {
            return;
        }
        if (naviPoint == null) {
            return;
        }
        if (skipLatLngs.contains(naviPoint.getLatLng())) {
            return;
        }
        NaviPoint previousPoint = ListUtils.getLastElement(allDodgePoints);
        if (previousPoint != null && previousPoint.isSameLatLng(naviPoint)) {
            return;
        }
        allDodgePoints.add(naviPoint);
    }

    /**
     * Fills the gap from endPoint, the point at the lower shape index, toward startPoint in
     * projected map coordinates, then appends startPoint. Example: distance 250 with a configured
     * spacing of 100 gives ceil(2.5) - 1 = 2 inner points, ratio 1/3 and an increment of about
     * 83.3. The points sit a third and two thirds of the way along, with distanceToEnd reduced by
     * 83.3 and 166.7. If either end cannot be projected nothing is added, not even startPoint.
     */
    private void interpolatePoints(@NonNull NaviPoint startPoint, @NonNull NaviPoint endPoint, float distance, @NonNull List<NaviPoint> result) {
        // An exact multiple gives evenly spaced points; for example 200 with spacing 100 gives one
        // inner point at the midpoint.
        int innerPointCount = (int) Math.ceil(
                distance / Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_route_bubble_point_distance
        ) - 1;
        float ratio = 1.0f / (innerPointCount + 1);
        double distanceIncrement = distance / (innerPointCount + 1);
        // 获取两个点在像素坐标系的对应像素点
        PointD endPointD = getMtMap2().getProjection().toPointD(endPoint.getLatLng());
        PointD startPointD = getMtMap2().getProjection().toPointD(startPoint.getLatLng());
        boolean isPointError = endPointD == null || startPointD == null;
        if (isPointError) {
            return;
        }
        double dx = startPointD.x - endPointD.x;
        double dy = startPointD.y - endPointD.y;
        for (int i = 1; i <= innerPointCount; i++) {
            PointD pointD = new PointD(endPointD.x + ratio * dx * i, endPointD.y + ratio * dy * i);
            LatLng latLng = getMtMap2().getProjection().toLatLng(pointD);
            if (latLng == null) {
                continue;
            }
            NaviPoint dodgePoint = new NaviPoint(latLng.latitude, latLng.longitude);
            // distanceToEnd is interpolated along the route distance, not recomputed from the
            // projected position.
            dodgePoint.setDistanceToEnd((float) (endPoint.getDistanceToEnd() - distanceIncrement * i));
            addPointIfNew(result, dodgePoint);
        }
        addPointIfNew(result, startPoint);
    }

    /**
     * Turns each group of shape indices into a point list. Each group is walked from its first to
     * its last index, and every index in between is visited. The first point of a group is added
     * as is. A later point is added directly when its route distance from the previous shape point
     * is within the configured spacing; otherwise interpolated points are added before it. A null
     * group list returns null.
     */
    private List<NaviPoint> buildShapePoints(@NonNull NaviPath currentPath, List<List<Integer>> linkindicesList) {
        if (linkindicesList == null) {
            return null;
        }
        ArrayList<NaviPoint> allDodgePoints = new ArrayList<>();
        for (int i = 0; i < linkindicesList.size(); i++) {
            List<Integer> linkIndices = linkindicesList.get(i);
            Integer firstLinkIndex = ListUtils.getFirstElement(linkIndices);
            Integer lastLinkIndex = ListUtils.getLastElement(linkIndices);
            boolean isAbnormalLinkIndex = firstLinkIndex == null || lastLinkIndex == null;
            if (isAbnormalLinkIndex) {
                continue;
            }
            // A group made of non-traffic indices still has every index between its ends walked
            // here, traffic points included.
            for (int j = firstLinkIndex; j <= lastLinkIndex; j++) {
                NaviPoint dodgePoint = ListUtils.getArrayElement(currentPath.shapePoints, j);
                if (dodgePoint == null) {
                    continue;
                }
                if (j == firstLinkIndex) {
                    addPointIfNew(allDodgePoints, dodgePoint);
                } else {
                    NaviPoint previousPoint = ListUtils.getArrayElement(currentPath.shapePoints, j - 1);
                    // Gap between consecutive shape points, measured as the drop in distanceToEnd.
                    float distance = previousPoint.getDistanceToEnd() - dodgePoint.getDistanceToEnd();
                    if (distance <= Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_route_bubble_point_distance) {
                        addPointIfNew(allDodgePoints, dodgePoint);
                    } else {
                        // 两点间距过大时插值补点
                        interpolatePoints(dodgePoint, previousPoint, distance, allDodgePoints);
                    }
                }
            }
        }
        return allDodgePoints;
    }

    /**
     * Returns groups of current-route shape indices where a bubble may sit. Without lower routes
     * there is one group of all non-traffic points after the match index. With lower routes there
     * is one group per non-connect-line property range of each link that ends at or after the
     * match index + 1 and is not shared with a lower route; for example, a property spanning shape
     * 10 to 13 yields [10, 11, 12, 13]. Returns null when there is no location-match map at all.
     */
    private List<List<Integer>> buildLinkShapeIndices(@NonNull NaviPath currentPath, List<NaviPath> lowerPriorityPaths) {
        Map<String, LocMatchInfo> locMatchInfos = Navigator.getInstance().getCommonData().getLocMatchInfos();
        if (locMatchInfos == null) {
            return null;
        }
        // With the business-config switch on and any involved route missing from the map, the map
        // is dropped so every route is treated from index 0.
        boolean shouldIgnoreLocMatch = UIAbbr.getBusinessConfig().mt_navi_switch_suggest_missing_loc_match_fix
                && hasMissingLocMatch(currentPath, lowerPriorityPaths);
        if (shouldIgnoreLocMatch) {
            locMatchInfos = null;
        }
        if (lowerPriorityPaths == null) {
            List<Integer> dodgePointIndices = new ArrayList<>();
            int likeShapeIndex = getCoordShapeIndex(currentPath, locMatchInfos);
            for (int i = likeShapeIndex + 1; i < ListUtils.arrayLength(currentPath.shapePoints); i++) {
                NaviPoint point = ListUtils.getArrayElement(currentPath.shapePoints, i);
                if (point == null) {
                    continue;
                }
                if (!point.isTrafficPoint()) {
                    dodgePointIndices.add(i);
                }
            }
            List<List<Integer>> allDodgePoints = new ArrayList<>();
            allDodgePoints.add(dodgePointIndices);
            return allDodgePoints;
        }
        HashSet<Long> linkIds = new HashSet<>();
        collectRouteLinks(lowerPriorityPaths, linkIds, locMatchInfos);

        // The +1 means a link must end past the matched shape index; a link ending exactly there
        // is skipped.
        int likeShapeIndex = getCoordShapeIndex(currentPath, locMatchInfos) + 1;
        List<List<Integer>> allDodgePoints = new ArrayList<>();
        for (int i = 0; i < ListUtils.arrayLength(currentPath.links); i++) {
            NaviLink link = ListUtils.getArrayElement(currentPath.links, i);
            if (link == null) {
                continue;
            }
            if (link.lastPointIndex < likeShapeIndex) {
                continue;
            }
            if (linkIds.contains(link.linkId)) {
                continue;
            }
            for (int j = 0; j < ListUtils.arrayLength(link.props); j++) {
                NaviLinkProp prop = ListUtils.getArrayElement(link.props, j);
                if (prop == null) {
                    continue;
                }
                List<Integer> dodgePointIndices = new ArrayList<>();
                boolean isConnectLine = prop.isConnectLine();
                int min = prop.range.shapeMin;
                int max = prop.range.shapeMax;
                // Connect-line ranges leave the group empty and are skipped just below.
                if (!isConnectLine) {
                    for (int k = min; k <= max; k++) {
                        dodgePointIndices.add(k);
                    }
                }
                if (dodgePointIndices.isEmpty()) {
                    continue;
                }
                allDodgePoints.add(dodgePointIndices);
            }
        }
        return allDodgePoints;
    }

    private NaviPath getCurrentPath() {
        return Navigator.getInstance().getCommonData().getCurrentPath();
    }

    private boolean isBackupRouteMode() {
        return getStateMachineAdapter().isRecommending();
    }

    /**
     * Routes other than the current one, by pathID, whose priority value is strictly smaller than
     * the current route's. For a non-null current path this is an empty list rather than null.
     * Example: current priority 2 with others at 0, 1 and 3 keeps 0 and 1.
     */
    private List<NaviPath> getLowerPriorityPaths(NaviPath currentPath) {
        if (currentPath == null) {
            return null;
        }

        List<NaviPath> paths = Navigator.getInstance().getCommonData().getRoutes();
        List<NaviPath> corresponNaviPaths = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(paths); i++) {
            NaviPath path = ListUtils.getListElement(paths, i);
            if (path == null) {
                continue;
            }
            if (path.pathID != currentPath.pathID && (currentPath.priority > path.priority)) {
                corresponNaviPaths.add(path);
            }
        }
        return corresponNaviPaths;
    }

    private boolean isMissingLocMatch(@NonNull NaviPath path) {
        return MapUtils.getMapValue(UIAbbr.getCommonData().getLocMatchInfos(), path.routeId) == null;
    }

    /**
     * Route for the bubble's tag id, but only when there are at least two routes and a current
     * path; otherwise null. The entry's tag info must be non-null here.
     */
    private NaviPath findNavigatorPath(SuggestBubbleShowInfo showInfo) {
        List<NaviPath> paths = Navigator.getInstance().getCommonData().getRoutes();
        if (!ListUtils.isListNotEmpty(paths)) {
            return null;
        }
        NaviPath currentPath = Navigator.getInstance().getCommonData().getCurrentPath();
        if (currentPath == null) {
            return null;
        }

        // With a single route this returns null, so taps and candidate points both need two or
        // more routes.
        if (paths.size() == 1) {
            return null;
        }

        for (int i = 0; i < ListUtils.listSize(paths); i++) {
            NaviPath path = ListUtils.getListElement(paths, i);
            if (path == null) {
                continue;
            }
            if (TextUtils.equals(path.routeId, showInfo.getTagInfo().getRouteId())) {
                return path;
            }
        }

        return null;
    }

    /**
     * Clears each entry's marker and descriptor but leaves the list.
     */
    private void clearAllBubbles() {
        for (int i = 0; i < ListUtils.listSize(showInfos); i++) {
            SuggestBubbleShowInfo showInfo = ListUtils.getListElement(showInfos, i);
            if (showInfo != null) {
                clearBubble(showInfo);
            }
        }
    }

    private void refreshWithOptions(NaviViewOptions viewOptions) {
        clearAllBubbles();
        updateAllBubbles(viewOptions);
    }

    /**
     * Drops the dodge helper's point cache first so candidates come from the current routes, then
     * places each entry and runs the top-bubble overlap pass.
     */
    private void updateAllBubbles(NaviViewOptions viewOptions) {
        suggestDodgeHelper.clearCache();
        for (int i = 0; i < ListUtils.listSize(showInfos); i++) {
            SuggestBubbleShowInfo showInfo = ListUtils.getListElement(showInfos, i);
            if (showInfo != null) {
                updateBubble(showInfo, getMatchRoute(showInfo), viewOptions);
                drawDebugRect(showInfo);
            }
        }
        refreshTopBubble();
    }

    /**
     * Clears the bubble when no route matches, and leaves it untouched when the multi-route switch
     * is off. A descriptor is built on first use and positioned only while it has no position, so
     * an existing descriptor keeps its spot until it is cleared. The marker is then updated in
     * place, or added once.
     */
    private void updateBubble(SuggestBubbleShowInfo showInfo, NaviPath correspondingPath, NaviViewOptions viewOptions) {
        if (correspondingPath == null || showInfo.getTagInfo() == null) {
            clearBubble(showInfo);
            if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_8)) {
                Statistic.ofString("type", "no match").logEntry("NaviSuggestBubbleAgent");
            }
            return;
        }
        if (!Navigator.getInstance().getGlobalSettings().isMultipleRouteNaviModeSwitch(Navigator.getInstance().getRouteMode())) {
            if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_8)) {
                Statistic.ofString("type", "switch close").logEntry("NaviSuggestBubbleAgent");
            }
            return;
        }
        if (showInfo.getDescriptor() == null) {
            if (showInfo.getTagInfo() == null) {
                return;
            }
            showInfo.setDescriptor(SuggestBubbleHelper.buildMarkerDescriptor(getContext3(), showInfo.getTagInfo(), showInfo.getState()));
        }
        if (showInfo.getDescriptor().getPosition() == null) {
            LocationPoint[] mapViewPoints = computeMapViewPoints(showInfo);
            if (mapViewPoints == null) {
                if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_8)) {
                    Statistic.ofString("type", "mapViewPoints null").logEntry("NaviSuggestBubbleAgent");
                }
                return;
            }
            // The first placement dodges against the obstacle list without the higher-bubble rect.
            // The boolean arguments tell the helper whether this is the state-1 bubble and whether
            // overview is active.
            DodgeResult dodgeResult = suggestDodgeHelper.dodge(mapViewPoints, buildDodgeRects(showInfo, false), showInfo.getDescriptor(),
                    getCurrentPath(), showInfo.getState() == 1, getStateMachineAdapter().isOverview());
            if (dodgeResult != null) {
                showInfo.getDescriptor().setPositionIndex(dodgeResult.getState());
                showInfo.getDescriptor().setLatLng(LocationPoint.getLatLng(dodgeResult.getLocation()));
                showInfo.getDescriptor().setVisible(dodgeResult.isDodged());
            }
        }
        // A position that is still missing means no dodge result was available, so no marker is
        // created.
        if (showInfo.getDescriptor().getPosition() == null) {
            return;
        }
        NaviMarkerDescriptor.Position currentPosition = showInfo.getDescriptor().getCurrentPosition();
        if (currentPosition == null) {
            return;
        }
        float[] anchor = currentPosition.getAnchor();
        boolean shouldShow = shouldShowInfo(showInfo);
        if (showInfo.getMarker() != null) {
            showInfo.getMarker().setIcon(currentPosition.getIcon());
            showInfo.getMarker().setAnchor(anchor[0], anchor[1]);
            showInfo.getMarker().setPosition(showInfo.getDescriptor().getPosition());
            showInfo.getMarker().setVisible(shouldShow);
        } else {
            NaviPath navigatorPath = findPathForInfo(showInfo);
            // Smaller priority values get a higher z-index: priority 0 gives 2451000, and priority
            // 2 gives 1000 - 20 + 2450000 = 2450980.
            float zIndex = 1000 - (navigatorPath.priority * 10) + 2.45E06F;
            MarkerOptions markerOptions = SuggestBubbleHelper.buildMarkerOptions(currentPosition.getIcon(), showInfo.getDescriptor().getPosition(), anchor, shouldShow, zIndex);
            if (markerOptions == null) {
                return;
            }
            showInfo.setMarker(getMtMap2().addMarker(markerOptions));
        }
    }

    /**
     * Hides the marker before removing it, then drops the marker reference and the descriptor, so
     * the next updateBubble builds a fresh descriptor and position.
     */
    private void clearBubble(SuggestBubbleShowInfo showInfo) {
        if (showInfo.getMarker() != null) {
            showInfo.getMarker().setVisible(false);
            showInfo.getMarker().remove();
            showInfo.setMarker(null);
        }
        showInfo.setDescriptor(null);
    }

    /**
     * Re-dodges only bubbles that are already placed and have a marker, and only when the helper's
     * canDodge accepts the current obstacles.
     */
    private void dodgeIfNeeded(SuggestBubbleShowInfo showInfo, boolean toHigher) {
        if (showInfo == null || showInfo.getDescriptor() == null || showInfo.getDescriptor().getPosition() == null) {
            return;
        }
        if (showInfo.getMarker() == null) {
            return;
        }
        if (!suggestDodgeHelper.canDodge(showInfo.getDescriptor(), buildDodgeRects(showInfo, toHigher), getCurrentPath())) {
            return;
        }
        dodgeAndPlaceBubble(showInfo, toHigher);
    }

    /**
     * Unlike updateBubble, this recomputes the candidate points and always rewrites the
     * descriptor's position index, lat/lng and visible flag, then updates the existing marker's
     * icon, anchor, position and visibility.
     */
    private void dodgeAndPlaceBubble(SuggestBubbleShowInfo showInfo, boolean toHigher) {
        DodgeResult dodgeResult = suggestDodgeHelper.dodge(computeMapViewPoints(showInfo), buildDodgeRects(showInfo, toHigher), showInfo.getDescriptor(),
                getCurrentPath(), showInfo.getState() == 1, getStateMachineAdapter().isOverview());
        if (dodgeResult == null) {
            return;
        }
        showInfo.getDescriptor().setLatLng(LocationPoint.getLatLng(dodgeResult.getLocation()));
        showInfo.getDescriptor().setPositionIndex(dodgeResult.getState());
        showInfo.getDescriptor().setVisible(dodgeResult.isDodged());
        NaviMarkerDescriptor.Position currentPosition = showInfo.getDescriptor().getCurrentPosition();
        if (currentPosition == null) {
            return;
        }
        float[] anchor = currentPosition.getAnchor();
        showInfo.getMarker().setIcon(currentPosition.getIcon());
        showInfo.getMarker().setAnchor(anchor[0], anchor[1]);
        showInfo.getMarker().setPosition(showInfo.getDescriptor().getPosition());
        showInfo.getMarker().setVisible(shouldShowInfo(showInfo));
    }

    /**
     * Scans in list order and returns the first entry whose path priority is strictly greater
     * (toHigher) or strictly smaller; entries without a path are skipped. The strict comparison
     * means the given entry never matches itself. Because the list is sorted ascending, the
     * toHigher match for the first entry is the next larger priority.
     */
    private SuggestBubbleShowInfo findAdjacentBubble(SuggestBubbleShowInfo showInfo, boolean toHigher) {
        NaviPath currentPath = findPathForInfo(showInfo);
        if (currentPath == null) {
            return null;
        }
        int currentPriority = currentPath.priority;
        for (int i = 0; i < ListUtils.listSize(showInfos); i++) {
            SuggestBubbleShowInfo candidate = ListUtils.getListElement(showInfos, i);
            if (candidate == null) {
                continue;
            }
            NaviPath path = findPathForInfo(candidate);
            if (path == null) {
                continue;
            }
            int candidatePriority = path.priority;
            if (toHigher) {
                if (candidatePriority > currentPriority) {
                    return candidate;
                }
            } else {
                if (candidatePriority < currentPriority) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Uses two cache levels keyed by route id: the full point list, which does not depend on zoom,
     * and the distance-thinned lat/lngs for each integer zoom. A miss rebuilds only the missing
     * level. The thinned lat/lngs are then clipped to the visible bounds and paired index by index
     * with their screen points.
     */
    private LocationPoint[] computeLocationPoints(@NonNull NaviPath currentPath, List<NaviPath> lowerPriorityPaths) {
        int zoom = suggestDodgeHelper.getZoom();
        List<LatLng> filterLatLngs = suggestDodgeHelper.getCache().getLatLngs(currentPath.routeId, zoom);
        if (filterLatLngs == null) {
            List<NaviPoint> dodgePoints = suggestDodgeHelper.getCache().getPointsByKey().get(currentPath.routeId);
            if (dodgePoints == null) {
                List<List<Integer>> dodgePointIndices = buildLinkShapeIndices(currentPath, lowerPriorityPaths);
                dodgePoints = buildShapePoints(currentPath, dodgePointIndices);
                suggestDodgeHelper.getCache().getPointsByKey().put(currentPath.routeId, dodgePoints);
            }
            // Thinning depends on zoom, so the same points yield a different list at each zoom
            // level.
            filterLatLngs = commonDodgeHelper.filterByDistance(dodgePoints, zoom);
            suggestDodgeHelper.getCache().putLatLngs(currentPath.routeId, zoom, filterLatLngs);
            if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_32)) {
                Navigator.getInstance().getDebugger().logPoints(ListUtils.toArray(dodgePoints, new NaviPoint[0]), NavigateDebugger.FLAG_BIT_32);
            }
        }

        if (ListUtils.isListEmpty(filterLatLngs)) {
            return null;
        }
        List<LatLng> screenLatLngs = commonDodgeHelper.filterInBounds(filterLatLngs, getMtMap2().getProjection());
        Point[] screenPoints = commonDodgeHelper.toScreenPoints(screenLatLngs);
        // With nothing left after clipping, falls back to one candidate at the first thinned
        // point.
        if (ListUtils.isArrayEmpty(screenPoints) || ListUtils.isListEmpty(screenLatLngs)) {
            return fallbackLocationPoints(filterLatLngs);
        }
        LocationPoint[] locationPoints = new LocationPoint[screenPoints.length];
        for (int i = 0; i < screenPoints.length; i++) {
            locationPoints[i] = new LocationPoint(ListUtils.getArrayElement(screenPoints, i), ListUtils.getListElement(screenLatLngs, i));
        }
        return locationPoints;
    }

    /**
     * Lower routes are looked up before the null check; getLowerPriorityPaths returns null for a
     * null path.
     */
    private LocationPoint[] computeMapViewPoints(SuggestBubbleShowInfo showInfo) {
        NaviPath currentPath = findNavigatorPath(showInfo);
        List<NaviPath> lowerPriorityPaths = getLowerPriorityPaths(currentPath);
        if (currentPath == null) {
            return null;
        }
        return computeLocationPoints(currentPath, lowerPriorityPaths);
    }

    /**
     * Prefers the value answered on get_route_recommend and falls back to the callback cache
     * through CommonDataEditor; null when neither is available.
     */
    private BackupRouteDiffTagInfo getBackupRouteInfo() {
        BackupRouteDiffTagInfo result = getWhiteboard().dispatchTyped("get_route_recommend", null, BackupRouteDiffTagInfo.class);
        if (result != null) {
            return result;
        }

        CommonData.CommonDataEditor commonDataEditor = getCallManager().get(CommonData.CommonDataEditor.class);
        if (commonDataEditor == null) {
            return null;
        }
        return commonDataEditor.getCommonData().getTbtCallbackCache().getRouteDiffTagInfo();
    }

    /**
     * Caller-supplied obstacle rects from the overlay options; null when there are no overlay
     * options.
     */
    private List<Rect> getBubbleDodgeRects() {
        NaviViewOverlayOptions overlayOptions = getViewOptions().getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return null;
        }
        return overlayOptions.getBubbleDodgeRectList();
    }

    /**
     * Builds the obstacle list for one bubble. Caller-supplied rects replace the default panel
     * set: the info panel while a cross view shows, otherwise the top panel plus the dynamic rect
     * when not operating, and the bottom rect in both cases. Car, traffic lights, electronic eyes,
     * jam bubble, the adjacent smaller-priority bubble, three typed entries without bounds and
     * route names are always added. The adjacent larger-priority bubble is added only when
     * toHigher is set.
     */
    @NonNull
    private List<DodgeRect> buildDodgeRects(SuggestBubbleShowInfo showInfo, boolean toHigher) {
        List<DodgeRect> collisionList = new ArrayList<>();
        List<Rect> bubbleRects = getBubbleDodgeRects();
        if (ListUtils.isListEmpty(bubbleRects)) {
            boolean isShowingCross = TypeUtil.unboxOrDefault(
                    getWhiteboard().dispatchTyped("get_showing_cross", null, Boolean.class),
                    false
            );
            if (isShowingCross) {
                collisionList.add(new DodgeRect().setBounds(dodgeRectHelper.getInfoPanelRect(true)).setType(9));
            } else {
                collisionList.add(new DodgeRect().setBounds(dodgeRectHelper.getTopPanelRect(true)).setType(9));
                if (!getStateMachineAdapter().isOperating()) {
                    collisionList.add(new DodgeRect().setBounds(dodgeRectHelper.getDynamicDodgeRect()).setType(11));
                }
            }
            collisionList.add(new DodgeRect().setBounds(dodgeRectHelper.getBottomDodgeRect()).setType(9));
        } else {
            for (int i = 0; i < ListUtils.listSize(bubbleRects); i++) {
                Rect rect = ListUtils.getListElement(bubbleRects, i);
                if (rect == null) {
                    continue;
                }
                collisionList.add(new DodgeRect().setBounds(rect).setType(9));
            }
        }
        NaviViewOverlayOptions overlayOptions = getViewOptions().getNaviViewOverlayOptions();
        Bitmap carBitmap = overlayOptions == null ? null : overlayOptions.getCarBitmap();
        Bitmap validBitmap = BitmapUtils.checkRecycled(carBitmap);
        BitmapDescriptor carBitmapDescriptor = null;
        if (validBitmap != null) {
            carBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(validBitmap);
        }
        collisionList.add(new DodgeRect().setBounds(dodgeRectHelper.getCarDodgeRect(carBitmapDescriptor)).setType(1));
        collisionList.addAll(dodgeRectHelper.getAllTrafficLightDodgeRects(this));
        collisionList.addAll(dodgeRectHelper.getElectronicEyeDodgeRects(this));
        collisionList.add(new DodgeRect().setBounds(dodgeRectHelper.getJamBubbleDodgeRect(this)).setType(3));
        collisionList.add(new DodgeRect().setBounds(getAdjacentBubbleRect(showInfo, false)).setType(5));
        collisionList.add(new DodgeRect().setType(4));
        collisionList.add(new DodgeRect().setType(8));
        collisionList.add(new DodgeRect().setType(6));
        collisionList.addAll(dodgeRectHelper.getRouteNameDodgeRects(this));
        if (toHigher) {
            collisionList.add(new DodgeRect().setBounds(getAdjacentBubbleRect(showInfo, true)).setType(10));
        }
        // Debug-only, routed the same way as in drawDebugRect, but sends every obstacle rect under
        // key "suggestDoge".
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_12) || Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
            DebugLayerAgent.MsgHolder msgHolder = new DebugLayerAgent.MsgHolder();
            msgHolder.rects = DodgeRect.extractRects(collisionList);
            msgHolder.key = "suggestDoge";
            if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
                getWhiteboard().dispatch("debug_shape_common_rec", msgHolder);
            } else {
                getWhiteboard().dispatch("debug_view_draw_rect", msgHolder);
            }
        }
        return collisionList;
    }
}
