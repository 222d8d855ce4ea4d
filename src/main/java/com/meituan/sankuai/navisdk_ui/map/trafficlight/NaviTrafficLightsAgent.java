/*
 * Draws the route's traffic lights as map markers during navigation and keeps their count and
 * visibility in step with the trip. Each navi info update passes the current path and the
 * remaining light count to syncMarkers, which builds one marker per light when the list is empty
 * and then drops passed lights from its head. Whiteboard camera messages re-check visibility on
 * each zoom change, and a changed route clears the list so the next update rebuilds it. Visibility
 * depends on the overlay traffic switch, a zoom threshold and marker collision.
 */
package com.meituan.sankuai.navisdk_ui.map.trafficlight;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.NaviTrafficLight;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.MapViewAgent;
import com.meituan.sankuai.navisdk_ui.map.collision.MarkerTag;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class NaviTrafficLightsAgent extends BaseNaviAgent {
    /**
     * Shared icon for every marker; it is loaded lazily on first build and reloaded whenever
     * visibility changes.
     */
    private BitmapDescriptor trafficLightIcon;
    /**
     * Ordered like the route's traffic light array, so index 0 is always the next light ahead;
     * syncMarkers relies on this when it trims from the head.
     */
    private final List<Marker> trafficLightMarkers = new ArrayList<>();

    public NaviTrafficLightsAgent(AgentManager agentManager) {
        super(agentManager);


        // A camera move only re-evaluates visibility of the existing markers; it never adds or
        // removes any.
        getWhiteboard().register("camera_change",
                new Whiteboard.MessageHandler() {
                    @Override
                    public Object handle(Object data) {
                        if (data instanceof MapViewAgent.CameraChangeMsg) {
                            MapViewAgent.CameraChangeMsg msg = (MapViewAgent.CameraChangeMsg) data;
                            if (msg.changed) {
                                CameraPosition cameraPosition = msg.position;
                                if (cameraPosition != null) {
                                    float zoom = cameraPosition.zoom;
                                    updateMarkerVisibility(zoom);
                                }
                            }
                        }
                        return null;
                    }
                });
        // Also re-checks visibility once the camera settles, here receiving the CameraPosition
        // directly rather than a wrapped message.
        getWhiteboard().register("camera_change_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                if (data instanceof CameraPosition) {
                    CameraPosition cameraPosition = (CameraPosition) data;
                    float zoom = cameraPosition.zoom;
                    updateMarkerVisibility(zoom);
                }
                return null;
            }
        });

        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                CalculateRouteSuccessBean successBean = TypeUtil.castOrNull(data, CalculateRouteSuccessBean.class);
                if (successBean == null) {
                    return null;
                }
                // Only clears the list; the markers for the new route are built on the next navi
                // info update, because addTrafficLightMarkers rebuilds whenever the list is empty.
                if (successBean.isChanged) {
                    destroyMarkers();
                }
                return null;
            }
        });
    }

    /**
     * Markers are created once per route and then only trimmed, never re-created light by light.
     */
    private void syncMarkers(NaviPath path, int remainLightCount) {
        if (getMtMap2() == null || path == null || path.links == null) {
            return;
        }
        NaviViewOverlayOptions overlayOptions = getViewOptions().getNaviViewOverlayOptions();
        // A null overlay options object counts as enabled; only an explicit disabled switch stops
        // the sync.
        if (overlayOptions != null && !overlayOptions.isTrafficEnable()) {
            return;
        }
        addTrafficLightMarkers(path, remainLightCount);

        // drop the markers of lights that have already been passed
        int size = trafficLightMarkers.size();
        // For example, with 5 markers and remainLightCount 3, the loop removes the first 2
        // markers; if remaining is not smaller than the size, nothing is removed.
        if (size - remainLightCount > 0) {
            for (int i = 0; i < size - remainLightCount; i++) {
                // Removing index 0 each pass keeps the list aligned with the remaining lights.
                Marker marker = trafficLightMarkers.remove(0);
                if (marker != null) {
                    marker.setVisible(false);
                    marker.remove();
                    marker.destroy();
                }
            }
        }
    }

    // rebuilds the markers from the latest navi info on the whiteboard
    private void reloadTrafficLights() {
        // The list must be emptied first, otherwise addTrafficLightMarkers would skip building and
        // keep the old markers.
        destroyMarkers();
        NaviInfo naviInfo = TypeUtil.castOrNull(getWhiteboard().get("navi_info"), NaviInfo.class);
        applyNaviInfo(naviInfo);
    }


    private boolean isMarkerVisible(float zoom, @NonNull Marker marker) {
        NaviViewOverlayOptions overlayOptions = getViewOptions().getNaviViewOverlayOptions();

        if (overlayOptions != null) {
            if (!overlayOptions.isTrafficEnable()) {
                return false;
            }
        }

        // A marker is shown only when the zoom is not below the traffic light threshold and the
        // collision manager reports no overlap for it.
        boolean zoomFlag = UiConstants.MarkerParam.isTrafficLightZoomLow(zoom);
        boolean collisionFlag = getMarkerCollision().isColliding(marker);

        return !zoomFlag && !collisionFlag;
    }

    /**
     * Same effect as destroyMarkers, called when navigation ends; the list is always cleared even
     * if it was already empty.
     */
    private void removeMarkers() {
        if (trafficLightMarkers != null && trafficLightMarkers.size() != 0) {
            for (Marker marker : trafficLightMarkers) {
                if (marker != null) {
                    marker.remove();
                    marker.destroy();
                }
            }
        }
        if (trafficLightMarkers != null) {
            trafficLightMarkers.clear();
        }
    }

    private void destroyMarkers() {
        for (Marker marker : trafficLightMarkers) {
            if (marker != null) {
                marker.remove();
                marker.destroy();
            }
        }
        trafficLightMarkers.clear();
    }

    private void addTrafficLightMarkers(NaviPath route,
                                        int remainLightCount) {
        // Building happens only on an empty list and while lights remain, so a trip with zero
        // remaining lights gets no markers.
        if (trafficLightMarkers.isEmpty() && remainLightCount != 0) {
            for (int i = 0; i < ListUtils.arrayLength(route.getTrafficLights()); i++) {
                NaviTrafficLight trafficLightLink = ListUtils.getArrayElement(route.getTrafficLights(), i);
                if (trafficLightLink != null) {
                    int coordIndex = trafficLightLink.getCoordIndex();
                    // The light's coordinate index picks its position from the path's shape
                    // points; lights whose point comes back null get no marker.
                    NaviPoint point = ListUtils.getArrayElement(route.shapePoints, coordIndex);
                    if (point != null) {
                        // Lights earlier on the route get a higher z offset: coordIndex 40 gives
                        // 960 and coordIndex 300 gives 700, so nearer lights draw on top when
                        // markers overlap.
                        float subZIndeLng = 1000 - coordIndex;
                        // With the debugger flag set, an offset that went negative (coordIndex
                        // above 1000) is logged and reported but still used.
                        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_8)
                                && subZIndeLng < 0) {
                            Statistic.ofString("subZIndex", String.valueOf(subZIndeLng)).logEntry("TrafficLight");
                            Log.e("TrafficLight", "subZIndex:" + subZIndeLng);
                        }

                        // The icon may still be null if no visibility change has happened yet, so
                        // it is loaded just before the first marker.
                        if (trafficLightIcon == null) {
                            loadTrafficLightIcon();
                        }
                        // Markers start hidden; the visibility pass at the end of this method
                        // decides which ones to show.
                        Marker trafficMarker = getMtMap2().addMarker(new MarkerOptions()
                                .icon(trafficLightIcon)
                                .position(point.getLatLng())
                                .anchor(0.5f, 0.5f)
                                .visible(false).clickable(true)
                                .tag(MarkerTag.createWithLevel(3, 0, 1))
                                .zIndex(UiConstants.MarkerIndex.zIndexRoute7 + subZIndeLng));
                        trafficLightMarkers.add(trafficMarker);
                    }
                }
            }
        }
        // Runs even when nothing was built, so newly created markers immediately take the current
        // zoom's visibility.
        float zoom = getMtMap2().getZoomLevel();
        updateMarkerVisibility(zoom);
    }

    private void updateMarkerVisibility(float zoom) {
        if (ListUtils.isListEmpty(trafficLightMarkers)) return;

        for (Marker marker : trafficLightMarkers) {
            if (marker == null) continue;
            boolean visible = isMarkerVisible(zoom, marker);
            marker.setVisible(visible);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean force) {
        // Reloading the icon before rebuilding makes the new markers pick up the fresh bitmap.
        loadTrafficLightIcon();
        reloadTrafficLights();
    }

    @Override
    public void onNaviStart() {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);
        // This is the only regular path that creates and trims markers, driven by each navigation
        // info tick.
        applyNaviInfo(naviInfo);
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
    }

    @Override
    public void onReroute() {
        super.onReroute();
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);
        // The switch comparison needs both options objects; if either is null nothing is changed.
        if (oldOptions.getNaviViewOverlayOptions() == null || newOptions.getNaviViewOverlayOptions() == null) {
            return;
        }
        if (oldOptions.getNaviViewOverlayOptions().isTrafficEnable() == newOptions.getNaviViewOverlayOptions().isTrafficEnable()) {
            return;
        }
        // Turning the switch on only clears the list, leaving the rebuild to the next navi info
        // update; turning it off goes through reloadTrafficLights, whose syncMarkers stops at the
        // disabled check after the markers are destroyed.
        if (!oldOptions.getNaviViewOverlayOptions().isTrafficEnable()) {
            destroyMarkers();
            return;
        }
        reloadTrafficLights();
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        // Clears every marker at the end of navigation so none stay on the map.
        removeMarkers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The image name is passed through MNStyleManager.getNightImageName before loading, and the
     * bitmap is turned into a map descriptor.
     */
    private void loadTrafficLightIcon() {
        trafficLightIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadBitmap(
                getContext3(),
                MNStyleManager.getNightImageName("mtnv_route_traffic_light")));
    }

    private void applyNaviInfo(NaviInfo naviInfo) {
        if (naviInfo == null) return;
        // The path comes from the navigator rather than from naviInfo, while the remaining light
        // count comes from naviInfo.
        NaviPath path = Navigator.getInstance().getCurrentPath();
        syncMarkers(path, naviInfo.remainTrafficLight);
    }
}
