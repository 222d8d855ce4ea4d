/*
 * Base class for navigation UI agents: it turns whiteboard messages into overridable callbacks and
 * gives access to shared services. onCreate registers each message handler on its key and
 * onDestroy removes it, except the view-options listener, which the constructor registers.
 * Services such as the map view, the map, the options manager and the state machine adapter are
 * stored in and read from the call manager by class key. Volatile flags track view binding,
 * activity, whether the session has ended, and destination-guidance mode. Subclasses must
 * implement onNaviStart.
 */
package com.meituan.sankuai.navisdk_ui.shield;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.BaseAgent;
import com.meituan.sankuai.navisdk.shild.INaviData;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.OceanUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.ViewData;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.guide.loading.ILoadingChangeListener;
import com.meituan.sankuai.navisdk_ui.guide.loading.MTNaviLoadingDispatchAgent;
import com.meituan.sankuai.navisdk_ui.map.collision.IMarkerCollision;
import com.meituan.sankuai.navisdk_ui.option.NaviOptionManager;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;

public abstract class BaseNaviAgent extends BaseAgent implements INaviData, ILoadingChangeListener {
    /**
     * Log tag of the agent: its class name.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * The handlers are kept as fields so onDestroy can unregister the very same instances that
     * onCreate registered.
     */
    private final Whiteboard.MessageHandler mapLoadedHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object msg) {
            onMapLoaded();
            return null;
        }
    };

    /**
     * A "map_clear" message is delivered as onNaviEnd; its payload is ignored.
     */
    private final Whiteboard.MessageHandler mapClearHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            onNaviEnd();
            return null;
        }
    };
    /**
     * A "start_navi" message calls onArrive; its payload is ignored.
     */
    private final Whiteboard.MessageHandler startNaviHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            onArrive();
            return null;
        }
    };

    private final Whiteboard.MessageHandler stopNaviHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            // The "stop_navi" payload is unboxed as a Boolean and handed to setMuted. A null or
            // non-Boolean payload throws here.
            setMuted(((Boolean) object));
            return null;
        }
    };

    private final Whiteboard.MessageHandler naviInfoHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            // The payload is cast to NaviInfo; a payload of any other type throws
            // ClassCastException.
            onNaviInfoUpdate((NaviInfo) object);
            return null;
        }
    };

    private final Whiteboard.MessageHandler naviLocationHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            onLocationUpdate(((NaviLocation) object));
            return null;
        }
    };

    private final Whiteboard.MessageHandler dayNightChangeHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            // Day/night switches arrive with isForce false. Within this class, only the call in
            // onCreate passes true.
            onVisibilityChanged(false, ((Boolean) object));
            return null;
        }
    };

    private final Whiteboard.MessageHandler destGuidanceModeHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            // The flag is set before onNaviStart, so an override already sees isInDestGuidance()
            // return true.
            destGuidanceMode = true;
            onNaviStart();
            return null;
        }
    };

    private final Whiteboard.MessageHandler loadingHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            MTNaviLoadingDispatchAgent.LoadingMsg msg = TypeUtil.castOrNull(object, MTNaviLoadingDispatchAgent.LoadingMsg.class);

            // Loading types other than 2, 3 and 4 are ignored. Each handled case passes
            // msg.routeCalcType as the int argument of its callback.
            switch (msg.loadingType) {
                case 2: {
                    onLoadingStateChanged(msg.routeCalcType);
                    break;
                }
                case 3: {
                    onLoadingTypeChanged(msg.routeCalcType);
                    break;
                }
                case 4: {
                    //loading内容变化消息
                    onLoadingMessageChanged(msg.message, msg.routeCalcType);
                    break;
                }
            }
            return null;
        }
    };


    public BaseNaviAgent(@NonNull AgentManager agentManager) {
        this(agentManager, null, null);
    }

    public BaseNaviAgent(@NonNull AgentManager agentManager, String label) {
        this(agentManager, null, label);
    }

    public BaseNaviAgent(@NonNull AgentManager agentManager, View view) {
        this(agentManager, view, null);
    }

    public BaseNaviAgent(@NonNull AgentManager agentManager, View view, String label) {
        // The view-options listener is registered here, before onCreate, so option changes reach
        // the agent from construction on.
        super(agentManager, view, label);
        initViewOptionsListener();
    }

    private void initViewOptionsListener() {
        getWhiteboard().register("navi_view_options_current", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object object) {
                NaviViewOptions newViewOptions = TypeUtil.castOrNull(object, NaviViewOptions.class);
                // The old value is taken from the option manager's snapshot at the time the
                // message is handled, not from the message itself.
                NaviViewOptions oldViewOptions = getCallManager().get(NaviOptionManager.class).getOptionsSnapshot();
                applyViewOptions(newViewOptions, oldViewOptions);
                return null;
            }
        });
    }

    private void applyViewOptions(NaviViewOptions newViewOptions, NaviViewOptions oldViewOptions) {
        // If either options object is missing, for example because the payload was not a
        // NaviViewOptions, onViewOptionsChanged is skipped.
        if (newViewOptions != null && oldViewOptions != null) {
            onViewOptionsChanged(newViewOptions, oldViewOptions);
        }
    }

    public void onMapLoaded() {

    }

    /**
     * 收到 NavigationViewOptions 变化的回调，默认什么也不做
     *
     * @param newViewOptions 新值
     * @param oldViewOptions 旧值
     */
    protected void onViewOptionsChanged(NaviViewOptions newViewOptions, NaviViewOptions oldViewOptions) {

    }

    /**
     * Each of these setters stores its object in the call manager under its class key, which is
     * where the matching getter below reads it back.
     */
    public void setContext(Context context) {
        getCallManager().register(Context.class, context);
    }


    public void setMapView(MapView mapView) {
        getCallManager().register(MapView.class, mapView);
    }


    public void setMtMap(MTMap mtMap) {
        getCallManager().register(MTMap.class, mtMap);
    }

    /**
     * The options are handed to the NaviOptionManager found in the call manager rather than
     * registered directly; getViewOptions reads them back from the same manager.
     */
    public void setViewOptions(@NonNull NaviViewOptions options) {
        getCallManager().get(NaviOptionManager.class).setOptions(options);
    }

    public void setStateMachineAdapter(StateMachineAdapter adapter) {
        getCallManager().register(StateMachineAdapter.class, adapter);
    }

    public void setStateMachineAdapterController(StateMachineAdapter.StateMachineAdapterController adapterController) {
        getCallManager().register(StateMachineAdapter.StateMachineAdapterController.class, adapterController);
    }


    protected boolean isViewBound() {
        return viewBound;
    }

    public boolean isActive() {
        return active;
    }

    public Context getContext3() {
        return getCallManager().get(Context.class);
    }

    public MapView getMapView2() {
        MapView mapView = getCallManager().get(MapView.class);
        if (mapView == null) {
            // A missing map view is reported to monitoring and logged, but null is still returned,
            // so callers must check the result.
            Statistic.newEntity().monitor(BaseNaviAgent.class, "getMapView", "mapView is null");
            LogUtils.logInfoAt(tag, "\u26a0\ufe0fgetMapView() == null", 2);
        }
        return mapView;
    }

    @Nullable
    public MTMap getMtMap2() {
        MTMap mtMap = getCallManager().get(MTMap.class);
        if (mtMap == null) {
            // A missing map is only logged at verbose level, without the monitoring report that
            // getMapView2 sends.
            LogUtils.logVerboseAt(tag, "\u26a0\ufe0fgetMtMap() == null", 2);
        }
        return mtMap;
    }

    @NonNull
    public ViewData getViewData() {
        return getCallManager().get(ViewData.class);
    }

    @NonNull
    public ViewData.ViewDataEditor getViewDataEditor() {
        return getCallManager().get(ViewData.ViewDataEditor.class);
    }

    protected int getEngineType() {
        // createStatistic sends this same route-mode index as "navigation_mode".
        return EngineTypeHelper.getRouteModeIndex(this);
    }


    public IMarkerCollision getMarkerCollision() {
        return getCallManager().get(IMarkerCollision.class);
    }

    @NonNull
    public NaviViewOptions getViewOptions() {
        return getCallManager().get(NaviOptionManager.class).getOptions();
    }

    public StateMachineAdapter getStateMachineAdapter() {
        return getCallManager().get(StateMachineAdapter.class);
    }

    public StateMachineAdapter.StateMachineAdapterController getStateMachineAdapterController() {
        return getCallManager().get(StateMachineAdapter.StateMachineAdapterController.class);
    }

    /**
     * Whether the page has no navigation running (not yet started, or ended): the overview and
     * refresh buttons, auto zoom, tilt and rotation and the car lock are for a running navigation.
     */
    public boolean isNavigating2() {
        return !Navigator.getInstance().getCommonData().isNavigating();
    }

    public boolean isLoading() {
        // Asks the handlers of "get_is_loading" on the whiteboard and converts the single element
        // of their replies to a boolean.
        return TypeUtil.toBoolean(ListUtils.getSingleElement(getWhiteboard().dispatch("get_is_loading", null)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy unregisters the same keys; any key added here needs a matching unregister
        // there.
        getWhiteboard().register("map_loaded", mapLoadedHandler);

        getWhiteboard().register("view_bind", viewBindHandler);
        getWhiteboard().register("view_unbind", viewUnbindHandler);

        getWhiteboard().register("map_clear", mapClearHandler);

        getWhiteboard().register("start_navi",startNaviHandler);
        getWhiteboard().register("stop_navi",stopNaviHandler);
        getWhiteboard().register("navi_info",naviInfoHandler);
        getWhiteboard().register("navi_location",naviLocationHandler);
        getWhiteboard().register("msg_key_loading", loadingHandler);
        getWhiteboard().register("day_night_change", dayNightChangeHandler);
        // After the last registration, onCreate calls onVisibilityChanged once with isForce true
        // and the current night mode. This styles the agent before any "day_night_change" message
        // arrives.
        getWhiteboard().register("enter_dest_guidance_mode", destGuidanceModeHandler);

        //sendMsg初始值
       onVisibilityChanged(true, MNStyleManager.isNightMode());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes sure onNaviEnd runs at teardown unless onReroute already ran, for example after a
        // view unbind. stopped is cleared again on view bind, so each session ends exactly once.
        if(!stopped) onReroute();
        getWhiteboard().unregister("map_loaded", mapLoadedHandler);

        getWhiteboard().unregister("view_bind", viewBindHandler);
        getWhiteboard().unregister("view_unbind", viewUnbindHandler);
        getWhiteboard().unregister("map_clear", mapClearHandler);

        getWhiteboard().unregister("start_navi", startNaviHandler);
        getWhiteboard().unregister("stop_navi",stopNaviHandler);
        getWhiteboard().unregister("navi_info",naviInfoHandler);
        getWhiteboard().unregister("navi_location",naviLocationHandler);
        getWhiteboard().unregister("msg_key_loading", loadingHandler);

        getWhiteboard().unregister("day_night_change", dayNightChangeHandler);
        getWhiteboard().unregister("enter_dest_guidance_mode", destGuidanceModeHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // active is set on both start and resume and cleared only on stop; onPause leaves it true.
        active = true;
    }
    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }
    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onReroute() {
        // Ends the session through onNaviEnd and marks it stopped. The view unbind handler and
        // onDestroy both end the session through this method.
        onNaviEnd();
        stopped = true;
    }

    @Override
    public void onArrive() {

    }

    @Override
    public void onNaviEnd() {

    }

    /**
     * The one abstract callback, so every subclass must implement it. Within this class it is
     * reached from the "enter_dest_guidance_mode" message.
     */
    @Override
    public abstract void onNaviStart();

    @Override
    public void onNaviStop() {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onLoadingTypeChanged(int guidanceType) {

    }

    @Override
    public void onLoadingStateChanged(int loadingState) {

    }

    @Override
    public void onLoadingMessageChanged(String msg, int earlyWarning) {
        // loading内容
    }

    /**
     * 底图日夜样式变化时调用
     *
     * @param isNightStyle 是否夜间样式
     */
    @Override
    public void onVisibilityChanged(boolean isForce, boolean isNightStyle) {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void onLocationUpdate(@NonNull NaviLocation location) {

    }
    public void logStatistic(String label) {
        // Builds the entity with createStatistic and sends it with sendOcean under the given
        // label.
        createStatistic().sendOcean(label);
    }
    public StatisticEntity createStatistic() {
        // The entity carries the ocean cid from the current view options and the route mode.
        // restrictEnabled receives the negation of OceanUtils.isNaviTypeSupported().
        return Statistic
                .ofString("ocean_cid", getViewOptions().getOceanCid())
                .putInt("navigation_mode", EngineTypeHelper.getRouteModeIndex(this))
                .restrictEnabled(!OceanUtils.isNaviTypeSupported());
    }

    /**
     * Volatile makes a write to these flags by one thread visible to reads on another. viewBound
     * follows the view bind and unbind messages.
     */
    private volatile boolean viewBound = false;
    private volatile boolean active = false;
    /**
     * Set by onReroute and cleared on view bind; onDestroy reads it to decide whether onReroute
     * still has to run.
     */
    private volatile boolean stopped = false;
    /**
     * Set when "enter_dest_guidance_mode" arrives, before onNaviStart runs; cleared on view unbind.
     */
    private volatile boolean destGuidanceMode = false;

    public boolean isInDestGuidance() {
        return destGuidanceMode;
    }

    private final Whiteboard.MessageHandler viewBindHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            // Binding clears stopped, so the next unbind or onDestroy will end the session again.
            // It then notifies the agent through onNaviStop.
            viewBound = true;
            stopped = false;
            onNaviStop();

            return null;
        }
    };

    private final Whiteboard.MessageHandler viewUnbindHandler = new Whiteboard.MessageHandler() {
        @Override
        public Object handle(Object object) {
            viewBound = false;
            // Unbinding leaves destination-guidance mode and ends the session through onReroute,
            // which sets stopped so that onDestroy does not repeat it.
            destGuidanceMode = false;
            onReroute();

            return null;
        }
    };
}
