/*
 * Creates or adopts the navigation map view, configures the map, and bridges map events onto the
 * whiteboard. Camera moves are posted as "camera_change" with a changed flag set only when
 * rotation, elapsed time or an on-screen shift during user operation passes a threshold. Finish
 * events are throttled unless the user is operating. Frame rate follows the state machine
 * (overview, operating, animating) and the animate-state query. Map lifecycle calls are forwarded
 * only when the view options ask this agent to control the map and the map is not in unity mode.
 * UI settings applied at construction are saved through the delegate so restoreMapState can put
 * them back.
 */
package com.meituan.sankuai.navisdk_ui.map;

import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.constant.StyleConstant;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.ShaodwMapDelegate;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.ScaleUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.Platform;
import com.sankuai.meituan.mapsdk.maps.model.TrafficStyle;

public class MapViewAgent extends BaseNaviAgent {
    private final static float DEFAULT_ZOOM = 15f;
    /**
     * Degrees of camera bearing change that mark a camera move as changed.
     */
    private final static float BEARING_CHANGE_THRESHOLD = 0.3f;
    /**
     * Longest gap between two camera moves marked as changed; after it the next move is marked
     * regardless of movement.
     */
    private final static long CAMERA_CHANGE_INTERVAL_MS = 1000;
    /**
     * Fraction of the map view height the camera center must shift, while operating, to mark a
     * change.
     */
    private final static float DISTANCE_RATIO_THRESHOLD = 0.1f;
    private final static float CAMERA_FINISH_INTERVAL_MS = 1000;
    private final static LatLng DEFAULT_CENTER = new LatLng(39.913385, 116.403119);
    /**
     * A single message instance is reused and mutated for every "camera_change" dispatch, so a
     * receiver that keeps the reference sees later values.
     */
    private final CameraChangeMsg cameraChangeMsg = new CameraChangeMsg();
    private final ShaodwMapDelegate mapDelegate = new ShaodwMapDelegate();
    private final StateMachineAdapter.OnOpAndOvChangeListener stateListener = new StateMachineAdapter.OnOpAndOvChangeListener() {

        @Override
        public void onOpAndOvChanged(NaviStatusSnapshot naviStatusSnapshot) {
            updateFrameRate();
        }
    };
    /**
     * Starts at 0 so the first finish event is never throttled.
     */
    private long lastCameraFinishTime = 0;
    private final MTMap map;
    private MapView mapView = null;
    private float lastBearing = 0;
    /**
     * Starts at -1, so the first camera move is always past the interval and is marked as changed.
     */
    private long lastCameraChangeTime = -1;
    /**
     * Camera target of the last move marked as changed; the on-screen shift is measured from it.
     */
    private LatLng lastCameraCenter = null;
    private final MTMap.OnCameraChangeListener cameraChangeListener = new DefaultOnCameraChangeListener() {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // On the first call lastCameraCenter is set to the current target, so the measured
            // shift is 0 and only the bearing or time rule can mark it.
            if (cameraPosition == null) {
                return;
            }

            LatLng latLng = cameraPosition.target;
            if (lastCameraCenter == null) {
                lastCameraCenter = latLng;
            }
            //方向变化、超过时间间隔、或操作中屏幕中心点位移超过规定的ratio时标记为已变化
            PointF[] pointFS = getMtMap2().getProjection().toScreenPointFs(new LatLng[]{latLng, lastCameraCenter}, cameraPosition);
            double distance = PhoneUtils.distance(pointFS[0], pointFS[1]);
            float bearing = cameraPosition.bearing;
            long changeTs = System.currentTimeMillis();

            boolean distanceRatioOver = false;
            int screenHeight = PhoneUtils.getViewHeight(getMapView2());
            // A zero view height counts as over the ratio. Example: a height of 2000 px and a 250
            // px shift give 0.125 > 0.1, so the shift is over.
            if (screenHeight == 0 || distance / screenHeight > DISTANCE_RATIO_THRESHOLD) {
                distanceRatioOver = true;
            }

            // The shift rule applies only while the state machine reports operating; outside
            // operating only rotation over 0.3 degrees or more than 1000 ms since the last marked
            // change set the flag.
            boolean needDispatch = Math.abs(bearing - lastBearing) > BEARING_CHANGE_THRESHOLD
                    || changeTs - lastCameraChangeTime > CAMERA_CHANGE_INTERVAL_MS || (getStateMachineAdapter().isOperating() && distanceRatioOver);
            if (needDispatch) {
                // The reference values move only on a marked change, so small moves add up until
                // one of the thresholds is crossed.
                lastBearing = bearing;
                lastCameraChangeTime = changeTs;
                lastCameraCenter = cameraPosition.target;
                cameraChangeMsg.changed = true;
                cameraChangeMsg.position = cameraPosition;
                getWhiteboard().dispatch("camera_change", cameraChangeMsg);
            } else {
                cameraChangeMsg.changed = false;
                cameraChangeMsg.position = cameraPosition;
                getWhiteboard().dispatch("camera_change", cameraChangeMsg);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            if (cameraPosition == null) {
                return;
            }
            long changeTs = System.currentTimeMillis();
            //操作状态下不限频，其他状态按规定时间间隔处理
            if (!getStateMachineAdapter().isOperating() && changeTs - lastCameraFinishTime < CAMERA_FINISH_INTERVAL_MS) {
                return;
            }
            lastCameraFinishTime = changeTs;
            getWhiteboard().dispatch("camera_change_finish", cameraPosition);
        }
    };
    private boolean destroyed = false;

    /**
     * Adopts the map view from the view options when one is set; otherwise builds one with the map
     * key from InfoProvider, falling back to a fixed key string when that key is empty. It puts
     * the new view at index 0 of viewGroup, filling it, so it sits behind the other children.
     */
    public MapViewAgent(AgentManager checker, @NonNull ViewGroup viewGroup) {
        super(checker);
        mapView = getViewOptions().getMapView();
        if (mapView == null) {
            String mapKey = "";
            InfoProvider infoProvider = Navigator.getInstance().getInfoProvider();
            if (infoProvider != null) {
                mapKey = infoProvider.getMapKey();
            }
            if (TextUtils.isEmpty(mapKey)) {
                Statistic.ofString("getMapKey", "mapKey is null").logEntry("MapView");
                mapView = new MapView(getContext3(), 3, Platform.NATIVE, "YOUR_MAP_KEY");
            } else {
                Statistic.ofString("getMapKey", "mapKey: " + mapKey).logEntry("MapView");
                mapView = new MapView(getContext3(), 3, Platform.NATIVE, mapKey);
            }
            viewGroup.addView(mapView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        MapViewOptions mapViewOptions = new MapViewOptions();
        // Initial camera at a fixed default center and zoom 15 until navigation moves it.
        mapViewOptions.setCameraPosition(new CameraPosition.Builder().target(DEFAULT_CENTER).zoom(DEFAULT_ZOOM).build());
        mapView.setMapViewOptions(mapViewOptions);

        // Hands the view and map to the base agent before any listener or UI setting is applied.
        setMapView(mapView);
        map = mapView.getMap();
        setMtMap(map);
        map.setOnMapLoadedListener(new MTMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Once the map has loaded, the frame rate is capped at the locked value from
                // business config.
                map.setMaxFps(UIAbbr.getBusinessConfig().mt_navi_map_fps_lock);
                getWhiteboard().dispatch("map_loaded", true);
            }
        });
        map.setOnMarkerClickListener(new MTMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                getWhiteboard().dispatch("click_map_marker", marker);
                return false;
            }
        });
        map.setOnMapPoiClickListener(new MTMap.OnMapPoiClickListener() {
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
                getWhiteboard().dispatch("click_map_poi", mapPoi);
            }
        });
        applyMapUiSettings();

        // An animation state change re-evaluates the frame rate.
        getWhiteboard().register("animate_state_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object o) {
                updateFrameRate();
                return null;
            }
        });
    }

    /**
     * A custom style path from the view options wins; otherwise the business config style for
     * riding/walking or for the default mode is used, passing the light style constant.
     */
    private String getMapStylePath() {
        String customStylePath = getViewOptions().getCustomStylePath();
        if (!TextUtils.isEmpty(customStylePath)) {
            return customStylePath;
        }
        if (Navigator.getInstance().getRouteMode().isRidingWalking()) {
            return UIAbbr.getBusinessConfig().getNaviRidingWalkingStyle(StyleConstant.PEISONG_LIGHT_STYLE_URL);
        }
        return UIAbbr.getBusinessConfig().getNaviDefaultStyle(StyleConstant.PEISONG_LIGHT_STYLE_URL);
    }

    private boolean hasCustomStyle() {
        return !TextUtils.isEmpty(getViewOptions().getCustomStylePath());
    }

    /**
     * Sets UI controls and layers for navigation. Traffic is on only outside riding/walking mode
     * and only if the stored "sp_traffic_status" setting is true, defaulting to false.
     */
    private void applyMapUiSettings() {
        if (getMtMap2() == null) {
            return;
        }
        UiSettings uiSettings = getMtMap2().getUiSettings();
        if (uiSettings == null) {
            return;
        }

        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setDoubleTapEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        ScaleUtils.applyScaleMargins(this, uiSettings, false);

        getMtMap2().showTrafficLight(false);
        boolean isTrafficOn = !EngineTypeHelper.isRidingWalkingMode(this) ? SettingStorage.getBooleanSetting("sp_traffic_status", false) : false;
        getMtMap2().setTrafficEnabled(isTrafficOn);

        // The map's current zoom mode and states are saved before this agent's zoom mode is set,
        // so restoreMapState can return to the values that were in place before.
        mapDelegate.saveMapZoomMode(getMtMap2());
        mapDelegate.setMtZoomMode(getMtMap2());
        mapDelegate.saveStates(getMtMap2());
        getMtMap2().setIndoorEnabled(false);
        getMtMap2().setPoiClickable(false);
        getMtMap2().show3dBuilding(true);
        getMtMap2().setMyLocationEnabled(false);
        getMtMap2().showMapText(false);
    }

    /**
     * Reverts zoom mode and map state, unlocks the frame rate and resets the tile cache ratio to
     * 1, but only outside unity mode. The marker click listener is cleared in every case.
     */
    private void restoreMapState() {
        if (getMtMap2() == null) {
            return;
        }
        if (!getViewOptions().isMapUnity()) {
            mapDelegate.restoreMapZoomMode(getMtMap2());
            mapDelegate.restoreMapState(getMtMap2());
            getMtMap2().setMaxFps(UIAbbr.getBusinessConfig().mt_navi_map_fps_unlock);
            getMtMap2().setTileCacheRatio("sankuai", 1f);
        }
        getMtMap2().setOnMarkerClickListener(null);
    }

    /**
     * Skipped entirely when common data disables traffic styling. Fill and stroke share one color
     * at each congestion level, and route colors are set only when no custom style path is in use.
     */
    private void applyTrafficStyle() {

        if (UIAbbr.getCommonData().isTrafficStyleDisabled()) {
            LoganProxy.w("Shadow-Navi-" + tag + " setTrafficStyle() called 不配置底图路况配色", 3);
            return;
        }
        LoganProxy.w("Shadow-Navi-" + tag + " setTrafficStyle() called 配置底图路况配色", 3);
        TrafficStyle trafficStyle = new TrafficStyle();
        trafficStyle.setSmoothColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_traffic_style_smooth));
        trafficStyle.setSmoothStrokeColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_traffic_style_smooth));
        trafficStyle.setSlowColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_traffic_style_slow));
        trafficStyle.setSlowStrokeColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_traffic_style_slow));
        trafficStyle.setCongestedColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_traffic_style_congested));
        trafficStyle.setCongestedStrokeColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_traffic_style_congested));
        trafficStyle.setSeriousCongestedColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_traffic_style_serious_congested));
        trafficStyle.setSeriousCongestedStrokeColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_traffic_style_serious_congested));

        if (!hasCustomStyle()) {
            trafficStyle.setRouteColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_route_color));
            trafficStyle.setRouteCasingColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_map_route_casing_color));
        }
        trafficStyle.setTrafficColorEnabled(true);
        map.setTrafficStyle(trafficStyle);
    }


    /**
     * Camera listener, state listener and the "start_destroy" handler are attached here; onReroute
     * detaches the first two.
     */
    @Override
    public void onNaviStop() {
        super.onNaviStop();
        getMtMap2().addOnCameraChangeListener(cameraChangeListener);
        getStateMachineAdapter().addOpAndOvListener(stateListener);
        getWhiteboard().register("start_destroy", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object o) {
                // Once set, onPause no longer forwards to the map view.
                destroyed = true;
                return null;
            }
        });
    }


    /**
     * Overview, operating or animating states take the unlocked frame rate. Otherwise a true
     * answer to the "get_is_animate_state" query selects the animate rate. A null or non-Boolean
     * answer counts as false and selects the locked rate.
     */
    public void updateFrameRate() {
        MTMap mtMap = getMtMap2();
        if (mtMap == null) {
            return;
        }
        if (getStateMachineAdapter().isOverview() || getStateMachineAdapter().isOperating() || getStateMachineAdapter().isAnimating()) {
            mtMap.setMaxFps(UIAbbr.getBusinessConfig().mt_navi_map_fps_unlock);
        } else {
            boolean isAnimate = TypeUtil.unboxOrDefault(getWhiteboard().dispatchTyped("get_is_animate_state", null, Boolean.class), false);
            if (isAnimate) {
                mtMap.setMaxFps(UIAbbr.getBusinessConfig().mt_navi_map_fps_animate);
            } else {
                mtMap.setMaxFps(UIAbbr.getBusinessConfig().mt_navi_map_fps_lock);
            }
        }

    }

    @Override
    public void onReroute() {
        super.onReroute();
        getMtMap2().removeOnCameraChangeListener(cameraChangeListener);
        getStateMachineAdapter().removeOpAndOvListener(stateListener);
        // Runs after both listeners are removed, so no camera event is dispatched while the map
        // state is being reverted.
        restoreMapState();
    }

    @Override
    public MapView getMapView2() {
        return mapView;
    }

    @Override
    public void onNaviStart() {

    }

    /**
     * Each visibility change reapplies the style path (outside unity mode), the day/night style
     * name and the traffic colors.
     */
    @Override
    public void onVisibilityChanged(boolean isShow, boolean isNight) {
        super.onVisibilityChanged(isShow, isNight);
        if (getMtMap2() == null) {
            return;
        }
        if (!getViewOptions().isMapUnity()) {
            getMtMap2().setCustomMapStylePath(getMapStylePath(), getViewOptions().isUpdateCustomStylePathWithAnimation());
        }
        getMtMap2().setMapStyle(getMapStyleName(isNight));
        applyTrafficStyle();
    }

    /**
     * Reacts only when the custom style path changes to a non-empty value; a path that is changed
     * to empty leaves the current map style as it is. The unity check reads getViewOptions()
     * rather than current.
     */
    @Override
    protected void onViewOptionsChanged(NaviViewOptions current, NaviViewOptions old) {
        if (current == null || old == null) {
            return;
        }
        String currentStylePath = current.getCustomStylePath();
        String oldStylePath = old.getCustomStylePath();
        if (!TextUtils.equals(currentStylePath, oldStylePath)) {
            if (getMtMap2() != null && !TextUtils.isEmpty(current.getCustomStylePath())) {
                if (!getViewOptions().isMapUnity()) {
                    getMtMap2().setCustomMapStylePath(current.getCustomStylePath(), current.isUpdateCustomStylePathWithAnimation());
                }
            }
        }
    }

    @Override
    public void setMuted(boolean mute) {

    }

    /**
     * Forwards only onStart to the map view, without onResume.
     */
    @Override
    public void onRestart() {
        LogUtils.logInfo(tag, "⚠️onReStart() called");
        if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity()) {
            mapView.onStart();
        }
    }

    /**
     * When the cloud tile cache config is enabled, the tile cache ratio is applied and a bundle is
     * created if none was passed. The bundle gets ENABLE_CUSTOM_TILE_CACHE before it is forwarded.
     * Otherwise the original bundle, possibly null, is forwarded as is.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ICommonData commonData = Navigator.getInstance().getCommonData();
        HornManager.TileCacheConfig tileCacheConfig = null;
        if (commonData != null) {
            tileCacheConfig = commonData.getCloudData().getTileCacheConfig();
        }
        if (tileCacheConfig != null && tileCacheConfig.enable) {
            float ratio = tileCacheConfig.ratio;
            map.setTileCacheRatio("sankuai", ratio);

            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("ENABLE_CUSTOM_TILE_CACHE", true);
            if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity()) {
                mapView.onCreate(bundle);
            }
        } else {
            if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity()) {
                mapView.onCreate(bundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo(tag, "⚠️onDestroy() called");
        if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity()) {
            mapView.onDestroy();
        }

    }

    @Override
    public void onLowMemory() {
        LogUtils.logInfo(tag, "⚠️onLowMemory() called");
        if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity()) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        LogUtils.logInfo(tag, "⚠️onPause() called");
        // Also skipped after "start_destroy"; the inner unity check repeats the outer condition.
        if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity() && !destroyed) {
            if (!getViewOptions().isMapUnity()) {
                mapView.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        LogUtils.logInfo(tag, "⚠️onResume() called");
        if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity()) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        LogUtils.logInfo(tag, "⚠️onSaveInstanceState() called with: bundle = [" + bundle + "]");
        if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity()) {
            mapView.onSaveInstanceState(bundle);
        }
    }

    /**
     * Forwards onStart and onResume together, so resume reaches the map view even if no separate
     * onResume follows.
     */
    @Override
    public void onStart() {
        LogUtils.logInfo(tag, "⚠️onStart() called");
        if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity()) {
            mapView.onStart();
            mapView.onResume();
        }
    }

    /**
     * Pauses before stopping, mirroring onStart.
     */
    @Override
    public void onStop() {
        LogUtils.logInfo(tag, "⚠️onStop() called");
        if (getViewOptions().isControlMapLifeCycle() && !getViewOptions().isMapUnity()) {
            mapView.onPause();
            mapView.onStop();
        }
    }

    /**
     * Riding/walking mode always uses "jiache", whether or not it is night; other modes pick
     * "navi_night" or "navi".
     */
    private String getMapStyleName(boolean isNight) {
        if (Navigator.getInstance().getRouteMode().isRidingWalking()) {
            return "jiache";
        }
        return isNight ? "navi_night" : "navi";
    }

    /**
     * Payload of "camera_change": changed is true only when a threshold was crossed, and position
     * always holds the latest camera position.
     */
    public static class CameraChangeMsg {
        public boolean changed;
        public CameraPosition position;
    }
}
