/*
 * Draws and maintains the navigation route's map markers: the start and end dots pinned to the
 * route line, the start and end point icons, a text label with the destination name, and a
 * numbered icon plus a route dot for each waypoint. drawMarkers is the single entry point for a
 * full redraw, driven by onStart, onArrive and the "msg_key_calculate_success" whiteboard message.
 * Marker objects are created once and then reused by moving them and swapping their icons. The
 * camera listener and onViewOptionsChanged only toggle visibility or icons on markers that already
 * exist. clear() destroys them when navigation ends or the agent is destroyed.
 */
package com.meituan.sankuai.navisdk_ui.map.route;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.DefaultOnCameraChangeListener;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.meituan.sankuai.navisdk_ui.utils.WaypointUtil;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NaviRouteLineMarkerAgent extends BaseNaviAgent {

    /**
     * Sits on the first coordinate of the route polyline, which can differ from the requested
     * start point that startPointMarker uses.
     */
    private Marker startRouteMarker; // 起点绑定的道路线
    /**
     * 终点图标
     */
    private Marker endPointMarker;
    private Marker startPointMarker; // 起点图标

    /**
     * Maps a waypoint marker's id to its waypoint index so the "click_map_marker" handler can
     * resolve a tapped marker; drawWayPointMarkers empties and rebuilds it on each redraw.
     */
    @NonNull
    private final Map<String, Integer> markerIdToWayPointIndex = new HashMap<>();

    /**
     * Re-evaluates the destination name label on every camera move, so it can hide or show with
     * zoom.
     */
    private final MTMap.OnCameraChangeListener cameraChangeListener = new DefaultOnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            NaviRouteLineMarkerAgent.this.updateEndNameVisibility(cameraPosition);
        }
    };

    /**
     * 终点名称标注
     */
    private Marker endNameMarker;
    /*终点*/
    private Marker endRouteMarker; // 终点绑定的路线

    /**
     * Replaced in onVisibilityChanged with the style-specific name from MNStyleManager, so later
     * waypoint icons follow the current map style.
     */
    private String unselectedWayPointIconName = "mtnv_navi_unselected_way_point";

    /**
     * Waypoint icon markers kept in waypoint order; position i is reused for the i-th non-null
     * waypoint on the next redraw.
     */
    @NonNull
    private final List<Marker> wayPointMarkers = new ArrayList<>();
    /**
     * Route-line dots for waypoints, kept in the same positional order as wayPointMarkers and
     * trimmed together with it.
     */
    @NonNull
    private final List<Marker> routeWayPointMarkers = new ArrayList<>();
    /**
     * The three route-line icons are decoded once, during field initialization, and shared by
     * every marker that uses them.
     */
    private final BitmapDescriptor startRouteIcon = BitmapDescriptorFactory
            .fromBitmap(BitmapUtils.loadBitmap(getContext3(), "mtnv_navi_route_start"));
    private final BitmapDescriptor endRouteIcon = BitmapDescriptorFactory
            .fromBitmap(BitmapUtils.loadBitmap(getContext3(), "mtnv_navi_route_end"));
    private final BitmapDescriptor wayPointRouteIcon = BitmapDescriptorFactory
            .fromBitmap(BitmapUtils.loadBitmap(getContext3(), "mtnv_navi_route_way_point"));

    public NaviRouteLineMarkerAgent(AgentManager agentManager) {
        super(agentManager);
        // Resolves a tapped marker to a waypoint. Non-Marker messages and markers with no entry in
        // markerIdToWayPointIndex return FALSE. A waypoint hit is re-dispatched as
        // "click_way_point" with the marker and its index, and the handler then returns null.
        getWhiteboard().register("click_map_marker", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                final Marker marker = TypeUtil.castOrNull(msg, Marker.class);
                if (marker == null) {
                    return Boolean.FALSE;
                }
                final String markerId = marker.getId();
                final Integer index = markerIdToWayPointIndex.get(markerId);
                if (index == null) {
                    return Boolean.FALSE;
                }
                getWhiteboard().dispatch("click_way_point", new Pair<>(marker, index));
                return null;
            }
        });

        // Redraws only when the calculation reports the route as changed; null or wrong-typed
        // messages are ignored.
        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                final CalculateRouteSuccessBean calculateRouteSuccessBean = TypeUtil.castOrNull(msg, CalculateRouteSuccessBean.class);
                if (calculateRouteSuccessBean == null) {
                    return null;
                }
                if (calculateRouteSuccessBean.isChanged) {
                    drawMarkers(Navigator.getInstance().getCurrentPath());
                }
                return null;
            }
        });
    }

    /**
     * Places the line-pinned start marker at latLng and the start icon at the path's start point.
     * The icon is drawn only if the view options supply a non-recycled bitmap. When they don't, an
     * existing startPointMarker is neither moved nor removed here.
     */
    private void drawStartMarkers(NaviPoint naviStartPoint , LatLng latLng) {
        if (startRouteMarker == null) {
            final MarkerOptions options = new MarkerOptions()
                    .icon(startRouteIcon)
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .clickable(false)
                    .zIndex(UiConstants.MarkerIndex.zIndexStartPoiFloat)
                    .allowOverlap(true);
            startRouteMarker = getMtMap2().addMarker(options);
        } else {
            startRouteMarker.setPosition(latLng);
        }

        // With no usable bitmap, the method stops here; onViewOptionsChanged destroys the icon
        // marker in that case.
        final Bitmap startBitmap = BitmapUtils.checkRecycled(getViewOptions().getStartPointBitmap());
        if (startBitmap == null) {
            return;
        }
        if (startPointMarker == null) {
            final MarkerOptions options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(startBitmap))
                    .position(new LatLng(naviStartPoint.getLat(), naviStartPoint.getLng()))
                    .clickable(false)
                    .anchor(0.5f, 0.87f)
                    .zIndex(UiConstants.MarkerIndex.zIndexStartPoi);
            startPointMarker = getMtMap2().addMarker(options);
        } else {
            startPointMarker.setPosition(naviStartPoint.getLatLng());
        }
    }

    /**
     * Syncs the waypoint markers with the path's non-null waypoints by position. Existing markers
     * at index i are updated in place, missing ones are created, and any surplus at the tail is
     * removed from both lists and the map. Example: 4 markers and 2 waypoints gives diff 2, so
     * indices 3 and 2 are removed. When there are fewer markers than waypoints, diff is negative
     * and the removal loop never runs.
     */
    private void drawWayPointMarkers(NaviPath naviPath) {
        if (naviPath == null) {
            return;
        }
        // Cleared before the loop so ids of markers trimmed below are not left in the map; the
        // loop re-adds the ids of the markers it keeps.
        markerIdToWayPointIndex.clear();
        final List<NaviWayPoint> wayPointList = filterWayPoints(naviPath.wayPoints);
        for (int i = 0; wayPointList.size() > i; i++) {
            final NaviWayPoint wayPoint = ListUtils.getListElement(wayPointList, i);
            if (wayPoint == null) {
                continue;
            }
            final Marker wayPointMarker = ListUtils.getListElement(wayPointMarkers, i);
            final Marker routeWayPointMarker = ListUtils.getListElement(routeWayPointMarkers, i);
            // The displayed label comes from WaypointUtil using the waypoint's own index, not the
            // loop position i.
            final String showWayPointIndex = WaypointUtil.getWaypointLabel(wayPointList, wayPoint.getWayPointIndex());
            updateWayPointMarker(wayPointMarker, wayPoint.getNaviPoiWayPoint(), wayPoint.getWayPointIndex(), showWayPointIndex);
            updateRouteWayPointMarker(routeWayPointMarker, wayPoint.getRouteWayPoint(), wayPoint.getWayPointIndex());
        }

        // 移除多余的途经点marker
        int diff = ListUtils.listSize(wayPointMarkers) - ListUtils.listSize(wayPointList);
        final int lastIndex = ListUtils.listSize(wayPointMarkers);
        for (int i = lastIndex - 1; i >= lastIndex - diff; i--) {
            Marker wayPointMarker =ListUtils.removeAt(wayPointMarkers, i) ;
            Marker routeWayPointMarker = ListUtils.removeAt(routeWayPointMarkers, i);
            if (wayPointMarker != null) {
                wayPointMarker.remove();
            }

            if (routeWayPointMarker != null) {
                routeWayPointMarker.remove();
            }
        }
    }

    /**
     * Creates or updates one waypoint icon marker and records its id for tap lookup. A new marker
     * is appended to wayPointMarkers, which assumes calls arrive in ascending position order, as
     * the loop in drawWayPointMarkers does. If addMarker returns null, nothing is stored.
     */
    private void updateWayPointMarker(Marker marker, NaviPoint naviWayPoint, int index, String showWayPointIndex) {
        if (marker == null) {
            final MarkerOptions wayPointOption = new MarkerOptions()
                    .icon(getWayPointDescriptor(showWayPointIndex, index))
                    .position(naviWayPoint.getLatLng())
                    .clickable(false)
                    .anchor(0.5f, 0.87f)
                    .zIndex(UiConstants.MarkerIndex.zIndexWayPoi + (500 - index));
            Marker wayPointMarker = getMtMap2().addMarker(wayPointOption);
            if (wayPointMarker != null) {
                wayPointMarkers.add(wayPointMarker);
                markerIdToWayPointIndex.put(wayPointMarker.getId(), index);
            }
        } else {
            marker.setIcon(getWayPointDescriptor(showWayPointIndex, index));
            marker.setPosition(naviWayPoint.getLatLng());
            markerIdToWayPointIndex.put(marker.getId(), index);
        }
    }

    /**
     * Same create-or-move pattern as updateWayPointMarker, for the route dot at the waypoint's
     * route position; these markers are not registered for taps.
     */
    private void updateRouteWayPointMarker(Marker marker, LatLng latLng, int index) {
        if (marker == null) {
            final MarkerOptions options = new MarkerOptions()
                    .icon(wayPointRouteIcon)
                    .position(latLng)
                    .clickable(false)
                    .anchor(0.5f, 0.5f)
                    .zIndex(UiConstants.MarkerIndex.zIndexWayPoiFloat + (500 - index));
            Marker routeWayPointMarker = getMtMap2().addMarker(options);
            if (routeWayPointMarker != null) {
                routeWayPointMarkers.add(routeWayPointMarker);
            }
        } else {
            marker.setPosition(latLng);
        }
    }

    /**
     * Returns a new list containing only the non-null entries, so indices into the result can
     * differ from indices into the path's list.
     */
    private List<NaviWayPoint> filterWayPoints(List<NaviWayPoint> wayPointList) {
        final List<NaviWayPoint> wayPointParams = new ArrayList<>();
        for (int i = 0; i < wayPointList.size(); i++) {
            final NaviWayPoint wayPoint = ListUtils.getListElement(wayPointList, i);

            if (wayPoint != null) {
                wayPointParams.add(wayPoint);
            }
        }
        return wayPointParams;
    }

    /**
     * Uses the caller-supplied end point bitmap when it is not recycled. Otherwise it builds the
     * default POI icon with the text "终", taking the image name for the current style from
     * MNStyleManager.
     */
    private BitmapDescriptor getEndPointDescriptor() {
        final Bitmap bitmap = BitmapUtils.checkRecycled(getViewOptions().getEndPointBitmap());
        final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        if (bitmap == null) {
            return BitmapUtils.createPoiMarkerIcon(getContext3(),
                    MNStyleManager.getNightImageName("mtnv_navi_end_point"),
                    "终",
                    0);
        }
        return bitmapDescriptor;
    }

    /**
     * Without custom waypoint bitmaps, it builds a text icon showing either the waypoint label or
     * "经" when the common data asks to hide indices. With custom bitmaps, it uses the bitmap at
     * the waypoint index. If that yields no descriptor, it falls back to the "经" icon.
     */
    private BitmapDescriptor getWayPointDescriptor(String showWayPointIndex, int index) {
        final List<Bitmap> wayPointBitmaps = BitmapUtils.validateBitmaps(getViewOptions().getWayPointBitmaps());
        if (ListUtils.isListEmpty(wayPointBitmaps)) {
            if (Navigator.getInstance().getCommonData().isWaypointIndexHidden()) {
                return BitmapUtils.createPoiMarkerIcon(getContext3(), unselectedWayPointIconName, "经", 15);
            } else {
                return BitmapUtils.createPoiMarkerIcon(getContext3(), unselectedWayPointIconName, showWayPointIndex, 15);
            }
        }
        final BitmapDescriptor wayPointDescriptor = BitmapDescriptorFactory.fromBitmap(ListUtils.getListElement(wayPointBitmaps, index));
        if (wayPointDescriptor == null) {
            return BitmapUtils.createPoiMarkerIcon(getContext3(), unselectedWayPointIconName, "经", 15);
        }
        return wayPointDescriptor;
    }

    /**
     * A null option counts as shown; only an explicit false hides the icon.
     */
    private boolean isEndPointIconHidden() {
        final Boolean showEndPointIcon = getViewOptions().isShowEndPointIcon();
        return showEndPointIcon != null && !showEndPointIcon;
    }

    /**
     * Same rule as isEndPointIconHidden: only an explicit false hides the name.
     */
    private boolean isEndPointNameHidden() {
        final Boolean showEndPointName = getViewOptions().isShowEndPointName();
        return showEndPointName != null && !showEndPointName;
    }

    private void updateEndPointVisibility() {
        if (endPointMarker == null) {
            return;
        }

        boolean visible = !isEndPointIconHidden();
        endPointMarker.setVisible(visible);
    }

    /**
     * The label is visible only when the zoom is not below the maximum checked by isZoomBelowMax
     * and the options do not hide the name. A null camera position leaves the label unchanged.
     */
    private void updateEndNameVisibility(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            return;
        }

        boolean visible = !UiConstants.MarkerParam.isZoomBelowMax(cameraPosition.zoom) && !isEndPointNameHidden();
        /*end name marker visible*/
        if (endNameMarker == null) {
            return;
        }
        endNameMarker.setVisible(visible);
    }

    /**
     * Adds a blank, unclickable marker as wide as the screen and as tall as a bottom offset. The
     * offset is derived from the bottom height reported on the whiteboard, or from the overview
     * padding when that height is 30dp or less. Example: padding bottom 120dp gives 70dp, minus
     * 30dp, so a 40dp strip. The marker is not kept in a field, so clear() does not remove it.
     */
    private void addBottomBoundMarker() {
        if (getMtMap2() == null) {
            return;
        }
        // The first value returned by the "get_bottom_height" dispatch is read as an int,
        // defaulting to 0.
        int bottomOffset = TypeUtil.toInt(ListUtils.getFirstElement(getWhiteboard().dispatch("get_bottom_height", null)), 0);
        Rect overViewPadding = getViewOptions().getNaviViewOverlayOptions().getOverviewPadding();
        if (bottomOffset > PhoneUtils.dp2px(30)) {
            bottomOffset -= PhoneUtils.dp2px(30);
        } else {
            if (overViewPadding == null) {
                return;
            }
            bottomOffset = overViewPadding.bottom - PhoneUtils.dp2px(50);
            if (bottomOffset <= PhoneUtils.dp2px(30)) {
                return;
            }
            bottomOffset -= PhoneUtils.dp2px(30);
        }
        // 在屏幕底部添加占位marker
        final MarkerOptions options = new MarkerOptions();
        BitmapDescriptor boundDescriptor = BitmapUtils.createBlankDescriptor(PhoneUtils.getScreenWidth(getContext3()), bottomOffset);
        options.icon(boundDescriptor);
        options.position(new LatLng(0, 0));
        options.infoWindowEnable(false);
        options.clickable(false);
        options.zIndex(UiConstants.MarkerIndex.zIndexFloor);
        // Anchor (0, 1) is the icon's bottom-left corner; pinning it to pixel (0, screenHeight)
        // makes the strip sit along the bottom edge of the screen.
        options.anchor(0, 1);
        Marker labelMarker = getMtMap2().addMarker(options);
        labelMarker.setPositionByPixels(0, PhoneUtils.getScreenHeight(getContext3()));
    }

    /**
     * Mirrors drawStartMarkers for the end. The icon marker is always drawn, falling back to the
     * default icon, and starts hidden if the options hide it.
     */
    private void drawEndMarkers(NaviPoint naviPoint, LatLng latLng) {
        if (endRouteMarker == null) {
            final MarkerOptions options = new MarkerOptions()
                    .icon(endRouteIcon)
                    .position(latLng)
                    .clickable(false)
                    .anchor(0.5f, 0.5f)
                    .zIndex(UiConstants.MarkerIndex.zIndexEndPoiFloat)
                    .allowOverlap(true);
            endRouteMarker = getMtMap2().addMarker(options);
        } else {
            endRouteMarker.setPosition(latLng);
        }

        if (endPointMarker == null) {
            final MarkerOptions options = new MarkerOptions()
                    .icon(getEndPointDescriptor())
                    .position(new LatLng(naviPoint.getLat(), naviPoint.getLng()))
                    .clickable(false)
                    .anchor(0.5f, 0.87f)
                    .visible(!isEndPointIconHidden())
                    .zIndex(UiConstants.MarkerIndex.zIndexEndPoi);
            endPointMarker = getMtMap2().addMarker(options);
        } else {
            endPointMarker.setPosition(naviPoint.getLatLng());
        }
    }

    /**
     * Full redraw in a fixed order: start, end, destination name, then waypoints. A null path or
     * an empty coordinate array is reported through Statistic and draws nothing.
     */
    private void drawMarkers(NaviPath naviPath) {
        if (naviPath == null) {
            Statistic.newEntity().monitor(NaviRouteLineMarkerAgent.class, "drawMarkers", "naviPath is null");
            return;
        }
        final LatLng[] naviLatlngs = naviPath.getLatlngs();
        if (ListUtils.isArrayEmpty(naviLatlngs)) {
            Statistic.newEntity().monitor(NaviRouteLineMarkerAgent.class, "drawMarkers", "naviLatlngs is empty");
            return;
        }

        // Route-line markers use the polyline's first and last coordinates, while the icon markers
        // use the path's start and end points.
        final LatLng startLatLng = naviLatlngs[0];
        final LatLng endlatLng = naviLatlngs[naviLatlngs.length - 1];

        // 算路的起点
        final NaviPoint naviStartPoint = naviPath.startPoint;

        final NaviPoint naviEndPoint = naviPath.endPoint;
        drawStartMarkers(naviStartPoint,startLatLng);
        drawEndMarkers(naviEndPoint,endlatLng);

        final INavigator navigator = Navigator.getInstance();
        // The destination name comes from the navigator's common data, not from the path, and is
        // null when either level is missing.
        String roadname = navigator.getCommonData() != null && navigator.getCommonData().getEndPoint() != null ? navigator.getCommonData().getEndPoint().getPointName() : null;
        BitmapDescriptor bouncy = BitmapUtils.createTextMarkerIcon(getContext3(), roadname);
        // If no text icon can be built, the name label is neither created nor updated, but the
        // waypoint step still runs.
        if (null != bouncy) {
            if (endNameMarker == null) {
                final MarkerOptions options = new MarkerOptions()
                        .icon(bouncy)
                        .position(new LatLng(naviEndPoint.getLat(), naviEndPoint.getLng()))
                        .clickable(false)
                        .anchor(0.5f, 0.0f)
                        .zIndex(UiConstants.MarkerIndex.zIndexEndPoi)
                        .visible(!isEndPointNameHidden());
                endNameMarker = getMtMap2().addMarker(options);
                endNameMarker.setClickable(false);
            } else {
                endNameMarker.setIcon(bouncy);
                endNameMarker.setPosition(naviEndPoint.getLatLng());

            }
        }

        drawWayPointMarkers(naviPath);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws only during an active navigation; the camera listener is registered either way and
        // is removed in onStop.
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            drawMarkers(Navigator.getInstance().getCurrentPath());
        }
        getMtMap2().addOnCameraChangeListener(cameraChangeListener);
    }

    @Override
    public void onArrive() {
        super.onArrive();
        // Redraws on arrival from the navigator's current path.
        drawMarkers(Navigator.getInstance().getCurrentPath());
    }

    @Override
    public void onStop() {
        super.onStop();
        getMtMap2().removeOnCameraChangeListener(cameraChangeListener);
    }


    /**
     * Refreshes style-dependent icons after a visibility or style change. Waypoint markers and the
     * end point icon are redrawn only while navigating, and start and route-line icons are left as
     * they are.
     */
    @Override
    public void onVisibilityChanged(boolean landscape, boolean fastStyle) {
        super.onVisibilityChanged(landscape, fastStyle);
        unselectedWayPointIconName = MNStyleManager.getNightImageName("mtnv_navi_unselected_way_point");
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            drawWayPointMarkers(Navigator.getInstance().getCurrentPath());
            if (endPointMarker != null) {
                endPointMarker.setIcon(getEndPointDescriptor());
            }
        }
    }

    /**
     * 清除marker
     */
    public void clear() {
        // destroyMarker's return value is written back into each field.
        startRouteMarker = MarkerUtils.destroyMarker(startRouteMarker);
        endRouteMarker = MarkerUtils.destroyMarker(endRouteMarker);
        endPointMarker = MarkerUtils.destroyMarker(endPointMarker);
        startPointMarker = MarkerUtils.destroyMarker(startPointMarker);
        endNameMarker = MarkerUtils.destroyMarker(endNameMarker);
        // Waypoint markers are destroyed from the tail first, then both lists are emptied.
        // markerIdToWayPointIndex is left as is here and is rebuilt by the next
        // drawWayPointMarkers.
        for (int i = ListUtils.listSize(wayPointMarkers) - 1; i >= 0; i--) {
            MarkerUtils.destroyMarker(ListUtils.getListElement(wayPointMarkers, i));
        }
        for (int i = ListUtils.listSize(routeWayPointMarkers) - 1; i >= 0; i--) {
            MarkerUtils.destroyMarker(ListUtils.getListElement(routeWayPointMarkers, i));
        }
        wayPointMarkers.clear();
        routeWayPointMarkers.clear();
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        addBottomBoundMarker();
    }

    /**
     * Applies option changes to markers that already exist; markers not yet drawn pick up the new
     * options on the next drawMarkers. Bitmaps are compared by reference after checkRecycled, so a
     * recycled bitmap counts as null.
     */
    @Override
    protected void onViewOptionsChanged(NaviViewOptions newOptions, NaviViewOptions oldOptions) {
        super.onViewOptionsChanged(newOptions, oldOptions);

        Bitmap newEndPointBitmap = BitmapUtils.checkRecycled(newOptions.getEndPointBitmap());
        Bitmap oldEndPointBitmap = BitmapUtils.checkRecycled(oldOptions.getEndPointBitmap());
        if (newEndPointBitmap != oldEndPointBitmap) {
            // When the new end bitmap gives no descriptor, the default "终" icon is used instead,
            // as in getEndPointDescriptor.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(newEndPointBitmap);
            if (bitmapDescriptor == null) {
                bitmapDescriptor = BitmapUtils.createPoiMarkerIcon(getContext3(),
                        MNStyleManager.getNightImageName("mtnv_navi_end_point"),
                        "终",
                        0);
            }
            setMarkerIcon(endPointMarker, bitmapDescriptor);
        }

        Bitmap newStartPointBitmap = BitmapUtils.checkRecycled(newOptions.getStartPointBitmap());
        Bitmap oldStartPointBitmap = BitmapUtils.checkRecycled(oldOptions.getStartPointBitmap());
        if (newStartPointBitmap != oldStartPointBitmap) {
            // Without a valid bitmap the start point icon is removed from the map.
            if (newStartPointBitmap == null) {
                // Once destroyed, the start icon is recreated by the next drawStartMarkers only if
                // a valid bitmap is set again.
                startPointMarker = MarkerUtils.destroyMarker(startPointMarker);
            } else {
                setMarkerIcon(startPointMarker, BitmapDescriptorFactory.fromBitmap(newStartPointBitmap));
            }
        }

        // Objects.equals treats two null flags as unchanged, so switching between null and true
        // still triggers an update, even though both mean shown.
        if (!Objects.equals(newOptions.isShowEndPointIcon(), oldOptions.isShowEndPointIcon())) {
            updateEndPointVisibility();
        }

        if (!Objects.equals(newOptions.isShowEndPointName(), oldOptions.isShowEndPointName())) {
            updateEndNameVisibility(getMtMap2() == null ? null : getMtMap2().getCameraPosition());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clear();
    }

    /**
     * Removes all tracked markers when navigation ends, the same as on destroy.
     */
    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        clear();
    }

    /**
     * Null-tolerant icon setter for markers that may not have been drawn yet.
     */
    private void setMarkerIcon(Marker marker, BitmapDescriptor descriptor) {
        if (marker == null) {
            return;
        }
        marker.setIcon(descriptor);
    }

    @Override
    public void onNaviStart() {}

}
