/*
 * Assembles the navigation screen as a frame layout whose behaviour comes from the agents and
 * widgets attached to it. The constructor registers options and view data in the call manager,
 * inflates the base layout, attaches the state machine, guide, map and automatic agents, and then
 * subscribes to state machine changes. Navigation engine callbacks arrive through one listener and
 * are relayed as whiteboard messages for the agents. Whiteboard messages raised by agents are
 * turned back into INaviViewListener callbacks. Lifecycle methods call the base class, post
 * matching whiteboard messages and drive page statistics; the navigation listener is registered in
 * onShow and removed in onResumeView and onDestroy.
 */
package com.meituan.sankuai.navisdk_ui;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.adapter.cache.CrossDataHolder;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IBaseNaviView;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INaviView;
import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficCongestionInfo;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviViewRaptor;
import com.meituan.sankuai.navisdk.infrastructure.report.NavigationListenerRaptor;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MTNaviSettingView;
import com.meituan.sankuai.navisdk.place.ui.NaviCrossImageView;
import com.meituan.sankuai.navisdk.place.ui.NaviTrafficBarView;
import com.meituan.sankuai.navisdk.playback.GatherPlayback;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.NaviApiDebugConfig;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.BaseAgent;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.CarHeadSnapshot;
import com.meituan.sankuai.navisdk.state.data.OperateSnapshot;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviCameraInfoEntity;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLaneInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.OceanUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.customisation.CustomWidgetManager;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.floating.FloatingNaviViewManager;
import com.meituan.sankuai.navisdk_ui.guide.NaviBottomContainerWidget;
import com.meituan.sankuai.navisdk_ui.guide.calculate.CalculateRouteFinishAgent;
import com.meituan.sankuai.navisdk_ui.guide.click.INaviViewListener;
import com.meituan.sankuai.navisdk_ui.guide.click.NaviViewListenerImpl;
import com.meituan.sankuai.navisdk_ui.guide.click.model.NaviOperateStatus;
import com.meituan.sankuai.navisdk_ui.guide.click.model.NaviOverViewStatus;
import com.meituan.sankuai.navisdk_ui.guide.continueNavi.ContinueNaviWidget;
import com.meituan.sankuai.navisdk_ui.guide.cross.CrossImageProgressInfo;
import com.meituan.sankuai.navisdk_ui.guide.cross.CrossImageShowInfo;
import com.meituan.sankuai.navisdk_ui.guide.cross.CrossShowMessage;
import com.meituan.sankuai.navisdk_ui.guide.cross.NaviCrossImageViewDelegate;
import com.meituan.sankuai.navisdk_ui.guide.cross.NaviVectorCrossImageAgent;
import com.meituan.sankuai.navisdk_ui.guide.destguidance.MTNaviDestGuidanceAgent;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeAgent;
import com.meituan.sankuai.navisdk_ui.guide.guide.MTNaviGuideView;
import com.meituan.sankuai.navisdk_ui.guide.guide.NaviTopETAGuideAgent;
import com.meituan.sankuai.navisdk_ui.guide.guide.NaviTopExtraGuideAgent;
import com.meituan.sankuai.navisdk_ui.guide.guide.NaviTopGuideAgent;
import com.meituan.sankuai.navisdk_ui.guide.lane.NaviLaneAgent;
import com.meituan.sankuai.navisdk_ui.guide.loading.MTNaviLoadingDispatchAgent;
import com.meituan.sankuai.navisdk_ui.guide.notice.NaviNoticeBarAgent;
import com.meituan.sankuai.navisdk_ui.guide.overview.NaviOverViewWidget;
import com.meituan.sankuai.navisdk_ui.guide.parallel.NaviParallelRouteWidget;
import com.meituan.sankuai.navisdk_ui.guide.prompt.NaviDrLocPromptBarAgent;
import com.meituan.sankuai.navisdk_ui.guide.ride.RideDirectionTypeWidget;
import com.meituan.sankuai.navisdk_ui.guide.roadname.NaviCurrentRoadNameAgent;
import com.meituan.sankuai.navisdk_ui.guide.routerecommend.NaviRouteRecommendAgent;
import com.meituan.sankuai.navisdk_ui.guide.setting.MTNaviSettingDelegate;
import com.meituan.sankuai.navisdk_ui.guide.speed.NaviSpeedViewAgent;
import com.meituan.sankuai.navisdk_ui.guide.strategy.NaviStrategyAgent;
import com.meituan.sankuai.navisdk_ui.guide.traffic.NaviTrafficBarViewDelegate;
import com.meituan.sankuai.navisdk_ui.guide.traffic.NaviTrafficViewWidget;
import com.meituan.sankuai.navisdk_ui.guide.voice.NaviVoiceNoticeWidget;
import com.meituan.sankuai.navisdk_ui.guide.voice.NaviVoiceViewWidget;
import com.meituan.sankuai.navisdk_ui.map.LocationReduceAgent;
import com.meituan.sankuai.navisdk_ui.map.MapViewAgent;
import com.meituan.sankuai.navisdk_ui.map.aoi.NaviDestAoiAgent;
import com.meituan.sankuai.navisdk_ui.map.autozoom.NaviAutoLevelAgent;
import com.meituan.sankuai.navisdk_ui.map.autozoom.NaviAutoRotateAgent;
import com.meituan.sankuai.navisdk_ui.map.autozoom.NaviAutoTiltAgent;
import com.meituan.sankuai.navisdk_ui.map.building.BuildingHighlightAgent;
import com.meituan.sankuai.navisdk_ui.map.buildingmarker.NaviIconMarkerAgent;
import com.meituan.sankuai.navisdk_ui.map.collision.IMarkerCollision;
import com.meituan.sankuai.navisdk_ui.map.collision.MarkerCollisionAgent;
import com.meituan.sankuai.navisdk_ui.map.custom.CustomMarkerWidget;
import com.meituan.sankuai.navisdk_ui.map.electroniceye.NaviElectronicEyeAgent;
import com.meituan.sankuai.navisdk_ui.map.jam.NaviJamBubbleAgent;
import com.meituan.sankuai.navisdk_ui.map.onself.NaviCompassAgent;
import com.meituan.sankuai.navisdk_ui.map.onself.NaviGpsStatusUIDriverAgent;
import com.meituan.sankuai.navisdk_ui.map.onself.NaviLeaderLineAgent;
import com.meituan.sankuai.navisdk_ui.map.onself.NaviLocationMarkerAgent;
import com.meituan.sankuai.navisdk_ui.map.onself.NaviLocationRotateArcAgent;
import com.meituan.sankuai.navisdk_ui.map.onself.NaviLocationRouteLeaderLineAgent;
import com.meituan.sankuai.navisdk_ui.map.perspective.AnimateAgent;
import com.meituan.sankuai.navisdk_ui.map.perspective.LockCarAgent;
import com.meituan.sankuai.navisdk_ui.map.perspective.NaviCameraAgent;
import com.meituan.sankuai.navisdk_ui.map.perspective.PaddingAgent;
import com.meituan.sankuai.navisdk_ui.map.route.NaviMultiRouteChangeNoticeAgent;
import com.meituan.sankuai.navisdk_ui.map.route.NaviRefreshRouteWidget;
import com.meituan.sankuai.navisdk_ui.map.route.NaviRouteAgent;
import com.meituan.sankuai.navisdk_ui.map.route.NaviRouteLineMarkerAgent;
import com.meituan.sankuai.navisdk_ui.map.route.NaviTurnArrowAgent;
import com.meituan.sankuai.navisdk_ui.map.routename.RouteNameBubbleAgent;
import com.meituan.sankuai.navisdk_ui.map.suggest.NaviSuggestBubbleAgent;
import com.meituan.sankuai.navisdk_ui.map.trafficlight.NaviTrafficLightsAgent;
import com.meituan.sankuai.navisdk_ui.map.trafficlight.NaviTrafficLightsBubbleAgent;
import com.meituan.sankuai.navisdk_ui.option.NaviOptionManager;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.AgentFrameLayout;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.skin.DayAndNightDispatchAgent;
import com.meituan.sankuai.navisdk_ui.skin.MapStyle;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugLayerAgent;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugShapeAgent;
import com.meituan.sankuai.navisdk_ui.utils.debugger.IssueReportAgent;
import com.meituan.sankuai.navisdk_ui.utils.debugger.LocateDebugMarkerAgent;
import com.meituan.sankuai.navisdk_ui.utils.debugger.MapPaddingDebugAgent;
import com.meituan.sankuai.navisdk_ui.utils.debugger.PlaybackAgent;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导航视图，内部由各个 agent 组装实现。
 */
public class NaviView extends AgentFrameLayout implements IBaseNaviView, INaviView {

    /**
     * Holds the view mode derived from GPS signal strength. It is registered, together with the
     * ViewData it edits, in the call manager so other components can fetch them. It is updated in
     * onShow and on every GPS signal callback.
     */
    @NonNull
    private final ViewData.ViewDataEditor viewDataEditor = new ViewData.ViewDataEditor();

    /**
     * Fans view events out to the INaviViewListener instances added through addListener. It is
     * created in addLayoutView during construction, and every handler below still checks it for
     * null before use.
     */
    private NaviViewListenerImpl listener;

    /**
     * Collects screen and foreground statistics. Its screen receiver is registered in onCreate and
     * unregistered in onDestroy, and foreground time is marked in onStart and onStop. Its stats
     * are reset when navigation starts and reported when navigation stops.
     */
    @NonNull
    private final NaviViewRaptor raptor = new NaviViewRaptor();

    /**
     * Wall-clock time of the last onResume, which reportPageExit uses to compute the page
     * duration. For example, a resume at 10,000 ms followed by a stop at 70,000 ms reports a
     * duration of 60,000.
     */
    private long lastResumeTime;

    /**
     * Set in initStateMachine and read by getMapView, so getMapView depends on construction having
     * run setupWidgets.
     */
    private MapViewAgent mapViewAgent;

    /**
     * Created in initStateMachine before any other agent is attached. bindStateListeners, the mode
     * queries, setOnStatusDelayFinishListener and onDestroy all go through it.
     */
    private StateMachineAdapter.StateMachineAdapterController stateMachineController;

    /**
     * Filled by the options' widget customization handle in setupWidgets. loadWidget reads it to
     * find the custom class, if any, for each widget id.
     */
    private CustomWidgetManager widgetManager;

    // 缓存的路口放大图是否已补发过
    private boolean cachedCrossShown = false;

    public NaviView(@NonNull Context context) {
        this(context, null, new NaviViewOptions());
    }

    public NaviView(@NonNull Context context, NaviViewOptions options) {
        this(context, null, options);
    }

    public NaviView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, new NaviViewOptions());
    }

    /**
     * The order of these calls matters. Options must be registered first because setupWidgets and
     * initStateMachine read them from the call manager. The layout must be inflated before
     * setupWidgets because loadWidget and addGuideWidgets look up its child views.
     * bindStateListeners must run last because the state machine controller only exists once
     * setupWidgets has run.
     */
    public NaviView(@NonNull Context context, @Nullable AttributeSet attrs, NaviViewOptions options) {
        super(context, attrs);
        // A null options argument is replaced with defaults, so the options manager starts with an
        // object rather than null; each shorter constructor relies on this three-argument one.
        applyOptions(options == null ? new NaviViewOptions() : options);
        registerViewData();
        addLayoutView();
        setupWidgets(getCallManager().get(NaviOptionManager.class).getOptions());
        bindStateListeners();
    }

    /**
     * Creates the options manager on this view's whiteboard and registers it under its own class,
     * so later code can fetch it with getCallManager().get before and after the options are set.
     */
    private void applyOptions(@NonNull NaviViewOptions options) {
        NaviOptionManager naviOptionManager = new NaviOptionManager(getWhiteboard());
        getCallManager().register(NaviOptionManager.class, naviOptionManager);
        naviOptionManager.setOptions(options);
    }

    /**
     * Subscribes the three listener fields to the state machine adapter; onDestroy removes the
     * overview and operate listeners again.
     */
    private void bindStateListeners() {
        getStateMachineAdapterController().getAdapter().addOverviewListener(overViewListener);
        getStateMachineAdapterController().getAdapter().addOperateListener(operateListener);
        getStateMachineAdapterController().getAdapter().addOrientationListener(orientationListener);
    }

    /**
     * Inflates the base navigation layout without a parent and adds it as a child, so the view ids
     * looked up later in loadWidget and addGuideWidgets resolve against it. The listener fan-out
     * is created here as well.
     */
    private void addLayoutView() {
        View guideView = LayoutInflater.from(getContext()).inflate(ResourceProxy.LayoutId.mtnv_navigation_view, null);
        addView(guideView);
        listener = new NaviViewListenerImpl();
    }

    /**
     * Attaches agents in a fixed sequence. The state machine and core map agents come first, then
     * the customizable guide widgets when the default layout is visible, then map agents and
     * automatic agents. Debug agents are added last, and only in a debug environment with debug
     * tools allowed. The customization handle runs before any widget is loaded, so loadWidget sees
     * the custom classes.
     */
    private void setupWidgets(NaviViewOptions options) {
        initStateMachine();

        widgetManager = new CustomWidgetManager();
        // Without options or a customization handle the manager stays empty, and each loadWidget
        // call falls back to its default; for ids 5 and 12 that default is to attach nothing.
        if (options != null && options.getWidgetCustomizationHandle() != null) {
            options.getWidgetCustomizationHandle().apply(widgetManager);
        }

        // 默认核心组件装配
        if (options == null || options.isDefaultLayoutVisible()) {
            // A null options object counts as visible, so the guide widgets are added by default.
            addGuideWidgets();
        }

        // 注册地图视区算子
        addMapAgents();

        addAutoAgents();

        // 注册仅测试环境可用的算子
        if ((options == null || options.isDebugToolEnable()) && MtNaviManager.getInstance().hasDebugEnv()) {
            // Both conditions must hold: the options allow debug tools (or are null), and the
            // manager reports a debug environment.
            addDebugAgents();
        }
    }

    /**
     * Returns true only when common data exists and reports rerouting; with no common data it
     * returns false. showCrossIfNeeded uses it to decide whether to replay a cached cross image.
     */
    private boolean hasCommonData() {
        ICommonData cd = Navigator.getInstance().getCommonData();
        if (cd == null) {
            return false;
        }

        return cd.isRerouting();
    }

    private final StateMachineAdapter.OnOrientationChangeListener orientationListener = new StateMachineAdapter.OnOrientationChangeListener() {
        @Override
        public void onOrientationChanged(CarHeadSnapshot snapshot) {
        }
    };

    private final StateMachineAdapter.OnOverViewChangeListener overViewListener = new StateMachineAdapter.OnOverViewChangeListener() {
        @Override
        public void onOverviewChanged(OverviewSnapshot overviewState) {
            // Null snapshots are dropped. A snapshot with a visible route is reported to the
            // listener as OVERVIEW, and any other snapshot as PARTVIEW.
            if (overviewState == null) return;
            if (listener == null) return;

            listener.onOverViewStatusChanged(overviewState.getRouteVisible() ?
                    NaviOverViewStatus.OVERVIEW : NaviOverViewStatus.PARTVIEW);
        }
    };

    private final StateMachineAdapter.OnOperateChangeListener operateListener = new StateMachineAdapter.OnOperateChangeListener() {
        @Override
        public void onOperateChanged(OperateSnapshot operateState) {
            if (operateState == null) return;
            if (listener == null) return;

            // Operating snapshots are reported as OPERATE and non-operating snapshots as IMMERSE.
            listener.onOperateStatusChanged(operateState.getOperating() ?
                    NaviOperateStatus.OPERATE : NaviOperateStatus.IMMERSE);
            // Only the transition into operating is recorded in NavigationListenerRaptor; nothing
            // here sets that flag back to false.
            if (operateState.getOperating()) {
                NavigationListenerRaptor.setOperating(true);
            }
        }
    };

    /**
     * Attaches the widget for a numeric id. It uses the custom class registered in widgetManager
     * when there is one, and otherwise the default for that id. Any reflection failure is rethrown
     * as RuntimeException, which aborts construction of this view. An id with no case in the
     * switch attaches nothing.
     */
    private void loadWidget(int id) {
        Class<? extends IDefaultCustomAbleWidget> clazz = widgetManager.getWidgetClass(id);

        switch (id) {
            case 4: {
                try {
                    // With no custom class, createWidget builds the default NaviOverViewWidget.
                    createWidget(clazz, NaviOverViewWidget.class);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 5: {
                try {
                    // Id 5 has no default, so without a custom class nothing is attached.
                    if (clazz == null) {
                        return;
                    } else {
                        createWidget(clazz, ContinueNaviWidget.class);
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 6: {
                try {
                    createWidget(clazz, RideDirectionTypeWidget.class);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 7: {
                try {
                    // With no customization, the setting panel found in the inflated layout
                    // supplies the agent of its delegate, and the default
                    // NaviBottomContainerWidget is attached alongside it.
                    if (clazz == null) {
                        // Both casts expect the layout to place an MTNaviSettingView under this id
                        // whose proxy is an MTNaviSettingDelegate. A ClassCastException would
                        // escape, because only the reflection exceptions are caught.
                        MTNaviSettingView panel = (MTNaviSettingView) findViewById(ResourceProxy.ViewId.mtnv_rl_panel_setting_controller);
                        MTNaviSettingDelegate delegate = (MTNaviSettingDelegate) panel.getProxy();
                        attachAgent(delegate.createAgent(getAgentManager(), this));
                        attachAgent(new NaviBottomContainerWidget(getAgentManager(), this));
                    } else {
                        // A custom NaviBottomContainerWidget subclass replaces both pieces. It is
                        // built reflectively with its (AgentManager, View) constructor, and the
                        // default setting panel layout is hidden.
                        if (NaviBottomContainerWidget.class.isAssignableFrom(clazz)) {
                            attachAgent((BaseNaviAgent) clazz.getConstructor(AgentManager.class, View.class).newInstance(getAgentManager(), this));
                            findViewById(ResourceProxy.ViewId.mtnv_rl_setting_panel_layout).setVisibility(GONE);
                        } else if (CustomWidgetManager.RemovedWidget.class.isAssignableFrom(clazz)) {
                            findViewById(ResourceProxy.ViewId.mtnv_ll_custom_bottom_container).setMinimumHeight(0);
                            findViewById(ResourceProxy.ViewId.mtnv_rl_setting_panel_layout).setVisibility(GONE);
                        } else {
                            // Any other class gets no agent; a monitoring event is raised and the
                            // layout is left as inflated.
                            Statistic.newEntity().monitor(NaviView.class, "modifyWidget", "widget is invalid");
                        }
                    }

                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 11: {
                try {
                    createWidget(clazz, NaviTrafficViewWidget.class);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 3: {
                try {
                    createWidget(clazz, NaviVoiceViewWidget.class);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 8: {
                try {
                    createWidget(clazz, NaviVoiceNoticeWidget.class);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 9: {
                try {
                    createWidget(clazz, NaviParallelRouteWidget.class);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 10: {
                try {
                    createWidget(clazz, NaviRefreshRouteWidget.class);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 12: {
                try {
                    // Like id 5, id 12 only attaches a custom marker widget; without one the case
                    // returns early.
                    if (clazz == null) return;
                    createWidget(clazz, CustomMarkerWidget.class);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
        }
    }

    public void onBackClick() {
        // The back press goes to whiteboard handlers first. Only an empty dispatch result is
        // turned into a close request for the listeners; a non-empty result is taken to mean that
        // a handler dealt with the back press.
        if (ListUtils.isListEmpty(getWhiteboard().dispatch("back_click", null))) {
            if (listener != null) {
                listener.onNaviCloseClicked();
            }
        }
    }

    public boolean isOverviewMode() {
        // Both mode queries read the adapter directly from the field set during construction.
        return stateMachineController.getAdapter().isOverview();
    }

    public boolean isOperateMode() {
        return stateMachineController.getAdapter().isOperating();
    }

    public void exitOperateMode() {
        // Leaves operate mode with state 0, while enterOperateMode passes its caller's state
        // instead.
        getStateMachineAdapterController().setOperateStatus(false, 0);
    }

    public void enterOverview(boolean startAnimation, int duration, int interval) {
        // Passes the animation flag, duration and interval straight to the controller.
        // exitOverview sends false with no animation and zero timings.
        getStateMachineAdapterController().setOverviewStatus(true, startAnimation, duration, interval);
    }

    public void exitOverview() {
        getStateMachineAdapterController().setOverviewStatus(false, false, 0, 0);
    }

    public void addListener(INaviViewListener listener) {
        // Delegates to the fan-out created in addLayoutView; removeListener undoes this through
        // the same object.
        this.listener.addListener(listener);
    }

    public void removeListener(INaviViewListener listener) {
        this.listener.removeListener(listener);
    }

    public void resetMapCenter() {
        // These three commands only post whiteboard messages with no payload, and the agents that
        // registered for each key do the work.
        getWhiteboard().dispatch("reset_navi_map_center", null);
    }

    public void resetZoomLevel() {
        getWhiteboard().dispatch("reset_navi_zoom_level", null);
    }

    public void clearMap() {
        getWhiteboard().dispatch("map_clear", null);
    }

    public void enterOperateMode(int state) {
        getStateMachineAdapterController().setOperateStatus(true, state);
    }

    public void resetState() {
        // Triggers the controller's overview animation; no field of this class is reset.
        getStateMachineAdapterController().triggerOverviewAnimation();
    }

    @Override
    public void onShow() {
        // Seeds the view mode from the current GPS strength before subscribing to the navigator,
        // so a mode is set before the first signal callback. Binding is then announced on the
        // whiteboard.
        setupWidgetsStart();
        Navigator.getInstance().addNavigationListener(navigationListener);

        getWhiteboard().dispatch("view_bind", Boolean.TRUE);
    }

    /**
     * Builds a widget reflectively through its public (AgentManager, View) constructor and
     * attaches it. A custom class is used only if it extends defaultClass. A RemovedWidget
     * subclass suppresses the widget without any event, and any other class only raises a
     * monitoring event. For example, with no customization for id 11, clazz is null and a default
     * NaviTrafficViewWidget is built.
     */
    private void createWidget(Class<? extends IDefaultCustomAbleWidget> clazz, Class defaultClass) throws NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException {
        if (clazz != null) {
            if (defaultClass.isAssignableFrom(clazz)) {
                attachAgent((BaseAgent) clazz.getConstructor(AgentManager.class, View.class).newInstance(getAgentManager(), this));
            } else if (!CustomWidgetManager.RemovedWidget.class.isAssignableFrom(clazz)) {
                Statistic.newEntity().monitor(NaviView.class, "constructWidget", "widget is invalid");
            }
        } else {
            attachAgent((BaseAgent) defaultClass.getConstructor(AgentManager.class, View.class).newInstance(getAgentManager(), this));

        }
    }

    @Override
    public void onResumeView() {
        // Unsubscribes from navigation callbacks and posts view_unbind, the reverse of the
        // subscription and view_bind in onShow.
        Navigator.getInstance().removeNavigationListener(navigationListener);

        getWhiteboard().dispatch("view_unbind", Boolean.TRUE);
    }


    @Override
    public void onHide() {
        // Hiding the view posts enter_dest_guidance_mode with no payload.
        getWhiteboard().dispatch("enter_dest_guidance_mode", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen receiver on the application context; onDestroy unregisters it from
        // the same context.
        raptor.registerScreenReceiver(UIAbbr.getAppContext());
    }

    @Override
    public void refresh() {
        getWhiteboard().dispatch("notice_bar_ugc", null);
    }

    @Override
    public void onDestroyView() {
        getWhiteboard().dispatch("start_navi", null);
    }

    @Override
    public void onDestroy() {
        // start_destroy is posted before super.onDestroy(), so it goes out ahead of the base class
        // teardown. The view is then detached from the navigator and the state machine adapter,
        // and pending delays are cleared.
        getWhiteboard().dispatch("start_destroy", null);

        super.onDestroy();

        Navigator.getInstance().removeNavigationListener(navigationListener);

        if (stateMachineController != null) {
            stateMachineController.getAdapter().removeOverviewListener(overViewListener);
            stateMachineController.getAdapter().removeOperateListener(operateListener);
            stateMachineController.getAdapter().resetDelays();
        }

        // The global cid is cleared only when it still equals this view's cid, so a cid set by
        // another view in the meantime is left in place.
        if (TextUtils.equals(Navigator.getInstance().getGlobalSettings().getOceanCid(),
                getViewOptions().getOceanCid())) {
            Navigator.getInstance().getGlobalSettings().setOceanCid(null);
        }
        raptor.unregisterScreenReceiver(UIAbbr.getAppContext());
        // 清理图片缓存
        NaviImageLoader.clearCache();
    }

    @Override
    public void onPause() {
        super.onPause();

        getWhiteboard().dispatch("on_pause", null);
    }

    @Override
    public void onResume() {
        super.onResume();

        getWhiteboard().dispatch("on_resume", null);

        // When the business config enables it, a refresh flagged by the floating view manager is
        // served once: TBT info is refreshed and the flag is cleared, so the next resume does not
        // repeat it.
        if (UIAbbr.getBusinessConfig().mt_navi_invoke_tbt_refresh_api) {
            // The manager is looked up with the context cast to Application, or with null when the
            // context is not an Application.
            FloatingNaviViewManager floatingNaviViewManager = FloatingNaviViewManager.getInstance(TypeUtil.castOrNull(getContext(), Application.class));
            if (floatingNaviViewManager != null && floatingNaviViewManager.getNeedRefreshInfo()) {
                Navigator.getInstance().refreshTbtInfo();
                floatingNaviViewManager.setNeedRefreshInfo(false);
            }
        }
        // Recorded for reportPageExit. The global cid is then pointed at this view's cid, which
        // lets onDestroy recognise and clear it later.
        lastResumeTime = System.currentTimeMillis();
        Navigator.getInstance().getGlobalSettings().setOceanCid(getViewOptions().getOceanCid());
        // This event is sent only when the cloud business config flag is on; onStop sends its
        // counterpart under the same flag.
        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_log_ocean_switch_front_back_end) {
            NaviOceanStatistic.sendOcean("b_ditu_es5pykva_mc");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Page-enter reporting and foreground timing start together here and end together in
        // onStop.
        reportPageEnter();
        raptor.markForegroundStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        reportPageExit();
        raptor.markForegroundEnd();
        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_log_ocean_switch_front_back_end) {
            NaviOceanStatistic.sendOcean("b_ditu_q6kg97c1_mc");
        }
    }

    /**
     * Receives navigation engine callbacks while registered, from onShow until onResumeView or
     * onDestroy. Most callbacks relay their payload unchanged to a whiteboard key for the agents.
     * A few also update statistics, playback or the view listeners directly.
     */
    private final DefaultNavigationListener navigationListener = new DefaultNavigationListener() {
        @Override
        public void onStartNavi(boolean isMock) {
            raptor.resetStats();
        }

        @Override
        public void onStopNavi(boolean isMock) {
            raptor.report(isMock);
        }

        @Override
        public void onNaviInfo(NaviInfo naviInfo) {
            getWhiteboard().dispatch("navi_info", naviInfo);
        }

        @Override
        public void onArrivedWayPoint(int i) {
            // The arrival index is posted first. Unless getNaviType() returns 1, the matching way
            // point bitmap is also removed.
            getWhiteboard().dispatch("arrived_waypoint", i);
            if (Navigator.getInstance().getNaviType() != 1) {
                removeWayPoint(i);
            }
        }

        @Override
        public void onLocationChanged(NaviLocation naviLocation) {
            if (NaviLog.isLogEnabled()) {
                naviLocation.getLocTypeInfo();
                naviLocation.getLatLng();
            }
            // The raw engine location is posted under navi_location_origin.
            getWhiteboard().dispatch("navi_location_origin", naviLocation);
        }

        @Override
        public void hideVectorCross() {
            // A null payload on show_vector_cross is the hide signal, so showing and hiding share
            // one whiteboard key; the bitmap cross uses the same pattern.
            getWhiteboard().dispatch("show_vector_cross", null);
        }

        @Override
        public void hideCross() {
            getWhiteboard().dispatch("show_bitmap_cross", null);

            if (listener != null) {
                // After the null bitmap cross payload is posted, hiding is reported to listeners
                // as onNaviViewReady.
                listener.onNaviViewReady();
            }
        }

        @Override
        public void onRoadNameBubble(RoadNameBubble[] roadNameBubbles) {
            getWhiteboard().dispatch("route_name_bubble_info", roadNameBubbles);
        }

        @Override
        public void onBackupRoadDiffInfo(String curRoadName, BackupRouteDiffTagInfo[] backupRouteDiffTagInfos) {
            // Only the tag array is forwarded; curRoadName is not passed on.
            getWhiteboard().dispatch("multi_route_bubble", backupRouteDiffTagInfos);
        }

        @Override
        public void onCameraInfo(NaviCameraInfoEntity naviCameraInfoEntity) {
            getWhiteboard().dispatch("camera_info", naviCameraInfoEntity);
        }

        @Override
        public void onIconMarkerInfo(List<NaviIconMarkerInfo> naviIconMarkerInfos) {
            getWhiteboard().dispatch("icon_marker_info", naviIconMarkerInfos);
        }

        @Override
        public void onUpdateTrafficCongestionInfo(TrafficCongestionInfo trafficCongestionInfo) {
            getWhiteboard().dispatch("traffic_congestion", trafficCongestionInfo);
        }

        @Override
        public void onUpdateTrafficLightCountdown(List<TrafficLightCountdownInfo> list) {
            getWhiteboard().dispatch("traffic_countdown", list);
        }

        @Override
        public void showVectorCross(NaviVectorCrossInfo naviVectorCrossInfo, NaviVectorCrossGuideInfo naviVectorCrossGuideInfo) {
            getWhiteboard().dispatch("show_vector_cross", new CrossImageShowInfo(naviVectorCrossInfo, naviVectorCrossGuideInfo));
        }

        @Override
        public void showCross(NaviCross cross, NaviVectorCrossGuideInfo naviVectorCrossGuideInfo) {
            // Posts the bitmap cross with its guide info and then tells listeners the cross guide
            // is shown. showCrossIfNeeded reuses this path for cached crosses, so replays also
            // reach the listeners.
            getWhiteboard().dispatch("show_bitmap_cross", new CrossImageShowInfo(cross, naviVectorCrossGuideInfo));

            if (listener != null) {
                listener.onCrossGuideShown(cross, naviVectorCrossGuideInfo);
            }
        }

        @Override
        public void onTts(@Nullable NaviTts tts) {
            // Null TTS messages are dropped; otherwise the text goes to the playback gatherer.
            if (tts == null) return;
            GatherPlayback.getInstance(getContext()).onTtsMsg(tts.text);
        }

        @Override
        public void onUpdateCrossImageProgressInfo(int pro, NaviVectorCrossGuideInfo info) {
            // Progress 21 is treated as the vector cross case. The cached cross is replayed first
            // if needed, and then the progress is posted.
            showCrossIfNeeded(pro);
            getWhiteboard().dispatch("cross_image_progress", new CrossImageProgressInfo(pro, info));

            boolean isVector = (pro == 21);

            if (isVector) {
                // An absent or non-Boolean answer counts as false. For example, pro 21 with both
                // answers false returns before the listener, while pro 5 reaches the listener
                // whenever one is set.
                boolean show =
                        TypeUtil.unboxOrDefault(getWhiteboard().dispatchTyped("custom_vector_show", null, Boolean.class), false);
                boolean showing =
                        TypeUtil.unboxOrDefault(getWhiteboard().dispatchTyped("get_showing_cross", null, Boolean.class), false);

                if (!show && !showing) {
                    return;
                }
            }

            if (listener != null) {
                listener.onUpdateCrossImageProgressInfo(pro, info);
            }
        }

        @Override
        public void onDayNightChange(int i) {
            getWhiteboard().dispatch("reality_day_night_change", i);
        }

        @Override
        public void onUpdateGpsSignalStrength(int signal) {
            // The view mode follows every signal update, but the whiteboard broadcast is skipped
            // while NaviApiDebugConfig grants flag 1L.
            viewDataEditor.setViewMode(signal);

            if (!NaviApiDebugConfig.isFlagAccess(1L)) {
                getWhiteboard().dispatch("update_gps_signal_strength", signal);
            }
        }

        @Override
        public void onShowLane(NaviLaneInfo i) {
            getWhiteboard().dispatch("show_lane", i);
        }

        @Override
        public void onHideLane() {
            getWhiteboard().dispatch("hide_lane", null);
        }

    };

    // 重新绑定时，若正在重算路，补发一次缓存的路口放大图
    private void showCrossIfNeeded(int pro) {
        // Chooses the cache by progress: 21 replays the vector cross, and any other value replays
        // the bitmap cross. Both go through navigationListener, so the normal show path and
        // listener callbacks run. A replay needs rerouting to be reported and happens at most once
        // per view, since nothing in this class resets cachedCrossShown.
        if (pro == 21) {
            if (hasCommonData() && !cachedCrossShown) {
                navigationListener.showVectorCross(CrossDataHolder.vectorCrossInfo, CrossDataHolder.vectorCrossGuideInfo);
                cachedCrossShown = true;
            }
        } else if (hasCommonData() && !cachedCrossShown) {
            navigationListener.showCross(CrossDataHolder.cross, CrossDataHolder.vectorCrossGuideInfo);
            cachedCrossShown = true;
        }
    }

    /**
     * Both page reports use the same page id and the cid chosen by getOceanCid.
     */
    private void reportPageEnter() {
        Map<String, Object> val = new HashMap<>();
        val.put("page_id", "42088445");
        OceanUtils.logPageView(getContext(), "ditu", getOceanCid(), val);
    }

    private void reportPageExit() {
        Map<String, Object> val = new HashMap<>();
        val.put("page_id", "42088445");
        // The duration is measured from the last onResume, as recorded in lastResumeTime.
        val.put("duration", System.currentTimeMillis() - lastResumeTime);
        OceanUtils.logPageDisappear(getContext(), "ditu", getOceanCid(), val);
    }

    /**
     * Removes the entry for the arrived way point from the list that BitmapUtils.validateBitmaps
     * returns for the options' way point bitmaps. This relies on the bitmaps being in the same
     * order as the common data's way points. For example, with way point indices [3, 5] and
     * arrival at 5, the loop stops at position 1 and removes bitmap 1. An empty list returns
     * early, and only the first match is removed.
     */
    private void removeWayPoint(int wayPointIndex) {
        List<Bitmap> wayPointBitmaps = BitmapUtils.validateBitmaps(getCallManager().get(NaviOptionManager.class)
                .getOptions().getWayPointBitmaps());
        if (ListUtils.isListEmpty(wayPointBitmaps)) {
            return;
        }
        List<NaviWayPoint> wayPoints = Navigator.getInstance().getCommonData().getWayPoints();
        for (int i = 0; i < ListUtils.listSize(wayPoints); i++) {
            NaviWayPoint wayPoint = ListUtils.getListElement(wayPoints, i);
            if (wayPoint != null && wayPoint.getWayPointIndex() == wayPointIndex) {
                ListUtils.removeAt(wayPointBitmaps, i);
                break;
            }
        }
    }

    /**
     * Resolves the statistics cid in this order: a non-empty cid in this view's options, then a
     * non-empty global cid, then the fixed default string. Empty strings count as missing.
     */
    private String getOceanCid() {
        NaviViewOptions options = getViewOptions();
        String cid = options != null ? options.getOceanCid() : null;
        if (!TextUtils.isEmpty(cid)) {
            return cid;
        }

        cid = Navigator.getInstance().getGlobalSettings().getOceanCid();
        if (!TextUtils.isEmpty(cid)) {
            return cid;
        }

        return "c_ditu_navigating";
    }

    private void setupWidgetsStart() {
        // Called from onShow to seed the view mode from the common data's current GPS signal
        // strength.
        viewDataEditor.setViewMode(UIAbbr.getCommonData().getGpsSignalStrength());
    }

    private void registerViewData() {
        // Registers the view data and its editor under their own classes, before setupWidgets
        // attaches any agent.
        getCallManager().register(ViewData.class, viewDataEditor.getViewData());
        getCallManager().register(ViewData.ViewDataEditor.class, viewDataEditor);
    }

    private void addDebugAgents() {
        // The padding debug agent needs the SDK debug environment; the layer, locate-marker and
        // playback agents are attached on every call.
        if (MtNaviConst.isNaviSDKDebugEnv()) {
            attachAgent(new MapPaddingDebugAgent(getAgentManager(), this));
        }

        attachAgent(new DebugLayerAgent(getAgentManager(), this));
        attachAgent(new LocateDebugMarkerAgent(getAgentManager(), this));
        attachAgent(new PlaybackAgent(getAgentManager()));
        // The shape agent is attached when logging is on and any of debugger flags 23, 24 or 25
        // has been reached; only flag 23 also makes it show the layout views.
        if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_23)
                || NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_24)
                || NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_25)) {
            attachAgent(new DebugShapeAgent(getAgentManager(), this));
        }

        if (NaviLog.isLogEnabled() && Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_23)) {
            DebugShapeAgent.showLayoutViews();
        }
    }

    /**
     * Builds the state machine controller and registers both the controller and its adapter in the
     * call manager. It then attaches the engine type, day/night, map view and marker collision
     * agents ahead of the guide and map agents added later. Auto-recover follows the options'
     * auto-lock-car setting and defaults to true when there are no options.
     */
    private void initStateMachine() {

        boolean isAutoMoveBackEnabled;
        NaviViewOptions options = getViewOptions();

        if (options != null) {
            isAutoMoveBackEnabled = options.isAutoLockCar();
        } else {
            isAutoMoveBackEnabled = true;
        }

        stateMachineController = new StateMachineAdapter.StateMachineAdapterController(new StateMachineAdapter());
        stateMachineController.setAutoRecoverEnabled(isAutoMoveBackEnabled);
        stateMachineController.doNothing();
        getCallManager().register(StateMachineAdapter.StateMachineAdapterController.class, stateMachineController);
        getCallManager().register(StateMachineAdapter.class, stateMachineController.getAdapter());

        attachAgent(new EngineTypeAgent(getAgentManager()));

        attachAgent(new DayAndNightDispatchAgent(getAgentManager()));

        MapViewAgent mapViewAgent = new MapViewAgent(getAgentManager(), this);
        // The map view agent is also kept in a field so getMapView can reach it.
        attachAgent(this.mapViewAgent = mapViewAgent);

        MarkerCollisionAgent markerCollisionAgent = new MarkerCollisionAgent(getAgentManager());
        attachAgent(markerCollisionAgent);

        // The collision agent is registered under the IMarkerCollision interface so it can be
        // fetched from the call manager.
        getCallManager().register(IMarkerCollision.class, markerCollisionAgent);
    }

    public MapView getMapView() {
        // Returns the map view held by the map view agent attached in initStateMachine.
        return mapViewAgent.getMapView2();
    }

    /**
     * Attaches the default guide UI: the guide view and its agent, the customizable widgets by id,
     * the fixed guide agents, and delegates taken from views in the inflated layout. It then
     * registers whiteboard handlers that translate agent messages into INaviViewListener
     * callbacks. Each handler checks the listener and the payload type, and returns null.
     */
    private void addGuideWidgets() {
        MTNaviGuideView naviGuideView = new MTNaviGuideView(getContext());
        BaseNaviAgent naviGuideTopAgent = naviGuideView.createAgent(getAgentManager(), this);
        attachAgent(naviGuideTopAgent);
        // The guide view is added after the inflated layout, so as a later child it draws above
        // that layout.
        addView(naviGuideView);

        loadWidget(7);

        attachAgent(new NaviTopExtraGuideAgent(getAgentManager(), this));
        attachAgent(new NaviTopGuideAgent(getAgentManager(), this));
        attachAgent(new NaviTopETAGuideAgent(getAgentManager(), this));
        attachAgent(new NaviSpeedViewAgent(getAgentManager(), this));

        // The traffic bar here and the cross image below come from the inflated layout. Their
        // proxies are cast to the delegates that create their agents, so the layout must supply
        // those view types.
        NaviTrafficBarView trafficBarView = (NaviTrafficBarView) findViewById(ResourceProxy.ViewId.mtnv_fl_traffic_progress_bar);
        NaviTrafficBarViewDelegate barViewProxy = (NaviTrafficBarViewDelegate) trafficBarView.getProxy();
        attachAgent(barViewProxy.createAgent(getAgentManager(), this));

        loadWidget(4);

        loadWidget(5);

        loadWidget(6);

        loadWidget(11);
        loadWidget(3);
        loadWidget(8);

        attachAgent(new NaviLaneAgent(getAgentManager(), this));
        attachAgent(new NaviCurrentRoadNameAgent(getAgentManager(), this));

        loadWidget(10);
        // 平行路线
        loadWidget(9);

        NaviCrossImageView crossImageView = (NaviCrossImageView) findViewById(ResourceProxy.ViewId.mtnv_cl_cross);
        NaviCrossImageViewDelegate crossProxy = (NaviCrossImageViewDelegate) crossImageView.getProxy();
        attachAgent(crossProxy.createAgent(getAgentManager(), this));

        attachAgent(new IssueReportAgent(getAgentManager(), this));

        // The notice bar agent, and the location prompt agent below, are bound to the guide view
        // rather than to this view.
        attachAgent(new NaviNoticeBarAgent(getAgentManager(), naviGuideView));

        attachAgent(new NaviStrategyAgent(getAgentManager()));

        attachAgent(new NaviRouteRecommendAgent(getAgentManager(), this));

        attachAgent(new NaviMultiRouteChangeNoticeAgent(getAgentManager()));

        attachAgent(new NaviDrLocPromptBarAgent(getAgentManager(), naviGuideView));

        attachAgent(new MTNaviDestGuidanceAgent(getAgentManager(), this));

        getWhiteboard().register("navi_close", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object timestamp) {
                if (listener != null) {
                    listener.onNaviCloseClicked();
                }
                return null;
            }
        });

        // The countdown start message is reported as onRouteRecalculate, and the countdown finish
        // below as onBackPressed.
        getWhiteboard().register("navi_dest_guidance_countdown_start", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object timestamp) {
                if (listener != null) {
                    listener.onRouteRecalculate();
                }
                return null;
            }
        });

        getWhiteboard().register("navi_dest_guidance_countdown_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object timestamp) {
                if (listener != null) {
                    listener.onBackPressed();
                }
                return null;
            }
        });

        getWhiteboard().register("click_way_point", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object objPair) {
                // Expects a Pair of the clicked Marker and its Integer index. A missing marker
                // drops the event, and a missing index is reported as -1.
                Pair pair = TypeUtil.castOrNull(objPair, Pair.class);
                if (null == pair) {
                    return null;
                }

                Marker marker = TypeUtil.castOrNull(pair.first, Marker.class);
                Integer idx = TypeUtil.castOrNull(pair.second, Integer.class);

                if (null == marker) {
                    return null;
                }

                if (listener != null) {
                    listener.onMarkerClicked(marker, idx == null ? -1 : idx);
                }

                return null;
            }
        });

        getWhiteboard().register("report_error", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object ignore) {
                if (listener != null) {
                    listener.onFeedbackClicked();
                }
                return null;
            }
        });

        getWhiteboard().register("navi_auto_zoom", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object timestamp) {
                // Only Boolean payloads are forwarded, and the orientation handler below accepts
                // only Integer payloads; anything else, including null, is ignored.
                if (listener != null && timestamp instanceof Boolean) {
                    boolean isAutoZoom = (boolean) timestamp;
                    listener.onAutoZoomChanged(isAutoZoom);
                }
                return null;
            }
        });

        getWhiteboard().register("navi_orientation", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                if (listener != null && obj instanceof Integer) {
                    int orientation = (int) obj;
                    listener.onGuideTypeChanged(orientation);
                }
                return null;
            }
        });

        getWhiteboard().register("navi_path_planning_strategy", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                Integer strategy = TypeUtil.castOrNull(obj, Integer.class);

                if (strategy == null) return null;
                if (listener == null) return null;

                // The integer carried by this message is passed on through onScaleLevelChanged.
                listener.onScaleLevelChanged(strategy);
                return null;
            }
        });

        getWhiteboard().register("day_night_selected", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                MapStyle style = TypeUtil.castOrNull(obj, MapStyle.class);

                if (style == null) return null;
                // The chosen style is written back into the options only when they already hold a
                // map style, and setViewOptions then stores them again. Listeners are told about
                // the style either way, as long as one is set.
                NaviViewOptions options = getViewOptions();
                if (options != null) {
                    if (options.getMapStyle() != null) {
                        options.setMapStyle(style);
                        setViewOptions(options);
                    }
                }

                if (listener != null) {
                    listener.onMapStyleChanged(style);
                }

                return null;
            }
        });

        getWhiteboard().register("day_night_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                Boolean isNight = TypeUtil.castOrNull(obj, Boolean.class);

                if (isNight == null) return null;
                if (listener == null) return null;

                // The Boolean payload becomes the ordinal of MapStyle.NIGHT or MapStyle.DAY.
                listener.onSkinChanged((isNight ? MapStyle.NIGHT : MapStyle.DAY).ordinal());
                return null;
            }
        });

        getWhiteboard().register("broad_cast_mode_selected", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object val) {

                Integer mode = TypeUtil.castOrNull(val, Integer.class);
                if (mode == null) return null;
                if (listener == null) return null;

                listener.onBroadcastModeChanged(mode);
                return null;
            }
        });

        getWhiteboard().register("msg_key_navi_refresh_route", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object val) {

                Boolean show = TypeUtil.castOrNull(val, Boolean.class);
                if (show == null) return null;
                if (listener == null) return null;

                // A Boolean on the refresh route key is reported as a traffic visibility change.
                listener.onTrafficVisibilityChanged(show);
                return null;
            }
        });
    }

    /**
     * Attaches the route-finish, auto rotate, level and tilt, loading and padding agents;
     * setupWidgets calls this after addMapAgents, so these come later in attach order.
     */
    private void addAutoAgents() {
        attachAgent(new CalculateRouteFinishAgent(getAgentManager(), this));
        attachAgent(new NaviAutoRotateAgent(getAgentManager()));
        attachAgent(new NaviAutoLevelAgent(getAgentManager(), this));
        attachAgent(new NaviAutoTiltAgent(getAgentManager()));

        attachAgent(new MTNaviLoadingDispatchAgent(getAgentManager(), this));
        attachAgent(new PaddingAgent(getAgentManager(), this));
    }

    /**
     * Attaches the map layer agents in a fixed order and loads the custom marker widget (id 12),
     * which attaches only if one was configured. It then registers handlers that relay vector
     * cross callbacks to the listeners.
     */
    private void addMapAgents() {

        attachAgent(new AnimateAgent(getAgentManager()));
        attachAgent(new NaviCameraAgent(getAgentManager()));
        attachAgent(new NaviRouteAgent(getAgentManager()));
        attachAgent(new NaviTurnArrowAgent(getAgentManager()));
        attachAgent(new NaviElectronicEyeAgent(getAgentManager(), this));
        attachAgent(new NaviTrafficLightsAgent(getAgentManager()));

        attachAgent(new LockCarAgent(getAgentManager()));
        attachAgent(new NaviCompassAgent(getAgentManager()));
        attachAgent(new NaviLocationMarkerAgent(getAgentManager()));
        attachAgent(new NaviGpsStatusUIDriverAgent(getAgentManager()));

        attachAgent(new NaviLocationRouteLeaderLineAgent(getAgentManager()));
        attachAgent(new NaviLocationRotateArcAgent(getAgentManager()));
        attachAgent(new NaviVectorCrossImageAgent(getAgentManager(), this));
        attachAgent(new LocationReduceAgent(getAgentManager()));
        attachAgent(new NaviRouteLineMarkerAgent(getAgentManager()));
        attachAgent(new NaviLeaderLineAgent(getAgentManager()));
        attachAgent(new NaviIconMarkerAgent(getAgentManager(), this));
        loadWidget(12);

        attachAgent(new NaviTrafficLightsBubbleAgent(getAgentManager(), this));
        attachAgent(new NaviJamBubbleAgent(getAgentManager(), this));
        attachAgent(new RouteNameBubbleAgent(getAgentManager(), this));
        attachAgent(new NaviSuggestBubbleAgent(getAgentManager(), this));
        attachAgent(new NaviDestAoiAgent(getAgentManager()));

        attachAgent(new BuildingHighlightAgent(getAgentManager()));

        getWhiteboard().register("show_vector_cross_callback", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                // A CrossShowMessage yields onCrossViewShown with its view and guide info; any
                // other payload is ignored.
                CrossShowMessage msg = TypeUtil.castOrNull(obj, CrossShowMessage.class);

                if (null == msg) {
                    return null;
                }

                if (listener != null) {
                    listener.onCrossViewShown(msg.view, msg.guideInfo);
                }

                return null;
            }
        });

        getWhiteboard().register("hide_vector_cross_callback", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                if (listener != null) {
                    // The payload is passed on as a View, or as null when it is not one.
                    listener.onCustomViewAttached(TypeUtil.castOrNull(obj, View.class));
                }

                return null;
            }
        });

        getWhiteboard().register("vector_cross_click", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object ignore) {
                if (listener != null) {
                    // Taps on the vector cross are reported to listeners as a map touch.
                    listener.onMapTouched();
                }

                return null;
            }
        });
    }

    @Override
    public void setViewVisible(boolean isVisible) {
        getWhiteboard().dispatch("stop_navi", isVisible);
    }

    public void setViewOptions(NaviViewOptions viewOptions) {
        // Stores the options in the manager registered by applyOptions, which getViewOptions, the
        // day/night handler and onDestroy read back.
        getCallManager().get(NaviOptionManager.class).setOptions(viewOptions);
    }

    @Nullable
    public NaviViewOptions getViewOptions() {
        return getCallManager().get(NaviOptionManager.class).getOptions();
    }

    @NonNull
    public StateMachineAdapter.StateMachineAdapterController getStateMachineAdapterController() {
        // Marked NonNull; the field is set in initStateMachine, so it holds a value once
        // construction has finished.
        return stateMachineController;
    }

    public void setNaviMode(int orientationMode) {
        // Only modes 0, 1 and 2 are forwarded, each unchanged; any other value is ignored.
        if (0 == orientationMode) {
            getStateMachineAdapterController().setOrientationMode(0);
        } else if (1 == orientationMode) {
            getStateMachineAdapterController().setOrientationMode(1);
        } else if (2 == orientationMode) {
            getStateMachineAdapterController().setOrientationMode(2);
        }
    }

    public void setOnStatusDelayFinishListener(StateMachineAdapter.OnStatusDelayFinishListener listener) {
        // Sets the adapter's delay finish listener; onDestroy calls resetDelays on the same
        // adapter.
        stateMachineController.getAdapter().setDelayFinishListener(listener);
    }


}
