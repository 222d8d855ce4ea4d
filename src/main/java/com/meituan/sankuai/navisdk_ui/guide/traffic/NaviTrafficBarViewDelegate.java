/*
 * Drives the navigation traffic bar. bindView inflates the bar layout into the given
 * NaviTrafficBarView and takes the inner bar's delegate and car icon. createAgent then builds an
 * agent whose lifecycle callbacks and whiteboard handlers push route traffic, progress and
 * visibility into that view. Traffic flows from the navigator's current path through
 * updateTrafficForPath into TrafficItems, and distance-to-end updates move the indicator.
 * Visibility and the top margin are recomputed from view options, navigation state and the voice
 * and traffic button flags. bindView must run before createAgent, because createAgent sets margins
 * and visibility on trafficBarView and the callbacks use the navigator field that bindView
 * assigns.
 */
package com.meituan.sankuai.navisdk_ui.guide.traffic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviTrafficBarProxy;
import com.meituan.sankuai.navisdk.place.ui.NaviTrafficBarView;
import com.meituan.sankuai.navisdk.place.ui.TrafficBarView;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.BaseAgent;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.NaviRoadConditionType;
import com.meituan.sankuai.navisdk.tbt.model.TrafficInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeListener;
import com.meituan.sankuai.navisdk_ui.map.route.CalculateRouteSuccessBean;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class NaviTrafficBarViewDelegate implements INaviTrafficBarProxy {

    /**
     * Passed to the agent as its tag.
     */
    private static final String logTag = NaviTrafficBarViewDelegate.class.getSimpleName();
    private ImageView trafficIcon;
    private BaseNaviAgent agent;
    private INavigator navigator;
    /**
     * Id of the route whose items were last handed over with setRouteTraffic; updateTrafficForPath
     * compares against it to choose between replacing and updating the bar data.
     */
    private String routeId;
    private TrafficBarView trafficBar;
    private TrafficBarViewDelegate trafficBarDelegate;
    private NaviTrafficBarView trafficBarView;
    /**
     * Last visibility reported for the voice button (whiteboard key 0) and for the traffic button;
     * each visible one adds its height to the bar's top margin.
     */
    private boolean voiceButtonVisible;
    private boolean trafficButtonVisible;

    /**
     * Clears only the stored route id and button flags; the view, its current margin and the
     * registered listeners are left as they are.
     */
    public void reset() {
        routeId = "";
        voiceButtonVisible = false;
        trafficButtonVisible = false;
    }

    /**
     * Registered on view bind (onNaviStop) and removed on view unbind (onReroute) and destroy. It
     * rebuilds the bar from the current path whenever road conditions refresh.
     */
    private final DefaultNavigationListener navigationListener = new DefaultNavigationListener() {
        @Override
        public void refreshRouteForRoadConditionUpdate() {
            // Uses the navigator field assigned in bindView.
            updateTrafficForPath(navigator.getCurrentPath(), navigator.getRouteMode());
        }
    };

    public BaseAgent createAgent(AgentManager manager, ViewGroup agentRootView) {
        // The agent's callbacks feed the bar: arrival, resume and route changes rebuild the items,
        // progress updates move the indicator, and state or option changes re-run
        // updateVisibility.
        this.agent = new BaseNaviAgent(manager, agentRootView, logTag) {
            @Override
            public void onArrive() {
                super.onArrive();
                updateTrafficForPath(navigator.getCurrentPath(), navigator.getRouteMode());
                updateVisibility();
            }

            @Override
            public void onVisibilityChanged(boolean isDayStyle, boolean isLoadingStyle) {
                super.onVisibilityChanged(isDayStyle, isLoadingStyle);
                if (trafficBarDelegate != null) {
                    // Lets the bar delegate repaint its segment colors for the new style.
                    trafficBarDelegate.refreshColors();
                }

                if (trafficIcon != null){
                    // Re-fetches the car icon drawable by name through MNStyleManager after a
                    // style change.
                    trafficIcon.setImageDrawable(MNStyleManager.getDrawableByName("mtnv_icon_carmark_small"));
                }
            }

            @Override
            public void onNaviInfoUpdate(NaviInfo naviInfo) {
                super.onNaviInfoUpdate(naviInfo);

                if (naviInfo == null){
                    return;
                }

                NaviPath currentPath = navigator.getCurrentPath();
                // Progress is forwarded only while a current path exists; distance2End drives the
                // indicator through updatePosition.
                if (currentPath != null) {
                    updateDistanceToEnd(naviInfo.distance2End);
                }
            }

            @Override
            public void onDestroy() {
                // Detaches both listeners registered by this delegate and forces the bar to GONE.
                navigator.removeNavigationListener(navigationListener);
                agent.getStateMachineAdapterController().getAdapter().removeOpAndOvListener(stateChangeListener);
                hide();
            }

            @Override
            public void onResume() {
                super.onResume();
                // Outside navigation there is no path to draw, so resume does nothing.
                if (navigator.getCommonData().isNavigating()) {
                    updateTrafficForPath(navigator.getCurrentPath(), navigator.getRouteMode());
                    updateVisibility();
                }
            }

            @Override
            public void onLoadingMessageChanged(String message, int state) {
                if (Navigator.getInstance().getCommonData().isNavigating()) {
                    updateVisibility();
                }
            }

            @Override
            public void onNaviStart() {
                updateVisibility();
            }

            @Override
            public void onNaviStop() {
                navigator.addNavigationListener(navigationListener);
            }

            @Override
            public void onReroute() {
                navigator.removeNavigationListener(navigationListener);
            }

            @Override
            public void onLoadingTypeChanged(int loadingType) {
                updateVisibility();
            }

            @Override
            protected void onViewOptionsChanged(NaviViewOptions oldViewOptions, NaviViewOptions newViewOptions) {
                updateVisibility();
            }

            @Override
            public void onLoadingStateChanged(int loadingState) {
                updateVisibility();
            }
        };

        agent.getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                // Messages of any other type are ignored.
                CalculateRouteSuccessBean msg = TypeUtil.castOrNull(message, CalculateRouteSuccessBean.class);
                if (msg == null) {
                    return null;
                }

                // Rebuilds only when the calculated route actually changed.
                if (msg.isChanged) {
                    updateTrafficForPath(navigator.getCurrentPath(), navigator.getRouteMode());
                }

                return null;
            }
        });

        agent.getWhiteboard().register("show_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                StateMachineAdapter adapter = agent.getStateMachineAdapter();
                // In operating or overview state the bar's visibility is left untouched.
                if (adapter.isOperating() || adapter.isOverview()) return null;
                updateVisibility();
                return null;
            }
        });

        // Engine type changes matter because riding and walking modes always hide the bar.
        EngineTypeHelper.addListener(agent, new EngineTypeListener() {
            @Override
            public void onEngineTypeChanged(boolean isReRoute, NaviRouteMode oldType, NaviRouteMode newType) {
                updateVisibility();
            }
        });

        agent.getWhiteboard().register("traffic_visibility_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                Boolean visible = TypeUtil.castOrNull(msg, Boolean.class);
                if (visible == null) {
                    return null;
                }

                // The traffic button's height stacks above the bar, so the margin is recomputed
                // with the current voice flag.
                trafficButtonVisible = visible;
                updateMargins(voiceButtonVisible, trafficButtonVisible);
                return null;
            }
        });

        agent.getWhiteboard().register("broad_cast_visibility_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // Expected payload is a Pair of a button key (Integer) and its visibility
                // (Boolean); anything else is dropped.
                Pair<Integer, Boolean> pair = TypeUtil.castOrNull(msg, Pair.class);
                if (pair == null) {
                    return null;
                }

                Integer key = TypeUtil.castOrNull(pair.first, Integer.class);
                Boolean visible = TypeUtil.castOrNull(pair.second, Boolean.class);
                if (visible == null) {
                    return null;
                }

                // key 0 is the voice button
                if (key == 0) {
                    voiceButtonVisible = visible;
                    updateMargins(voiceButtonVisible, trafficButtonVisible);
                }
                return null;
            }
        });

        // Order matters: the state listener is attached first, then the base margin is set with
        // both buttons assumed hidden, then the initial visibility is applied.
        registerStateListener();
        applyDefaultMargins();
        updateVisibility();
        return agent;
    }

    /**
     * Shows the bar only during navigation, when view options allow it, and when none of
     * operating, overview, cross display, loading or navigating2 holds and the engine is not
     * riding or walking; otherwise sets GONE.
     */
    private void updateVisibility() {
        INavigator navigator = Navigator.getInstance();
        // Not navigating leaves the current visibility unchanged rather than hiding.
        if (!navigator.getCommonData().isNavigating()) {
            return;
        }

        if (agent == null || agent.getViewOptions() == null) {
            return;
        }

        boolean isTrafficVisible = agent.getViewOptions().isTrafficBarVisible();
        // Asks other agents over the whiteboard whether a cross view is showing, and reads the
        // single reply as a boolean.
        List<Object> msg = agent.getWhiteboard().dispatch("get_showing_cross", null);
        boolean isCrossShow = TypeUtil.toBoolean(ListUtils.getSingleElement(msg));
        boolean shouldShow = !agent.getStateMachineAdapterController().getAdapter().isOperating() &&
                !agent.getStateMachineAdapterController().getAdapter().isOverview() &&
                !isCrossShow &&
                !agent.isLoading() &&
                !agent.isNavigating2();

        boolean isWalkingOrRiding = EngineTypeHelper.isRidingWalkingMode(agent);
        // For example, traffic bar enabled in options but a cross showing gives shouldShow false,
        // so the bar becomes GONE.
        trafficBarView.setVisibility(isTrafficVisible && shouldShow && !isWalkingOrRiding
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Top margin = high bar dimension + voice button height (if visible) + traffic button height
     * (if visible) + status bar height (unless map unity). With both buttons visible and map unity
     * off, all four parts add up; with both hidden and map unity on, only the bar dimension
     * remains.
     */
    private void updateMargins(boolean voiceButtonVisible, boolean trafficButtonVisible) {
        // The cast requires the parent to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) trafficBarView.getLayoutParams();
        int voiceBtnHeight = voiceButtonVisible ? (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_voice_button_height) : 0;
        int trafficBtnHeight = trafficButtonVisible ? (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_traffic_button_height) : 0;

        int topActionBarHeight = agent.getViewOptions().isMapUnity() ? 0 : PhoneUtils.getStatusBarHeight(trafficBarView.getContext());
        int margin = (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_traffic_bar_view_height_high) + voiceBtnHeight + trafficBtnHeight + topActionBarHeight;

        // Only the top margin is set; left, right and bottom are reset to 0.
        marginLayoutParams.setMargins(0, margin, 0, 0);
        trafficBarView.setLayoutParams(marginLayoutParams);
    }

    /**
     * Attached in createAgent and removed in onDestroy; re-evaluates visibility when operating or
     * overview state flips.
     */
    private final StateMachineAdapter.OnOpAndOvChangeListener stateChangeListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
        @Override
        public void onOpAndOvChanged(NaviStatusSnapshot data) {
            updateVisibility();
        }
    };

    private void hide() {
        trafficBarView.setVisibility(View.GONE);
    }

    private void registerStateListener() {
        agent.getStateMachineAdapterController().getAdapter().addOpAndOvListener(stateChangeListener);
    }

    /**
     * No-op until bindView has supplied the bar delegate.
     */
    private void updateDistanceToEnd(int distance) {
        if (trafficBarDelegate != null) {
            trafficBarDelegate.updatePosition(distance);
        }
    }

    private void updateTrafficItems(List<TrafficItem> trafficBarItems) {
        if (trafficBarDelegate != null) {
            trafficBarDelegate.updateItems(trafficBarItems);
        }
    }

    /**
     * The route id is stored so the next call for the same route updates items instead of
     * resetting the data.
     */
    private void setRouteTraffic(String routeId, List<TrafficItem> trafficItems) {
        this.routeId = routeId;
        if (trafficBarDelegate != null) {
            trafficBarDelegate.setData(trafficItems);
        }
    }

    private String getRouteId() {
        return routeId;
    }

    private void applyDefaultMargins() {
        updateMargins(false, false);
    }

    /**
     * Needs a path with non-null links and runs only in Driving mode; other modes leave the bar's
     * data as it was.
     */
    private void updateTrafficForPath(NaviPath path, NaviRouteMode mode) {
        if (path == null || path.links == null) {
            return;
        }

        if (mode != NaviRouteMode.Driving) {
            return;
        }

        TrafficInfo[] trafficInfos = path.trafficInfos;
        List<TrafficItem> trafficBarItems = new ArrayList<>();
        if (trafficInfos != null) {
            for (TrafficInfo trafficInfo : trafficInfos) {
                if (trafficInfo != null) {
                    // Each non-null TrafficInfo becomes one item of status, segment length and
                    // distance to end; null entries are skipped.
                    trafficBarItems.add(new TrafficItem(trafficInfo.status, trafficInfo.distance, trafficInfo.getDistanceToEnd()));
                }
            }
        } else {
            // Without traffic info the whole path becomes one BLUE item, e.g. pathDistance 12000
            // gives (BLUE, 12000, 12000).
            trafficBarItems.add(new TrafficItem(NaviRoadConditionType.BLUE, path.pathDistance, path.pathDistance));
        }
        // Same route id means an update of existing data; a new id replaces the data and records
        // the id.
        if (TextUtils.equals(getRouteId(), path.routeId)) {
            updateTrafficItems(trafficBarItems);
        } else {
            setRouteTraffic(path.routeId, trafficBarItems);
        }
    }

    @Override
    public void initNaviTrafficBarView(NaviTrafficBarView trafficBarView, Context context) {
        // The proxy entry point simply binds the view.
        this.bindView(trafficBarView, context);
    }

    /**
     * 绑定View
     */
    public void bindView(NaviTrafficBarView trafficBarView, Context context) {
        this.trafficBarView = trafficBarView;
        // The layout is inflated with trafficBarView as its parent, so the inner views are
        // attached to it directly.
        LayoutInflater.from(this.trafficBarView.getContext()).inflate(ResourceProxy.LayoutId.mtnv_traffic_progress_bar, this.trafficBarView);
        navigator = Navigator.getInstance();
        trafficBar = this.trafficBarView.findViewById(ResourceProxy.ViewId.mtnv_v_traffic_bar);
        // The cast requires the inner bar's proxy to be a TrafficBarViewDelegate.
        trafficBarDelegate = (TrafficBarViewDelegate) trafficBar.getProxy();
        trafficIcon = this.trafficBarView.findViewById(ResourceProxy.ViewId.mtnv_img_traffic_bar_icon);
        // Initial icon comes from NaviImageLoader; style changes later replace it through
        // MNStyleManager.
        trafficIcon.setImageBitmap(NaviImageLoader.getBitmap("mtnv_icon_carmark_small"));
        // Hands the icon to the bar delegate as its progress indicator.
        trafficBarDelegate.setIndicatorView(trafficIcon);
    }

    private void setIconResource(int resId) {
        trafficIcon.setImageResource(resId);
    }
}
