/*
 * Shows a vector junction map for navigation inside an embedded map view and reports its state to
 * other agents over the whiteboard. The constructor registers handlers: "vector_cross_load" and
 * "show_vector_cross" lead to showVectorCross, which builds a fresh view in createVectorCrossMap
 * and positions its camera. When the map first reports stable, the agent announces the result:
 * "show_vector_cross_callback" with the container in the custom layout, or "vector_cross_loaded"
 * in the default one. A null junction tears the view down and sends "hide_vector_cross_callback".
 * mapView, map, hasCrossInfo, guideInfo and customVectorShown are shared between these handlers
 * and the map callbacks.
 */
package com.meituan.sankuai.navisdk_ui.guide.cross;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.ShaodwMapDelegate;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.TileCacheType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 矢量路口图模块
 */

public class NaviVectorCrossImageAgent extends BaseNaviAgent {

    /**
     * 地图
     */
    private NaviVectorCrossView mapView;
    /**
     * Map object of the current mapView; it is replaced each time createVectorCrossMap builds a
     * new view.
     */
    private MTMap map;
    /**
     * Registers and removes the map-stable listener on the current map.
     */
    private final ShaodwMapDelegate mapDelegate = new ShaodwMapDelegate();
    public static final String TAG = "NaviVectorCrossImageAgent";

    // 路口图是否已显示（供其他组件判明显示状态）
    private boolean customVectorShown = false;
    /**
     * Kept in a field so the listener can unregister itself from inside its own callback.
     */
    private ShaodwMapDelegate.MapStableListener mapStableListener = null;

    /**
     * Set by the "show_vector_cross" handler; the map-stable callback dispatches the show callback
     * only while this is true.
     */
    private boolean hasCrossInfo;
    /**
     * Latest guide data from "cross_image_progress"; it is sent with the show callback in the
     * custom layout and cleared on hide.
     */
    private NaviVectorCrossGuideInfo guideInfo;

    /**
     * Tracks the load start, success and failure of each junction map.
     */
    @NonNull
    private final CrossDebugHelper debugHelper;
    /**
     * True when the default layout is not visible; this chooses the container and whether show and
     * hide are announced through callbacks or done by toggling mapView visibility.
     */
    private final boolean useCustomLayout;
    /**
     * Parent for the map view; each new view is added here and all children are removed on clear.
     */
    private final ViewGroup container;
    /**
     * The container comes from a different view id depending on useCustomLayout. Every whiteboard
     * handler is registered once here, for the agent's lifetime.
     */
    public NaviVectorCrossImageAgent(AgentManager agentManager, View view) {
        super(agentManager, view);
        NaviViewOptions naviViewOptions = getViewOptions();
        debugHelper = new CrossDebugHelper();

        useCustomLayout = !naviViewOptions.isDefaultLayoutVisible();
        container = (ViewGroup) findView(
                useCustomLayout ? ResourceProxy.ViewId.mtnv_vector_cross_map_view
                : ResourceProxy.ViewId.mtnv_cross_map_view_stub);

        // Shows the given junction in both layouts; a null or non-NaviVectorCrossInfo parameter is
        // reported inside showVectorCross.
        getWhiteboard().register("vector_cross_load", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object parameter) {
                NaviVectorCrossInfo vectorCrossInfo = TypeUtil.castOrNull(parameter, NaviVectorCrossInfo.class);
                showVectorCross(vectorCrossInfo);
                return null;
            }
        });
        // Carries the show or hide decision. In the default layout a non-null junction only
        // records hasCrossInfo, and the drawing itself comes through "vector_cross_load".
        getWhiteboard().register("show_vector_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object parameter) {
                CrossImageShowInfo showInfo = TypeUtil.castOrNull(parameter, CrossImageShowInfo.class);
                NaviVectorCrossInfo vectorCross = showInfo == null ? null : showInfo.getVectorCross();

                // Recorded before either branch so that a map-stable callback still pending sees
                // the latest state.
                hasCrossInfo = vectorCross != null;
                if (vectorCross == null) {
                    // The custom layout tells listeners about the hide and resets the shown flag
                    // and the guide data. The default layout only hides its own view.
                    if (useCustomLayout) {
                        customVectorShown = false;
                        guideInfo = null;
                        getWhiteboard().dispatch("hide_vector_cross_callback", container);
                    }
                    else {
                        if (mapView != null) {
                            mapView.setVisibility(View.GONE);
                        }
                    }
                    // The view is released in both layouts, so the next show always builds a new
                    // map.
                    clearMapView();
                    debugHelper.reportCrossFail();
                }
                else {
                    if (useCustomLayout) {
                        showVectorCross(vectorCross);
                    }
                }

                return null;
            }
        });
        // Returns the live view, or null when none exists; the arrow agent draws on this view's
        // map.
        getWhiteboard().register("get_vector_map_view", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object parameter) {
                return mapView;
            }
        });
        // Only stores the guide data; nothing is redrawn here.
        getWhiteboard().register("cross_image_progress", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object parameter) {
                CrossImageProgressInfo crossImageProgressInfo = TypeUtil.castOrNull(parameter, CrossImageProgressInfo.class);
                if (crossImageProgressInfo == null) {
                    Statistic.newEntity().monitor(NaviVectorCrossImageAgent.class, "NaviVectorCrossImageAgent：MSG_KEY_CROSS_IMAGE_PROGRESS：handleMessage", "crossImageProgressInfo is null");
                    return null;
                }
                guideInfo = crossImageProgressInfo.getGuideInfo();

                return null;
            }
        });
        // Lets other components ask whether the custom-layout junction map is currently on screen.
        getWhiteboard().register("custom_vector_show", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object parameter) {
                return customVectorShown;
            }
        });
        // Forwards host pause and resume to the map view, if one exists.
        getWhiteboard().register("on_pause", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object parameter) {
                if (mapView != null) {
                    mapView.onPause();
                }
                return null;
            }
        });
        getWhiteboard().register("on_resume", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object parameter) {
                if (mapView != null) {
                    mapView.onResume();
                }
                return null;
            }
        });
    }

    /**
     * Runs the map view's lifecycle down in order (pause, stop, destroy) and drops the reference,
     * so a later show builds a new view.
     */
    private void releaseMapView() {
        if (mapView != null) {
            mapView.onPause();
            mapView.onStop();
            mapView.onDestroy();
            mapView = null;
        }
    }

    /**
     * Makes the junction map a static picture: it turns off the zoom controls, the compass and all
     * gestures, and sets the zoom-control margins from the screen width.
     */
    private void hideMapLayers() {
        UiSettings umSettings = map.getUiSettings();
        if (umSettings == null) {
            Statistic.newEntity().monitor(NaviVectorCrossImageAgent.class, "hideMapLayers", "uiSettings is null");
            return;
        }
        umSettings.setZoomControlsEnabled(false);
        umSettings.setCompassEnabled(false);

        umSettings.setScrollGesturesEnabled(false);
        umSettings.setZoomGesturesEnabled(false);
        umSettings.setAllGesturesEnabled(false);
        umSettings.setZoomControlMargins(0, 0, PhoneUtils.getScreenWidth(getMapView2()), 0, 0);

        // hideLogo is looked up by reflection, so a UiSettings without it only writes an error to
        // the log file.
        try {
            Method m = umSettings.getClass().getMethod("hideLogo");
            if (m != null) {
                m.invoke(umSettings);
            }
        } catch (NoSuchMethodException e) {
            LogUtils.logErrorToFile(TAG, "getMethod Error:没有找到指定的方法\n" + e);
        } catch (InvocationTargetException e) {
            LogUtils.logErrorToFile(TAG, "invoke Error:目标方法内存在异常\n" + e);
        } catch (IllegalAccessException e) {
            LogUtils.logErrorToFile(TAG, "invoke Error:目标方法拒绝访问\n" + e);
        }
    }

    /**
     * Replaces any existing view with a new one, styles it, wires its listeners and starts its
     * lifecycle. It returns before the map is stable; the rest of the show flow runs in the
     * map-stable callback.
     */
    private void createVectorCrossMap(@NonNull final NaviVectorCrossInfo crossInfo) {
        if (mapView != null) {
            mapView.setVisibility(View.GONE);
        }
        clearMapView();
        mapView = new NaviVectorCrossView(getContext3());
        container.addView(mapView);
        map = mapView.getMap();
        // Background style takes the first match of: the path from the view options; the night or
        // day path from settings when "custom_cross_style" is on and that path is non-empty; the
        // cloud night or day path.
        HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
        String bgStylePath;
        if (TextUtils.isEmpty(getViewOptions().getCustomVectorCrossBackgroundStylePath())) {
            if (MNStyleManager.isNightMode()) {
                bgStylePath = businessConfig.mt_navi_night_vector_background_style;
            } else {
                bgStylePath = businessConfig.mt_navi_default_vector_background_style;
            }

            boolean isCustomStyle = SettingStorage.getBooleanSetting("custom_cross_style", false);
            if (isCustomStyle) {
                String customBgStylePath = SettingStorage.getStringSetting(MNStyleManager.isNightMode() ? "custom_cross_style_night_bg" : "custom_cross_style_bg", "");
                if (!TextUtils.isEmpty(customBgStylePath)) {
                    bgStylePath = customBgStylePath;
                }
            }
        } else {
            bgStylePath = getViewOptions().getCustomVectorCrossBackgroundStylePath();
        }
        // The road style is chosen the same way when mt_navi_cross_closed_loop is on, split into
        // ride/walk and car keys. When it is off, a fixed built-in style path is used.
        map.setCustomMapStylePath(bgStylePath, getViewOptions().isUpdateCustomStylePathWithAnimation());
        String crossStylePath;
        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_cross_closed_loop) {
            if (TextUtils.isEmpty(getViewOptions().getCustomVectorCrossRoadStylePath())) {
                if (EngineTypeHelper.isRidingWalkingMode(this)) {
                    if (MNStyleManager.isNightMode()) {
                        crossStylePath = businessConfig.mt_navi_night_vector_ride_road_style;
                    } else {
                        crossStylePath = businessConfig.mt_navi_default_vector_ride_road_style;
                    }

                    boolean isCustomStyle = SettingStorage.getBooleanSetting("custom_cross_style", false);
                    if (isCustomStyle) {
                        String customCrossStylePath = SettingStorage.getStringSetting(MNStyleManager.isNightMode() ? "custom_ride_cross_night_style" : "custom_ride_cross_style", "");
                        if (!TextUtils.isEmpty(customCrossStylePath)) {
                            crossStylePath = customCrossStylePath;
                        }
                    }
                } else {
                    if (MNStyleManager.isNightMode()) {
                        crossStylePath = businessConfig.mt_navi_night_vector_road_style;
                    } else {
                        crossStylePath = businessConfig.mt_navi_default_vector_road_style;
                    }

                    boolean isCustomStyle = SettingStorage.getBooleanSetting("custom_cross_style", false);
                    if (isCustomStyle) {
                        String customCrossStylePath = SettingStorage.getStringSetting(MNStyleManager.isNightMode() ? "custom_car_cross_night_style" : "custom_car_cross_style", "");
                        if (!TextUtils.isEmpty(customCrossStylePath)) {
                            crossStylePath = customCrossStylePath;
                        }
                    }
                }
            } else {
                crossStylePath = getViewOptions().getCustomVectorCrossRoadStylePath();
            }
        } else {
            crossStylePath = "sankuai://tile/style?id=daohang_roadCross2.json";
        }
        map.createRoadCrossing(crossStylePath);
        // Turns tile caching off for the traffic source and the junction layer.
        map.setTileCacheType("sankuai-traffic-source", TileCacheType.NoCache);
        map.setTileCacheType("roadCrossing", TileCacheType.NoCache);
        mapView.setRatio(getViewOptions().getVectorCrossWidthHeightRatio());
        // Only the custom layout makes the map clickable.
        mapView.setCanClick(useCustomLayout);

        ShaodwMapDelegate.setMapTouchListener(mapView, new ShaodwMapDelegate.MapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // Only ACTION_UP is acted on, so each touch gesture sends one
                // "vector_cross_click".
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return;
                }
                getWhiteboard().dispatch("vector_cross_click", null);
            }
        });

        // One-shot: on the first stable event the listener removes itself, then posts the
        // visibility work to the view's queue.
        mapStableListener = new ShaodwMapDelegate.MapStableListener() {
            @Override
            public void onMapStable() {
                if (mapView == null) {
                    Statistic.newEntity().monitor(NaviVectorCrossImageAgent.class, "mCrossMtMap.addMapGestureListener：onMapStable", "mCrossMapView is null");
                    return;
                }
                mapDelegate.removeMapStableListener(map, mapStableListener);

                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the near-invisible state that showVectorCross set (alpha 1,
                        // unlimited max height), then sets the container to GONE. The show
                        // callback carries the container and guideInfo to its listener, and
                        // customVectorShown becomes true only here.
                        if (useCustomLayout) {
                            ConstraintLayout constraintLayout = TypeUtil.castOrNull(container, ConstraintLayout.class);
                            if (constraintLayout != null) {
                                constraintLayout.setAlpha(1f);
                                constraintLayout.setMaxHeight(Integer.MAX_VALUE);
                                constraintLayout.setVisibility(View.GONE);
                            }
                            if (hasCrossInfo) {
                                CrossShowMessage message = new CrossShowMessage();
                                message.view = container;
                                message.guideInfo = guideInfo;
                                customVectorShown = true;
                                getWhiteboard().dispatch("show_vector_cross_callback", message);
                            }
                        }
                        else {
                            getWhiteboard().dispatch("vector_cross_loaded", null);
                        }
                    }
                });

                // Success is reported on the first stable event, even when hasCrossInfo is false.
                debugHelper.reportCrossSuccess(getWhiteboard(), crossInfo);
            }
        };
        mapDelegate.registerMapStableListener(map, mapStableListener);
        mapView.setSizeChangeCallback(new NaviVectorCrossView.OnSizeChangeCallback() {
            @Override
            public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
                // 状态 2 时按观察者视角重新设置相机
                if (crossInfo == null || crossInfo.getStatus() != 2) {
                    return;
                }
                updateCamera(crossInfo);
            }
        });

        // The lifecycle order here is create, then hiding the map layers, then start and resume.
        mapView.onCreate(null);

        // 隐藏地图图标，缩放控件，设置和放大缩小手势
        hideMapLayers();

        mapView.onStart();
        mapView.onResume();

        debugHelper.startCrossLoad(getWhiteboard(), crossInfo);
    }

    /**
     * Makes no camera move while mt_navi_cross_closed_loop is on. Otherwise status 2 uses the eye
     * parameters and any other status centres on the junction location.
     */
    private void updateCamera(@NonNull NaviVectorCrossInfo crossInfo) {
        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_cross_closed_loop) {
            return;
        }
        if (crossInfo.getStatus() == 2) {
            moveEyeCamera(crossInfo);
        } else {
            moveCenterCamera(crossInfo);
        }
    }

    /**
     * 显示全览模式矢量图
     *
     * @param crossInfo 选中路口信息
     */
    private void moveCenterCamera(@NonNull final NaviVectorCrossInfo crossInfo) {
        // A missing location is reported and the camera is left as it is.
        if (crossInfo.getLocation() == null) {
            Statistic.newEntity().monitor(NaviVectorCrossImageAgent.class, "moveCenterCamera", "crossInfo.getCenter() is null");
            return;
        }
        LatLng center = new LatLng(crossInfo.getLocation().getLatitude(), crossInfo.getLocation().getLongitude());
        // Besides the centre, the constructor gets the remaining distance, the guide index and the
        // negated remaining time as its other three values.
        CameraPosition cameraPosition = new CameraPosition(center,
                crossInfo.getRemainDistance(), crossInfo.getGuideIndex(), -crossInfo.getRemainTime());

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("moveCenterCamera", GsonUtil.toJson(crossInfo));
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.moveCamera(cameraUpdate);
    }


    /**
     * 显示观察者模式的矢量路口图
     *
     * @param crossInfo 选中路口信息
     */
    private void moveEyeCamera(@NonNull final NaviVectorCrossInfo crossInfo) {
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("moveEyeCamera", GsonUtil.toJson(crossInfo));
            NaviLog.debugWithTag("moveEyeCamera:eyeParam", crossInfo.getSignText());
        }
        // The sign text from the junction info is passed unchanged as the map's camera eye
        // parameters.
        map.setCameraEyeParams(crossInfo.getSignText());
    }


    /**
     * Releases the view before removing it from the container, so it is destroyed and no longer in
     * the layout.
     */
    private void clearMapView() {
        this.releaseMapView();
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Builds a new map and then loads the junction by its image URL and moves the camera. It must
     * run before any code that reads mapView or map for this junction.
     */
    private void showCrossInfo(NaviVectorCrossInfo crossInfo) {
        if (crossInfo == null) {
            Statistic.newEntity().monitor(NaviVectorCrossImageAgent.class, "show", "crossInfo is null");
            RaptorHelper.reportErrorIfNull("mt_navi_cross_error", "crossInfo", crossInfo);
            return;
        }
        createVectorCrossMap(crossInfo);
        mapView.setRatio(getViewOptions().getVectorCrossWidthHeightRatio());
        map.setRoadCrossingID(crossInfo.getImageUrl());
        updateCamera(crossInfo);
    }

    /**
     * Called from both show handlers. After drawing it makes the result visible and asks the arrow
     * agent to draw the route arrow. The arrow request comes last so that "get_vector_map_view"
     * already returns the new view.
     */
    private void showVectorCross(NaviVectorCrossInfo vectorCrossInfo) {
        if (vectorCrossInfo == null) {
            Statistic.newEntity().monitor(NaviVectorCrossImageAgent.class, "showVectorCross", "vectorCrossInfo is null");
            RaptorHelper.reportError("mt_navi_cross_error", "vectorCrossInfo null");
            return;
        }
        showCrossInfo(vectorCrossInfo);
        if (useCustomLayout) {
            ConstraintLayout constraintLayout = TypeUtil.castOrNull(container, ConstraintLayout.class);
            if (constraintLayout != null) {
                // Keeps the container VISIBLE while it stays effectively invisible (alpha almost
                // 0, max height 1 pixel) until the map-stable callback restores it.
                constraintLayout.setAlpha(0.00001f);
                constraintLayout.setMaxHeight(1);
            }
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
            }
        }
        getWhiteboard().dispatch("vector_cross_draw_arrow", vectorCrossInfo);
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onDestroy() {
        // Frees the map view when the agent is destroyed, so its native lifecycle ends with the
        // agent.
        super.onDestroy();
        this.releaseMapView();
    }

}
