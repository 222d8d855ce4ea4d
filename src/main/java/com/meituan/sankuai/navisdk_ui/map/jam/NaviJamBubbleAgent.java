/*
 * Shows a single traffic-jam bubble marker on the map at a route point inside the congestion
 * segment ahead of the car, and moves it so that it stays clear of on-screen panels, the car icon
 * and other markers. Whiteboard messages drive it: "traffic_congestion" stores the latest info and
 * shows or hides the marker, while camera, operate-state and location events re-run the dodge step
 * and route changes or navigation end clear everything. Three fields hold the shared state: the
 * congestion info, the descriptor with the bubble's icons, anchors and chosen route point, and the
 * map marker built from that descriptor. showMarkerAndCheckPosition is the only place that creates
 * the marker or rebuilds the descriptor, whereas refreshBubble only moves a marker that already
 * exists.
 */
package com.meituan.sankuai.navisdk_ui.map.jam;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficCongestionInfo;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.JamBubbleRaptor;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OperateSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.MapViewAgent;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRect;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeRectHelper;
import com.meituan.sankuai.navisdk_ui.map.collision.DodgeResult;
import com.meituan.sankuai.navisdk_ui.map.collision.LocationPoint;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.map.suggest.CameraChangeFilter;
import com.meituan.sankuai.navisdk_ui.map.suggest.CommonDodgeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugLayerAgent;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class NaviJamBubbleAgent extends BaseNaviAgent {

    /**
     * Map marker for the bubble; null until showMarkerAndCheckPosition first adds it and again
     * after resetBubble destroys it.
     */
    private Marker jamMarker;
    /**
     * Holds the bubble's candidate positions and icons, the chosen position index, and the LatLng
     * and route coordinate index where it sits; -1 as coordIndex means no placement was found.
     */
    private NaviMarkerDescriptor jamMarkerDescriptor;
    /**
     * Latest congestion info from the "traffic_congestion" message; its start and end indexes
     * bound the route points the bubble may sit on.
     */
    private TrafficCongestionInfo trafficCongestionInfo;
    @NonNull
    private final CameraChangeFilter cameraChangeFilter = new CameraChangeFilter();
    private final CommonDodgeHelper commonDodgeHelper = new CommonDodgeHelper(getMtMap2());
    @NonNull
    private final JamBubbleDodgeHelper jamBubbleDodgeHelper = new JamBubbleDodgeHelper(getView(), getMapView2(), commonDodgeHelper);
    /**
     * Supplies the screen rectangles of panels, the car, traffic lights and electronic eyes that
     * the bubble must avoid.
     */
    private final DodgeRectHelper dodgeRectHelper = new DodgeRectHelper(getView(), getMapView2());

    public NaviJamBubbleAgent(AgentManager agentManager, View view) {
        super(agentManager, view);

        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                CalculateRouteSuccessBean bean = TypeUtil.castOrNull(message, CalculateRouteSuccessBean.class);
                if (bean == null) {
                    return null;
                }
                // A recalculated route that differs from the old one makes the stored indexes
                // meaningless, so the marker, descriptor and info are dropped until new congestion
                // info arrives.
                if (bean.isChanged) {
                    resetBubble();
                }
                return null;
            }
        });

        getWhiteboard().register("camera_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                if (message instanceof MapViewAgent.CameraChangeMsg) {
                    MapViewAgent.CameraChangeMsg changeMsg = (MapViewAgent.CameraChangeMsg) message;
                    // Ignores camera events that report no change or carry no position, because
                    // the zoom is needed below.
                    if (!changeMsg.changed || changeMsg.position == null) {
                        return null;
                    }
                    // Both branches do the same work; with the cloud flag on, events rejected by
                    // cameraChangeFilter are dropped first.
                    if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_fix_perf_route_bubble) {
                        if (!cameraChangeFilter.shouldProcess(NaviJamBubbleAgent.this)) {
                            return null;
                        }
                        updateMarkerVisibility(changeMsg.position.zoom);
                        refreshBubble();
                    } else {
                        updateMarkerVisibility(changeMsg.position.zoom);
                        refreshBubble();
                    }
                }
                return null;
            }
        });
        // After the camera settles, visibility is recomputed from the final zoom and the bubble is
        // moved again if it now collides.
        getWhiteboard().register("camera_change_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                if (message instanceof CameraPosition) {
                    CameraPosition position = (CameraPosition) message;
                    updateMarkerVisibility(position.zoom);
                    refreshBubble();
                }
                return null;
            }
        });

        getWhiteboard().register("traffic_congestion", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                TrafficCongestionInfo info = TypeUtil.castOrNull(message, TrafficCongestionInfo.class);
                if (info == null) {
                    return null;
                }
                JamBubbleRaptor.checkCongestionInfo(getCallManager(), info);
                // The previous info is kept because showMarker passes it on to decide whether the
                // descriptor can be reused.
                TrafficCongestionInfo oldInfo = trafficCongestionInfo;
                trafficCongestionInfo = info;
                float zoom = getMtMap2().getZoomLevel();
                // isBubbleShown already reads the new info, so clearing the congestion or
                // disabling the bubble in the options just hides the existing marker instead of
                // removing it.
                if (isBubbleShown()) {
                    showMarker(oldInfo, isMarkerVisibleAtZoom(zoom));
                } else {
                    if (jamMarker != null) {
                        jamMarker.setVisible(false);
                    }
                }
                return null;
            }
        });

        // Another overlay moved, so the bubble is checked again against the current dodge
        // rectangles.
        getWhiteboard().register("traffic_bubble_position_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                refreshBubble();
                return null;
            }
        });

        // Lets other agents read the bubble's descriptor, for example to dodge it; returns null
        // while no bubble exists.
        getWhiteboard().register("get_jam_bubble", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                return jamMarkerDescriptor;
            }
        });

        // Any operate-state change (which also affects isAnimating) triggers a collision check.
        getStateMachineAdapter().addOperateListener(new StateMachineAdapter.OnOperateChangeListener() {
            @Override
            public void onOperateChanged(OperateSnapshot oldOperate) {
                refreshBubble();
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean nearLoc) {
        super.onVisibilityChanged(visible, nearLoc);
        if (getMtMap2() == null) {
            return;
        }
        // forceRedraw is true here, so the descriptor is always rebuilt and re-placed when
        // visibility changes.
        if (isBubbleShown()) {
            float zoom = getMtMap2().getZoomLevel();
            showMarkerAndCheckPosition(trafficCongestionInfo, isMarkerVisibleAtZoom(zoom), true);
        } else {
            if (jamMarker != null) {
                jamMarker.setVisible(false);
            }
        }
    }

    @Override
    public void onReroute() {
        super.onReroute();
    }

    /**
     * 定位更新后，若已越过气泡所在点则刷新气泡位置
     */
    @Override
    public void onLocationUpdate(NaviLocation location) {
        super.onLocationUpdate(location);

        if (location == null) {
            return;
        }
        LocMatchInfo locdata = location.matchInfo;
        if (locdata == null) {
            return;
        }
        if (jamMarkerDescriptor == null) {
            return;
        }
        // Only while navigating: once the matched coordIndex reaches the bubble's index the bubble
        // is behind or at the car. Example: bubble at 15, location at 14 gives 15 > 15, false;
        // location at 15 gives 16 > 15 and triggers a refresh.
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            if (locdata.coordIndex + 1 > jamMarkerDescriptor.getCoordIndex()) {
                refreshBubble();
            }
        }
    }

    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);
        // Clears the dodge helper's cached state so the next placement starts fresh.
        jamBubbleDodgeHelper.reset();
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        // Removes the marker and forgets the info so nothing stale is shown on the next
        // navigation.
        resetBubble();
    }

    /**
     * 获取气泡点阵
     */
    private LocationPoint[] buildCongestionPoints() {
        NaviPath route = Navigator.getInstance().getCurrentPath();
        if (route == null) {
            return null;
        }
        if (trafficCongestionInfo == null) {
            return null;
        }
        // Returns null when there is no current route or no congestion info, and
        // showMarkerAndCheckPosition then stops without changing the marker.
        int endIndex = trafficCongestionInfo.getEndIndex();
        int startIndex = trafficCongestionInfo.getStartIndex();

        LocationPoint[] locationPoints = buildLocationPoints(startIndex, endIndex, route);
        // The dodge helper reorders the points before they are tried as positions.
        return jamBubbleDodgeHelper.getOrderPoints(route, locationPoints);
    }

    /**
     * 是否应该显示气泡
     */
    private boolean isBubbleShown() {
        NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
        // Missing overlay options do not disable the bubble; only options that explicitly turn it
        // off do.
        if (options != null && !options.isJamBubbleEnable()) {
            return false;
        }
        return trafficCongestionInfo != null && trafficCongestionInfo.hasCongestion();
    }


    private boolean isMarkerVisibleAtZoom(float zoom) {
        if (!isBubbleShown()) {
            return false;
        }
        // Hidden during state-machine animations and below the bubble's zoom threshold, so camera
        // and state events toggle it back on later.
        if (getStateMachineAdapter().isAnimating()) {
            return false;
        }
        return !UiConstants.MarkerParam.isJamBubbleZoomLow(zoom);

    }

    private void updateMarkerVisibility(float zoom) {
        boolean visible = isMarkerVisibleAtZoom(zoom);
        if (jamMarker != null) {
            jamMarker.setVisible(visible);
        }
    }

    private void drawDebugRects() {
        // Draws only when debug flag FLAG_BIT_7 or bit 25 is on. Bit 25 in a debug build goes to the
        // common shape layer instead of the view rect layer.
        if (!Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_7) && !Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
            return;
        }
        ArrayList<Rect> debugRects = new ArrayList<>();
        if (jamMarkerDescriptor != null) {
            Rect boundingRect = jamMarkerDescriptor.computeScreenRect(getMtMap2().getProjection());
            debugRects.add(boundingRect);
        }
        DebugLayerAgent.MsgHolder debugMsg = new DebugLayerAgent.MsgHolder();
        debugMsg.rects = debugRects;
        debugMsg.key = "jam";
        if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
            getWhiteboard().dispatch("debug_shape_common_rec", debugMsg);
        } else {
            getWhiteboard().dispatch("debug_view_draw_rect", debugMsg);
        }
    }

    /**
     * Returns -1 when no common data, location or match info exists; buildLocationPoints treats -1
     * as "no placement possible".
     */
    private int getCurrentCoordIndex() {
        ICommonData iCommonData = Navigator.getInstance().getCommonData();
        if (iCommonData == null) {
            return -1;
        }
        NaviLocation location = iCommonData.getNaviLocation();
        if (location == null || location.matchInfo == null) {
            return -1;
        }
        return location.matchInfo.coordIndex;
    }

    /**
     * 获取冲避输入的坐标点
     *
     * @param startAbsoluteIndex          拥堵起始索引
     * @param endAbsoluteIndex            拥堵终点索引
     */
    private LocationPoint[] buildLocationPoints(int startAbsoluteIndex, int endAbsoluteIndex, @NonNull NaviPath route) {
        int currentCoordIndex = getCurrentCoordIndex();
        if (currentCoordIndex == -1) {
            return null;
        }
        // The range starts one point past the car and no earlier than endIndex, and runs up to
        // startIndex. Example: current 10, end 12, start 20 gives fromIndex 12 and count 9, so
        // route points 12 to 20 are used.
        int fromIndex = Math.max(currentCoordIndex + 1, endAbsoluteIndex);
        // Clamped at 0 when the car is already past startIndex, giving an empty result rather than
        // a negative length.
        int count = Math.max(startAbsoluteIndex - fromIndex + 1, 0);
        int toIndex = count + 1;
        // The array has one slot more than is copied; that last slot stays null and the loop below
        // skips it along with any other null points.
        NaviPoint[] points = new NaviPoint[toIndex];
        ListUtils.copyArray(route.points, fromIndex, points, 0, count);
        List<LatLng> latLngList = new ArrayList<>();
        List<Integer> pointsIndexList = new ArrayList<>();
        // pointsIndexList keeps each point's absolute route index, since null skipping means array
        // position no longer maps directly to route index.
        for (int i = 0; i < points.length; i++) {
            NaviPoint naviPoint = points[i];
            if (naviPoint != null) {
                latLngList.add(naviPoint.getLatLng());
                pointsIndexList.add(fromIndex + i);
            }
        }
        LatLng[] validPointsArray = latLngList.toArray(new LatLng[]{});
        // Screen positions come from the current projection, so the result is only valid for the
        // camera state at the time of the call.
        Point[] locationPointsArray = new Point[validPointsArray.length];
        for (int i = 0; i < ListUtils.arrayLength(validPointsArray); i++) {
            locationPointsArray[i] = getMtMap2().getProjection().toScreenLocation(ListUtils.getArrayElement(validPointsArray, i));
        }
        LocationPoint[] locationPoints = new LocationPoint[validPointsArray.length];
        for (int i = 0; i < locationPoints.length; i++) {
            LocationPoint locationPoint = new LocationPoint(ListUtils.getArrayElement(locationPointsArray, i), ListUtils.getArrayElement(validPointsArray, i));
            // The stored index is what ends up as the descriptor's coordIndex, compared later
            // against the car's matched index.
            locationPoint.setIndex(ListUtils.getListElement(pointsIndexList, i));
            locationPoints[i] = locationPoint;
        }
        return locationPoints;
    }

    private List<Rect> getBubbleDodgeRects() {
        NaviViewOverlayOptions naviViewOverlayOptions = getViewOptions().getNaviViewOverlayOptions();
        if (naviViewOverlayOptions == null) {
            return null;
        }
        return naviViewOverlayOptions.getBubbleDodgeRectList();
    }

    @NonNull
    private List<DodgeRect> buildDodgeRects() {
        List<DodgeRect> dodgeRects = new ArrayList<>();
        List<Rect> bubbleDodgeRects = getBubbleDodgeRects();
        // Without caller-supplied rectangles, default panels are used: the info panel while a
        // junction cross view is showing, otherwise the top panel plus a dynamic rect when not
        // navigating, and the bottom rect in both cases.
        if (ListUtils.isListEmpty(bubbleDodgeRects)) {
            // A missing answer to "get_showing_cross" counts as false.
            boolean isShowingCross = TypeUtil.unboxOrDefault(getWhiteboard().dispatchTyped("get_showing_cross", null, Boolean.class), false);
            if (isShowingCross) {
                dodgeRects.add(new DodgeRect().setBounds(dodgeRectHelper.getInfoPanelRect(true))
                        .setType(9));
            } else {
                dodgeRects.add(new DodgeRect().setBounds(dodgeRectHelper.getTopPanelRect(true))
                        .setType(9));
                if (!Navigator.getInstance().getCommonData().isNavigating()) {
                    dodgeRects.add(new DodgeRect().setBounds(dodgeRectHelper.getDynamicDodgeRect())
                            .setType(11));
                }
            }
            dodgeRects.add(new DodgeRect().setBounds(dodgeRectHelper.getBottomDodgeRect())
                    .setType(9));
        } else {
            // Caller rectangles replace all panel defaults; null entries are skipped and each one
            // gets type 9.
            for (int i = 0; i < ListUtils.listSize(bubbleDodgeRects); i++) {
                Rect r = ListUtils.getListElement(bubbleDodgeRects, i);
                if (r != null) {
                    dodgeRects.add(new DodgeRect().setBounds(r)
                            .setType(9));
                }
            }
        }
        NaviViewOverlayOptions overlayOptions = getViewOptions().getNaviViewOverlayOptions();
        // A recycled custom car bitmap is treated as absent, so getCarDodgeRect receives a null
        // icon.
        Bitmap naviCarBitmap = overlayOptions == null ? null : BitmapUtils.checkRecycled(overlayOptions.getCarBitmap());
        BitmapDescriptor carIcon = null;
        if (naviCarBitmap != null) {
            carIcon = BitmapDescriptorFactory.fromBitmap(naviCarBitmap);
        }
        dodgeRects.addAll(dodgeRectHelper.getAllTrafficLightDodgeRects(this));
        dodgeRects.add(new DodgeRect().setBounds(dodgeRectHelper.getCarDodgeRect(carIcon))
                .setType(1));
        dodgeRects.addAll(dodgeRectHelper.getElectronicEyeDodgeRects(this));
        // Types 4 and 8 are added without bounds; the dodge helper handles these types itself.
        dodgeRects.add(new DodgeRect()
                .setType(4));
        dodgeRects.add(new DodgeRect()
                .setType(8));
        // Debug flag bit 7 draws every dodge rectangle on the debug layer.
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_7)) {
            DebugLayerAgent.MsgHolder debugMsg = new DebugLayerAgent.MsgHolder();
            debugMsg.rects = DodgeRect.extractRects(dodgeRects);
            getWhiteboard().dispatch("debug_view_draw_rect", debugMsg);
        }
        return dodgeRects;
    }

    /**
     * Caller must ensure jamMarkerDescriptor and jamMarker are non-null; refreshBubble checks both
     * before calling.
     */
    private void updateBubblePosition() {
        DodgeResult result = jamBubbleDodgeHelper.dodgeMarkers(buildCongestionPoints(), buildDodgeRects(), jamMarkerDescriptor);
        // The dodge result state selects which of the descriptor's candidate positions (icon and
        // anchor) is active.
        jamMarkerDescriptor.setPositionIndex(result.getState());
        LocationPoint newPosition = result.getLocation();
        // No free spot found: the descriptor is left without a LatLng and with coordIndex -1.
        if (newPosition == null) {
            jamMarkerDescriptor.setLatLng(null);
            jamMarkerDescriptor.setCoordIndex(-1);
        } else {
            jamMarkerDescriptor.setLatLng(newPosition.latLng);
            jamMarkerDescriptor.setCoordIndex(newPosition.getIndex());
        }
        NaviMarkerDescriptor.Position position = jamMarkerDescriptor.getCurrentPosition();
        // Without a selected position there is no anchor, so the marker is left where it was.
        if (position == null) {
            return;
        }
        float[] uv = position.getAnchor();
        jamMarker.setPosition(jamMarkerDescriptor.getPosition());
        jamMarker.setAnchor(uv[0], uv[1]);
        jamMarker.setIcon(jamMarkerDescriptor.getIcon());
        // Announces the move so other overlays can dodge the bubble's new place.
        getWhiteboard().dispatch("jam_bubble_position_change", null);
        drawDebugRects();
    }

    /**
     * 状态改变后，更新气泡位置
     */
    private void refreshBubble() {
        if (trafficCongestionInfo == null) {
            return;
        }
        if (jamMarkerDescriptor == null || jamMarkerDescriptor.getIcon() == null) {
            return;
        }
        if (jamMarker == null) {
            return;
        }
        // The costly dodge search runs only when the bubble currently overlaps a dodge rectangle.
        if (!jamBubbleDodgeHelper.checkCollision(jamMarkerDescriptor, buildDodgeRects())) {
            return;
        }
        updateBubblePosition();
    }

    /**
     * Needs a non-null descriptor. With a coordIndex of -1 it returns true whenever the car has a
     * matched index of 0 or more.
     */
    private boolean isCoordIndexPastBubble() {
        int coordIndex = getCurrentCoordIndex();
        return coordIndex > jamMarkerDescriptor.getCoordIndex();
    }

    /**
     * A null first argument always counts as changed, and a null second argument as unchanged;
     * otherwise any difference in congestion presence, jam time or jam length counts.
     */
    private boolean isCongestionChanged(TrafficCongestionInfo oldInfo, TrafficCongestionInfo newInfo) {
        if (oldInfo == null) {
            return true;
        }
        if (newInfo == null) {
            return false;
        }
        return oldInfo.hasCongestion() != newInfo.hasCongestion() ||
                oldInfo.getJamTime() != newInfo.getJamTime() ||
                oldInfo.getJamLength() != newInfo.getJamLength();
    }

    /**
     * Rebuilds or reuses the descriptor, places it, snaps it ahead of the car if the car has
     * passed it, then updates or creates the marker. From the traffic_congestion handler newInfo
     * is the previous info, while the field already holds the new one.
     */
    private void showMarkerAndCheckPosition(TrafficCongestionInfo newInfo, boolean visible, boolean forceRedraw) {
        LocationPoint[] locationPoints;
        if (trafficCongestionInfo == null) {
            Statistic.newEntity().monitor(this.getClass(), "showMarkerAndCheckPosition", "mTrafficCongestionInfo == null");
            return;
        }
        int length = trafficCongestionInfo.getJamLength();
        // Jam time is multiplied by 1000 before it is passed to the marker builders with the
        // length.
        int duration = trafficCongestionInfo.getJamTime() * 1000;
        //重新绘制marker icon
        if (!forceRedraw && jamMarkerDescriptor != null && !jamBubbleDodgeHelper.shouldSkipDodge(jamMarkerDescriptor.getCoordIndex(),
                newInfo, trafficCongestionInfo)) {
            // Reuse path: the descriptor keeps its placement and only its icon positions are
            // rebuilt when the congestion values differ.
            if (isCongestionChanged(newInfo, trafficCongestionInfo)) {
                jamMarkerDescriptor.setPositions(JamBubbleMarkerHelper.buildPositions(getContext3(), length, duration));
            }
        } else {
            // A forced redraw, a missing descriptor or the shouldSkipDodge result rebuilds the
            // descriptor, which then has no placement yet.
            jamMarkerDescriptor = JamBubbleMarkerHelper.buildMarkerDescriptor(getContext3(), length, duration);
        }
        // A descriptor without an icon, or one that collides, is placed again; buildDodgeRects
        // runs twice here, once for the check and once for the search.
        if (jamMarkerDescriptor.getIcon() == null || jamBubbleDodgeHelper.checkCollision(jamMarkerDescriptor, buildDodgeRects())) {
            locationPoints = buildCongestionPoints();
            if (locationPoints == null) {
                return;
            }
            DodgeResult result = jamBubbleDodgeHelper.dodgeMarkers(locationPoints, buildDodgeRects(), jamMarkerDescriptor);
            jamMarkerDescriptor.setPositionIndex(result.getState());
            LocationPoint newPosition = result.getLocation();
            if (newPosition == null) {
                jamMarkerDescriptor.setLatLng(null);
                jamMarkerDescriptor.setCoordIndex(-1);
            } else {
                jamMarkerDescriptor.setLatLng(newPosition.latLng);
                jamMarkerDescriptor.setCoordIndex(newPosition.getIndex());
            }
        }
        // If the car has moved past the chosen point, the bubble falls back to the first ordered
        // point with position index 0, skipping the collision search.
        if (isCoordIndexPastBubble()) {
            locationPoints = buildCongestionPoints();
            if (locationPoints == null) {
                return;
            }
            jamMarkerDescriptor.setPositionIndex(0);
            LocationPoint point0 = ListUtils.getArrayElement(locationPoints, 0);
            if (point0 != null) {
                jamMarkerDescriptor.setLatLng(point0.latLng);
                jamMarkerDescriptor.setCoordIndex(point0.index);
            }
        }
        // Without an icon nothing can be drawn, so neither the marker nor listeners are touched.
        if (jamMarkerDescriptor.getIcon() == null) {
            return;
        }
        NaviMarkerDescriptor.Position position = jamMarkerDescriptor.getCurrentPosition();
        if (position == null) {
            return;
        }
        float[] uv = position.getAnchor();
        // An existing marker is updated in place; otherwise a new one is added, and a null options
        // result leaves jamMarker null so the next call tries again.
        if (jamMarker != null) {
            jamMarker.setPosition(jamMarkerDescriptor.getPosition());
            jamMarker.setAnchor(uv[0], uv[1]);
            jamMarker.setIcon(jamMarkerDescriptor.getIcon());
            jamMarker.setVisible(visible);
        } else {
            MarkerOptions opts = JamBubbleMarkerHelper.buildMarkerOptions(jamMarkerDescriptor.getIcon(), jamMarkerDescriptor.getPosition(), uv, visible);
            if (opts == null) {
                return;
            }
            jamMarker = getMtMap2().addMarker(opts);
        }
        // Sent after both the update and the create path so that dependents always see the latest
        // placement.
        getWhiteboard().dispatch("jam_bubble_position_change", null);
        drawDebugRects();
    }

    /**
     * 隐藏或显示指定气泡
     *
     * @param newInfo 当前需要显示的气泡
     * @param visible 显示或隐藏
     */
    private void showMarker(TrafficCongestionInfo newInfo, boolean visible) {
        // Keeps the current descriptor when possible, unlike onVisibilityChanged, which forces a
        // rebuild.
        showMarkerAndCheckPosition(newInfo, visible, false);

    }

    @Override
    public void onNaviStart() {
    }

    private void resetBubble() {
        // Clearing all three fields together keeps refreshBubble and onLocationUpdate inactive
        // until new congestion info arrives.
        jamMarker = MarkerUtils.destroyMarker(jamMarker);
        jamMarkerDescriptor = null;
        trafficCongestionInfo = null;
    }
}
