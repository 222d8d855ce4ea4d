/*
 * Keeps one location marker on the map and sets its icon, position and rotation from navigation
 * state. Whiteboard messages, engine-type changes, camera events, overview changes and location
 * updates all call updateMarker with flags for refreshing the icon and/or the position and
 * bearing. The marker is stored under one key in the markers map, created on the first
 * updateMarker call and only modified afterwards until clear destroys it on navi end. While the
 * animating flag is set and a default car location is known, that location overrides whatever
 * location the caller passes.
 */
package com.meituan.sankuai.navisdk_ui.map.onself;

import android.graphics.Bitmap;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeListener;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NaviLocationMarkerAgent extends BaseNaviAgent {
    /**
     * Holds the marker under the key "mapbox-location-icon"; every lookup here uses that one key.
     */
    private final HashMap<String, Marker> markers = new HashMap<>();
    private BitmapDescriptor drivingIcon;
    private BitmapDescriptor overviewIcon;
    /**
     * Built from the car bitmap in the view options; when non-null it takes priority over both
     * built-in icons.
     */
    private BitmapDescriptor customCarIcon;
    private boolean animating = false;
    /**
     * Last location from "unity_map_default_car_loc"; updateMarker uses it in place of the passed
     * location while animating is true.
     */
    private NaviLocation defaultCarLocation = null;

    public NaviLocationMarkerAgent(AgentManager agentManager) {
        super(agentManager);
        // Loaded here so the overview icon exists before the first updateIcons call.
        overviewIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadBitmap(getContext3(), "mtnv_mt_overview_loc"));

        getWhiteboard().register("unity_map_default_car_loc", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                // Stored before the update so updateMarker's animation override sees the new
                // value; a message that is not a NaviLocation stores null.
                NaviLocationMarkerAgent.this.defaultCarLocation = TypeUtil.castOrNull(message, NaviLocation.class);
                updateMarker(true, true, defaultCarLocation);
                return null;
            }
        });

        getWhiteboard().register("refresh_onself_status", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                updateMarker(true, false,null);
                return null;
            }
        });
        getWhiteboard().register("navi_dest_guidance_refresh_loc_marker", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                updateMarker(true,true,TypeUtil.castOrNull(message,NaviLocation.class));
                return null;
            }
        });

        EngineTypeHelper.addListener(this, new EngineTypeListener() {
            @Override
            public void onEngineTypeChanged(boolean isInit,NaviRouteMode oldType, NaviRouteMode newType) {
                // The initial notification is skipped; only a later change of engine type reloads
                // the icon.
                if (isInit) {
                    return;
                }
                updateMarker(true, false,null);
            }
        });

        getWhiteboard().register("update_gps_signal_strength", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                // Any Integer triggers the same icon refresh; the value itself is not read.
                if (message instanceof Integer) {
                    updateMarker(true, false,null);
                }
                return null;
            }
        });

        getWhiteboard().register("camera_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                onCameraChange();
                return null;
            }
        });

        getWhiteboard().register("camera_change_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                onCameraChange();
                return null;
            }
        });

        getWhiteboard().register("unity_map_is_animating", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                if (message instanceof Boolean) {
                    animating = (Boolean) message;
                }

                return null;
            }
        });

        getWhiteboard().register("update_loc_marker_on_dr_gps", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                // A true value leaves the marker as it is; a false value restores full opacity
                // after the fading driven by the progress message below.
                if (message instanceof Boolean) {
                    boolean value = (boolean) message;
                    if (value) {
                        return null;
                    }
                    Marker marker = markers.get("mapbox-location-icon");
                    if (marker != null) {
                        marker.setAlpha(1f);
                    }
                }

                return null;
            }
        });

        getWhiteboard().register("update_loc_marker_on_dr_gps_progress", new Whiteboard.MessageHandler() {

            float progress = 0;

            @Override
            public Object handle(Object message) {
                if (message instanceof Float) {
                    float value = (float) message;
                    progress = value;

                    Marker marker = markers.get("mapbox-location-icon");
                    if (marker != null) {
                        // Maps progress to opacity from 1 down to 0.5; for example progress 0
                        // gives 1.0, 0.4 gives 0.8 and 1 gives 0.5, so the marker never fades out
                        // fully.
                        marker.setAlpha((float) ((1.0 - progress) * 0.5 + 0.5));
                    }
                }

                return null;
            }
        });
    }

    /**
     * Minimum change in degrees before a new rotation is applied when the de-dup switch is on.
     */
    private static final double DE_DUP_THRESHOLD = 0.1f;

    /**
     * Rotation last applied to the marker, compared against new bearings to skip tiny changes.
     */
    private double lastBearing;


    /**
     * Converts the location's heading into a rotation relative to the camera as (360 - camera
     * bearing + heading) % 360; for example camera 30 and heading 90 give 60, camera 300 and
     * heading 10 give 70. Returns null when there is no location, map or camera position, and
     * callers then keep the old rotation.
     */
    private Float calculateMarkerBearing(NaviLocation location) {
        if (location == null) {
            return null;
        }

        if (getMtMap2() == null) {
            return null;
        }

        if (getMtMap2().getCameraPosition() == null) {
            return null;
        }

        return (360 - getMtMap2().getCameraPosition().bearing + location.bearing) % 360;
    }

    /**
     * Refreshes only position and bearing on camera moves, and only when a business switch enables
     * it and the user is operating the map.
     */
    private void onCameraChange() {
        if (!UIAbbr.getBusinessConfig().mt_navi_switch_location_marker_compass_raise_freq) {
            return;
        }
        // 只有操作地图才刷新
        if (!this.getStateMachineAdapter().isOperating()) {
            return;
        }

        updateMarker(false, true, UIAbbr.getCommonData().getNaviLocation());
    }

    /**
     * With force false only icons still null are loaded, so cached ones are reused; with force
     * true both are rebuilt, which picks up a changed view mode or riding/walking state.
     */
    private void updateIcons(boolean force) {
        // 非默认样式时使用灰色小车图标
        String drivingIconName = isNonDefaultMode(getViewData().getViewMode()) ?
                (EngineTypeHelper.isRidingWalkingMode(this) ? "mtnv_mt_ride_loc_gray" : "mtnv_mt_driving_loc_gray") :
                    (EngineTypeHelper.isRidingWalkingMode(this) ? "mtnv_mt_ride_loc" : "mtnv_mt_driving_loc");
        if (force || drivingIcon == null) {
            drivingIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadBitmap(getContext3(), drivingIconName));
        }
        if (force || overviewIcon == null) {
            overviewIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadBitmap(getContext3(), "mtnv_mt_overview_loc"));
        }
    }

    private void updateMarker(boolean updateIcon, boolean updatePosition, NaviLocation location) {
        if (getMtMap2() == null) {
            Statistic.newEntity().monitor(NaviLocationMarkerAgent.class, "updateMarker", "getMtMap() is null");
            return;
        }

        // During a map animation a known default car location wins over the caller's location,
        // including the null passed by icon-only refreshes.
        if (animating && defaultCarLocation != null) {
            location = defaultCarLocation;
        }
        Marker marker = markers.get("mapbox-location-icon");
        // The first call builds the marker with icon, position and rotation regardless of the two
        // flags; a null location just leaves the position unset.
        if (marker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(getCurrentIcon())
                    .zIndex(UiConstants.MarkerIndex.zIndexTopPoi)
                    .anchor(0.5f, 0.5f)
                    .flat(false)
                    .clickable(false)
                    .allowOverlap(true);

            LatLng naviLatLng = getLocationLatLng(location);
            if (naviLatLng != null) {
                markerOptions.position(naviLatLng);
            }

            Float bearing = calculateMarkerBearing(location);
            if (bearing != null) {
                markerOptions.rotateAngle(bearing);
                lastBearing = bearing;
            }

            marker = getMtMap2().addMarker(markerOptions);
            markers.put("mapbox-location-icon", marker);
        } else {
            // On an existing marker, updateIcon forces a reload of the cached icons before picking
            // the current one.
            if (updateIcon) {
                updateIcons(true);
                marker.setIcon(getCurrentIcon());
            }

            // The position is only set when known and different from the marker's current one,
            // avoiding redundant map updates.
            if (updatePosition) {
                LatLng newPosition = getLocationLatLng(location);
                if (newPosition != null && !SafeUtil.safeEquals(newPosition,marker.getPosition())) {
                    marker.setPosition(newPosition);
                }

                Float bearing = calculateMarkerBearing(location);
                // A non-null bearing implies a non-null location, because calculateMarkerBearing
                // returns null otherwise, so location.isMatchRoute below can be read.
                if (bearing != null) {
                    if (UIAbbr.getBusinessConfig().mt_navi_map_element_de_dup) {
                        // Rotations differing by 0.1 degrees or less are dropped; for example last
                        // 45.0 and new 45.05 leave the marker unchanged, while 45.2 rotates it.
                        if (Math.abs(bearing - lastBearing) > DE_DUP_THRESHOLD) {
                            // 非操作状态下步行吸附路线时，小车朝向置零
                            if (!this.getStateMachineAdapter().isOperating()) {
                                // In walking mode, when the map is not being operated, not in
                                // overview and the location is matched to the route, the rotation
                                // is forced to 0; Objects.requireNonNull throws if no route mode
                                // is available.
                                if (Objects.requireNonNull(EngineTypeHelper.getRouteMode(this)) == NaviRouteMode.Walking) {
                                    if ((!this.getStateMachineAdapter().isOperating() && !this.getStateMachineAdapter().isOverview()) && location.isMatchRoute) {
                                        bearing = 0f;
                                    }
                                }
                            }
                            marker.setRotateAngle(bearing);
                            lastBearing = bearing;
                        }
                    } else {
                        // 非操作状态下步行吸附路线时，小车朝向置零
                        if (!this.getStateMachineAdapter().isOperating()) {
                            // Same walking rule as the de-dup branch, but every computed bearing
                            // is applied.
                            if (Objects.requireNonNull(EngineTypeHelper.getRouteMode(this)) == NaviRouteMode.Walking) {
                                if ((!this.getStateMachineAdapter().isOperating() && !this.getStateMachineAdapter().isOverview()) && location.isMatchRoute) {
                                    bearing = 0f;
                                }
                            }
                        }
                        marker.setRotateAngle(bearing);
                        lastBearing = bearing;
                    }
                }

            }
        }
    }

    /**
     * Destroys each stored marker through MarkerUtils and empties the map, so the next
     * updateMarker creates a fresh one.
     */
    private void clear() {
        for (Map.Entry<String, Marker> markerEntry : markers.entrySet()) {
            if (markerEntry != null) {
                Marker marker = markerEntry.getValue();
                if (marker != null) {
                    MarkerUtils.destroyMarker(marker);
                }
            }
        }
        markers.clear();
    }

    @Override
    public void onNaviStart() {
    }

    @Override
    public void onLocationUpdate(NaviLocation location) {
        // Location updates move and rotate the marker but keep its icon.
        updateMarker(false, true, location);
    }

    /**
     * Priority is the custom car icon, then the overview icon while the state machine is in
     * overview, else the driving icon; updateIcons(false) first fills any icon still null.
     */
    private BitmapDescriptor getCurrentIcon() {
        if (customCarIcon != null) {
            return customCarIcon;
        }

        updateIcons(false);

        boolean inOverviewMode = getStateMachineAdapter().isOverview();
        if (inOverviewMode) {
            return overviewIcon;
        }

        return drivingIcon;
    }

    /**
     * Reloads the icon when overview state changes, so the marker switches between overview and
     * driving icons.
     */
    private final StateMachineAdapter.OnOverViewChangeListener overviewChangeListener = new StateMachineAdapter.OnOverViewChangeListener() {
        @Override
        public void onOverviewChanged(OverviewSnapshot newOverviewSnapshot) {
            updateMarker(true, false,null);
        }
    };

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // The listener is registered here and removed in onReroute, so overview changes refresh
        // the icon only between those two calls.
        this.getStateMachineAdapter().addOverviewListener(overviewChangeListener);
    }

    @Override
    public void onReroute() {
        super.onReroute();
        this.getStateMachineAdapter().removeOverviewListener(overviewChangeListener);
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions newOpt, NaviViewOptions oldOpt) {
        super.onViewOptionsChanged(newOpt, oldOpt);

        // Without overlay options on both sides there is no car bitmap to compare, so the custom
        // icon is left as it is.
        if (newOpt.getNaviViewOverlayOptions() == null || oldOpt.getNaviViewOverlayOptions() == null) {
            return;
        }

        Bitmap newBmp = BitmapUtils.checkRecycled(newOpt.getNaviViewOverlayOptions().getCarBitmap());
        Bitmap oldBmp = BitmapUtils.checkRecycled(oldOpt.getNaviViewOverlayOptions().getCarBitmap());
        // Bitmaps are compared by reference, so passing the same bitmap object again does not
        // rebuild the icon.
        if (newBmp == oldBmp) {
            return;
        }

        // A null bitmap drops the custom icon, returning the marker to the built-in icons on the
        // refresh that follows.
        if (newBmp == null) {
            customCarIcon = null;
        } else {
            customCarIcon = BitmapDescriptorFactory.fromBitmap(newBmp);
        }
        updateMarker(true, false,null);
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        clear();
    }

    private LatLng getLocationLatLng(NaviLocation naviLocation) {
        if (naviLocation == null) {
            return null;
        }
        return naviLocation.getLatLng();
    }


    /**
     * Returns true for any style other than 0, 2, 3 and 4; for those styles updateIcons picks the
     * gray icon variants.
     */
    public static boolean isNonDefaultMode(int uiStyle) {
        return uiStyle != 0 && uiStyle != 2 && uiStyle != 3 && uiStyle != 4;
    }
}
