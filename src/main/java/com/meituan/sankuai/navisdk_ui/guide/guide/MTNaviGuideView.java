/*
 * Hosts the guide overlay of the navigation screen and creates the BaseNaviAgent that drives it.
 * Through that agent it keeps three things in step with navigation state: the report-error
 * button's visibility, the map's scroll-gesture setting and the scale-control margins. createAgent
 * must run before the refresh methods, because they dereference agent and getAgent(), which stay
 * null until then. Engine-type events, operate/overview and route-recommend changes, loading
 * callbacks and whiteboard messages all lead into refreshReportVisibility or updateScaleControls.
 * The report button is shown only when the UGC setting for the current mode allows it and the view
 * is neither recommending, loading nor in isNavigating2 state.
 */
package com.meituan.sankuai.navisdk_ui.guide.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MTNaviSettingView;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.BaseAgent;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeListener;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.ScaleUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.UiSettings;

public class MTNaviGuideView extends FrameLayout {
    private final String logTag = MTNaviGuideView.class.getSimpleName();
    private View obstructionsPanel;
    private MTNaviSettingView settingView;
    private MultifunctionLinearLayout reportErrorLayout;
    private ImageView reportButtonIcon;
    private ImageView overviewImage;
    private TextView reportButtonText;

    private BaseNaviAgent agent;

    private StateMachineAdapter.OnOpAndOvChangeListener opOvChangeListener;
    private RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendListener;

    /**
     * Last value received on "show_parallel". Together with showRideDirection it decides whether
     * scale margins are requested.
     */
    private boolean showParallel;

    /**
     * Set by the first non-null NaviInfo, so that update, and only that one, triggers
     * onGuideReset.
     */
    private boolean naviInfoReceived;

    private boolean showRideDirection;

    /**
     * Set by requestRefresh and cleared by onGuideReset.
     */
    private boolean needsRefresh;

    public MTNaviGuideView(Context context) {
        this(context, null);
    }

    public MTNaviGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent and then added, so its root's XML layout params
        // are not resolved against this FrameLayout.
        View rootView = LayoutInflater.from(getContext()).inflate(ResourceProxy.LayoutId.mtnv_instruction_widget_layout, null);
        addView(rootView);

        obstructionsPanel = findViewById(ResourceProxy.ViewId.mtnv_v_obstructions_panel);

        settingView = (MTNaviSettingView) findViewById(ResourceProxy.ViewId.mtnv_rl_panel_setting_controller);

        reportErrorLayout = (MultifunctionLinearLayout) findViewById(ResourceProxy.ViewId.mtnv_ll_report_error);
        reportButtonText = (TextView) findViewById(ResourceProxy.ViewId.mtnv_report_btn_text);
        reportButtonIcon = (ImageView) findViewById(ResourceProxy.ViewId.mtnv_report_btn_icon);

        overviewImage = (ImageView) findViewById(ResourceProxy.ViewId.mtnv_overview_img);
    }

    /**
     * While isNavigating2 is true the button is hidden whatever is requested. This needs agent to
     * be set.
     */
    private void setReportErrorVisible(boolean visible) {
        if (agent.isNavigating2()) {
            reportErrorLayout.setVisibility(GONE);
        } else {
            reportErrorLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Applies only in map-unity mode. It pads the root layout by the status bar height and turns
     * off fitsSystemWindows on the info panel.
     */
    private void updateMapUnityLayout() {
        boolean isMapUnity = getAgent().getViewOptions().isMapUnity();

        if (isMapUnity) {
            View rootLayout = findViewById(ResourceProxy.ViewId.mtnv_rl_root_layout);
            int paddingTop = isMapUnity ? PhoneUtils.getStatusBarHeight(getContext()) : 0;
            rootLayout.setPadding(0, paddingTop, 0, 0);

            findViewById(ResourceProxy.ViewId.mtnv_rl_info_panel).setFitsSystemWindows(false);
        }
    }

    /**
     * Returns early until the map and its UI settings exist. Otherwise scrolling is enabled only
     * while the state machine is operating and nothing is loading.
     */
    private void updateUiSettings() {
        if (agent == null || agent.getMtMap2() == null || agent.getMtMap2().getUiSettings() == null) {
            return;
        }

        boolean scrollGesturesEnabled = !getAgent().isLoading() && agent.getStateMachineAdapter().isOperating();
        agent.getMtMap2().getUiSettings().setScrollGesturesEnabled(scrollGesturesEnabled);
    }

    private void updateScaleControls() {
        if (agent == null) return;

        MTMap map = agent.getMtMap2();
        if (map == null) return;

        UiSettings uiSettings = map.getUiSettings();
        if (uiSettings == null) return;

        // Margins are requested when the parallel-road or ride-direction display is on, but forced
        // off while navigating. For example, showParallel=true during navigation still passes
        // false.
        boolean visibility = showParallel || showRideDirection;
        if (agent.isNavigating2()) {
            visibility = false;
        }
        ScaleUtils.applyScaleMargins(agent, uiSettings, visibility);
    }

    private void applyViewOptions(NaviViewOptions newViewOptions) {
        if (newViewOptions != null) {
            // Null options leave the view's visibility unchanged. Gesture settings are refreshed
            // in either case.
            setVisibility(newViewOptions.isDefaultLayoutVisible() ? VISIBLE : GONE);
        }
        updateUiSettings();
    }

    public int getWholeRouteLayoutHeight() {
        // Assumes the setting view's layout params are margin params; the result is the declared
        // height plus the bottom margin.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) settingView.getLayoutParams();
        return settingView.getLayoutParams().height + marginLayoutParams.bottomMargin;
    }

    public void onGuideReset() {
        needsRefresh = false;
        // The report button is refreshed only while the common data says navigation is running.
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            refreshReportVisibility();
        }
    }

    /**
     * Builds the agent that routes lifecycle, style and loading callbacks into this view, then
     * wires listeners, the click handler and whiteboard handlers on it. Each call registers them
     * again and replaces the stored agent.
     */
    public BaseNaviAgent createAgent(AgentManager manager, ViewGroup child) {
        agent = new BaseNaviAgent(manager, child, logTag) {
            @Override
            public void onNaviStart() {
                // Navigation start hides the report button and recomputes the scale margins.
                setReportErrorVisible(false);

                updateScaleControls();
            }

            @Override
            public void onVisibilityChanged(boolean visible, boolean isDayMode) {
                super.onVisibilityChanged(visible, isDayMode);

                if (reportErrorLayout != null) {
                    reportErrorLayout.setDayAndNightModel(isDayMode);
                }

                // Themed colors and images are applied again on every visibility change so they
                // follow the current day/night style.
                MNStyleManager.setTextColorRes(reportButtonText, ResourceProxy.ColorId.mtnv_guide_button_text);
                MNStyleManager.setImageByName(reportButtonIcon, "mtnv_report_error");
                MNStyleManager.setImageByName(overviewImage, "mtnv_icon_overview");
                MNStyleManager.setBackgroundColorRes(obstructionsPanel, ResourceProxy.ColorId.mtnv_color_setting_panel_body_bg);
            }

            @Override
            public void onNaviInfoUpdate(NaviInfo naviInfo) {
                super.onNaviInfoUpdate(naviInfo);
                if (naviInfo == null) {
                    return;
                }

                // Only the first non-null update resets the guide. Later updates just keep the
                // flag set.
                if (!naviInfoReceived) {
                    // 首次收到导航信息时，进行一次重置
                    onGuideReset();
                }

                naviInfoReceived = true;
            }

            @Override
            protected void onViewOptionsChanged(NaviViewOptions oldViewOptions, NaviViewOptions newViewOptions) {
                super.onViewOptionsChanged(oldViewOptions, newViewOptions);
                applyViewOptions(oldViewOptions);
            }

            @Override
            public void onDestroy() {
                // Removes the two state-machine listeners added in createAgent, using the same
                // stored instances.
                MTNaviGuideView.this.getAgent().getStateMachineAdapter().removeOpAndOvListener(opOvChangeListener);
                MTNaviGuideView.this.getAgent().getStateMachineAdapter().removeRouteRecommendListener(routeRecommendListener);
            }

            @Override
            public void onLoadingTypeChanged(int loadingType) {
                // Loading type and message changes reset the guide, which refreshes the button
                // only while navigating.
                onGuideReset();
            }

            @Override
            public void onLoadingStateChanged(int loadingState) {
                // Loading state changes use requestRefresh, which refreshes immediately whether or
                // not navigation is running.
                MTNaviGuideView.this.requestRefresh();
            }

            @Override
            public void onLoadingMessageChanged(String message, int loadingState) {
                onGuideReset();
            }
        };

        EngineTypeListener listener = new EngineTypeListener() {
            @Override
            public void onEngineTypeChanged(boolean isInitial, NaviRouteMode currentMode, NaviRouteMode previousMode) {
                // A mode switch can change which UGC setting applies, so the button is
                // re-evaluated, including for the initial event.
                refreshReportVisibility();
            }
        };

        EngineTypeHelper.addListener(agent, listener);

        // Operate/overview switches affect both the button, via the operating gesture check, and
        // the scale margins.
        opOvChangeListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
            @Override
            public void onOpAndOvChanged(NaviStatusSnapshot naviStatusSnapshot) {
                refreshReportVisibility();

                updateScaleControls();

            }
        };

        routeRecommendListener = new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
            @Override
            public void onRouteRecommendChanged(RouteRecommendSnapshot snapshot) {
                refreshReportVisibility();

            }
        };

        // Both listeners are stored in fields before registration so onDestroy can remove exactly
        // these instances.
        getAgent().getStateMachineAdapter().addOpAndOvListener(opOvChangeListener);
        getAgent().getStateMachineAdapter().addRouteRecommendListener(routeRecommendListener);

        reportErrorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In cloud-test mode a click does nothing: there is no dispatch and no statistic.
                if (Navigator.getInstance().getInfoProvider().isCloudTest()) {
                    return;
                }
                // The report itself is carried out by whichever handler is registered for
                // "report_error" on the whiteboard.
                getAgent().getWhiteboard().dispatch("report_error", null);

                NaviOceanStatistic.sendOcean("b_ditu_f0gyusto_mc");
            }
        });

        getAgent().getWhiteboard().register("show_parallel", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {

                // Non-Boolean payloads are ignored and leave the flag unchanged.
                Boolean messageValue = TypeUtil.castOrNull(message, Boolean.class);
                if (messageValue == null) {
                    return null;
                }

                showParallel = messageValue;
                updateScaleControls();
                return null;
            }
        });

        // 展示骑行箭头
        getAgent().getWhiteboard().register("show_ride_direction", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {

                // Same handling as "show_parallel": a Boolean payload updates the flag and
                // re-evaluates the margins.
                Boolean messageValue = TypeUtil.castOrNull(message, Boolean.class);
                if (messageValue == null) {
                    return null;
                }

                showRideDirection = messageValue;
                updateScaleControls();
                return null;
            }
        });

        // 加载状态变化通知
        getAgent().getWhiteboard().register("msg_key_loading", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                // Any loading message, whatever its payload, re-evaluates the scale margins, since
                // they depend on navigation state.
                updateScaleControls();
                return null;
            }
        });

        // Initial pass so visibility, gestures and padding match the options before any callback
        // arrives.
        applyViewOptions(agent.getViewOptions());
        updateMapUnityLayout();

        return agent;
    }

    public boolean shouldShowUgc() {
        // For Walking, Riding and Driving, a nonzero business config value wins: 1 shows and any
        // other nonzero value hides. A value of 0 falls back to that mode's overlay option, and
        // missing overlay options hide. Any other mode, including Unknown or null, hides. For
        // example, walking with config 2 returns false, while config 0 with isShowWalkUGC true
        // returns true.
        NaviRouteMode naviRouteMode = EngineTypeHelper.getRouteMode(getAgent());

        if (naviRouteMode == NaviRouteMode.Walking) {
            int centralConfig = UIAbbr.getBusinessConfig().mt_navi_show_walk_ugc_new;
            if (centralConfig != 0) {
                return centralConfig == 1;
            }

            NaviViewOverlayOptions options = getAgent().getViewOptions().getNaviViewOverlayOptions();
            if (options == null) {
                return false;
            }

            return options.isShowWalkUGC();
        } else if (naviRouteMode == NaviRouteMode.Riding) {
            int centralConfig = UIAbbr.getBusinessConfig().mt_navi_show_ride_ugc_new;
            if (centralConfig != 0) {
                return centralConfig == 1;
            }

            NaviViewOverlayOptions options = getAgent().getViewOptions().getNaviViewOverlayOptions();
            if (options == null) {
                return false;
            }

            return options.isShowRidingUGC();
        } else if (naviRouteMode == NaviRouteMode.Driving) {
            int centralConfig = UIAbbr.getBusinessConfig().mt_navi_show_drive_ugc_new;
            if (centralConfig != 0) {
                return centralConfig == 1;
            }

            NaviViewOverlayOptions options = getAgent().getViewOptions().getNaviViewOverlayOptions();
            if (options == null) {
                return false;
            }

            return options.isShowDrivingUGC();
        }

        return false;
    }

    public void refreshReportVisibility() {
        boolean shouldShowUgc = shouldShowUgc();
        boolean isRecommending = getAgent().getStateMachineAdapter().isRecommending();
        boolean isLoading = getAgent().isLoading();

        // For example, UGC allowed while recommending hides the button, and setReportErrorVisible
        // also hides it while navigating.
        setReportErrorVisible(shouldShowUgc && !isRecommending && !isLoading);

        // Gestures are refreshed on the same triggers because they also depend on loading and
        // operating state.
        updateUiSettings();
    }

    /**
     * 请求刷新 UI 状态
     */
    public void requestRefresh() {
        needsRefresh = true;

        // 这里需要立即刷新状态
        refreshReportVisibility();
    }

    public BaseNaviAgent getAgent() {
        return agent;
    }

    @Override
    public String toString() {
        // Log tag followed by this instance's hash code, so log lines from separate views can be
        // told apart.
        return logTag + "_" + hashCode();
    }
}
