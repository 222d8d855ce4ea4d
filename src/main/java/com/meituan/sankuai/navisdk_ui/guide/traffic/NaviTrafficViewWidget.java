/*
 * Agent for the road-condition toggle button in the guide view. Tapping the button flips the map's
 * traffic layer, stores the choice under "sp_traffic_status" and refreshes the icon.
 * refreshVisibility runs the checks in isTrafficButtonShown and broadcasts the result as
 * "traffic_visibility_change", which NaviTrafficBarViewDelegate uses to offset its top margin. The
 * result is re-evaluated on navigation start, loading type changes and cross messages, and on
 * operating, overview and recommend changes while those listeners are attached.
 */
package com.meituan.sankuai.navisdk_ui.guide.traffic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.guide.guide.MTNaviGuideView;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 路况
 */
public class NaviTrafficViewWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {
    private final LinearLayout trafficContainer;
    private final MultifunctionLinearLayout trafficLayout;
    private final TextView titleView;
    private final ImageView iconView;

    /**
     * Finds the child views, wires the toggle, applies initial visibility and icon, and re-checks
     * visibility whenever a "show_cross" message arrives.
     */
    public NaviTrafficViewWidget(AgentManager manager, View rootView) {
        super(manager, rootView);
        trafficContainer = (LinearLayout) findView(ResourceProxy.ViewId.mtnv_fl_traffic_view);
        trafficLayout = (MultifunctionLinearLayout) findView(ResourceProxy.ViewId.mtnv_ll_traffic_view);
        titleView = (TextView) findView(ResourceProxy.ViewId.mtnv_tv_traffic_title);
        iconView = (ImageView) findView(ResourceProxy.ViewId.mtnv_img_traffic_view);

        trafficLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while loading or when no map is available.
                if (isLoading()) {
                    return;
                }

                if (getMtMap2() == null) {
                    return;
                }

                // state is the target state: traffic currently on gives STATE_CLOSED, so the layer
                // is disabled and false is stored; traffic off gives STATE_OPEN.
                int state = getMtMap2().isTrafficEnabled() ? STATE_CLOSED : STATE_OPEN;
                getMtMap2().setTrafficEnabled(state == STATE_OPEN);
                SettingStorage.setBooleanSetting("sp_traffic_status", state == STATE_OPEN);
                onClickWithUIState(state);
                // The icon is read back from the map after the toggle, so it reflects the applied
                // state.
                updateTrafficIcon();
            }
        });

        refreshVisibility();
        updateTrafficIcon();

        getWhiteboard().register("show_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                refreshVisibility();
                return null;
            }
        });
    }

    /**
     * Any failing check hides the button: loading, options off, not navigating, riding or walking,
     * recommending, navigating2, or a cross showing. If all pass, alwaysShow (false here) decides,
     * so the button appears only in operating state.
     */
    private boolean isTrafficButtonShown() {
        if (isLoading()) {
            return false;
        }

        boolean trafficButtonVisible = getViewOptions().isTrafficButtonVisible();
        if (!trafficButtonVisible) {
            return false;
        }

        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return false;
        }

        if (EngineTypeHelper.isRidingWalkingMode(this)) {
            return false;
        }

        if (getStateMachineAdapter().isRecommending()) {
            return false;
        }

        if (isNavigating2()) {
            return false;
        }

        if (TypeUtil.toBoolean(ListUtils.getSingleElement(getWhiteboard().dispatch("get_showing_cross", null)))) {
            return false;
        }

        if (alwaysShow()) {
            return true;
        }
        return getStateMachineAdapter().isOperating();
    }

    private void updateTrafficIcon() {
        // Without a map, a monitor entry is logged and the icon is left unchanged.
        if (getMtMap2() == null) {
            Statistic.newEntity()
                    .monitor(MTNaviGuideView.class, "setTrafficIcon", "mAgent.getMtMap() is null");
            return;
        }

        if (getMtMap2().isTrafficEnabled()) {
            iconView.setBackground(MNStyleManager.getDrawableByName("mtnv_icon_roadcondition_open"));
        } else {
            iconView.setBackground(MNStyleManager.getDrawableByName("mtnv_icon_roadcondition_close"));
        }
    }

    private void refreshVisibility() {
        boolean show = isTrafficButtonShown();
        trafficLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The boolean is boxed here, and the bar delegate's handler casts it back to Boolean.
        getWhiteboard().dispatch("traffic_visibility_change", show);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TrafficState {
    }

    /**
     * Target states computed on click and passed to onClickWithUIState.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;

    /**
     * Both listeners only call refreshVisibility; they are added in onNaviStop and removed in
     * onReroute.
     */
    private final StateMachineAdapter.OnOpAndOvChangeListener stateListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
        @Override
        public void onOpAndOvChanged(NaviStatusSnapshot data) {
            refreshVisibility();
        }
    };
    private final RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendListener = new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
        @Override
        public void onRouteRecommendChanged(RouteRecommendSnapshot data) {
            refreshVisibility();
        }
    };

    /**
     * The state and route-recommend listeners are attached on view bind (onNaviStop) and detached
     * here on view unbind, so visibility tracks operating, overview and recommending changes only
     * in between.
     */
    @Override
    public void onReroute() {
        getStateMachineAdapter().removeOpAndOvListener(stateListener);
        getStateMachineAdapter().removeRouteRecommendListener(routeRecommendListener);
    }

    @Override
    public void onNaviStop() {
        getStateMachineAdapter().addOpAndOvListener(stateListener);
        getStateMachineAdapter().addRouteRecommendListener(routeRecommendListener);
    }

    @Override
    public void onVisibilityChanged(boolean isDayStyle, boolean isLoadingStyle) {
        super.onVisibilityChanged(isDayStyle, isLoadingStyle);
        // The layout receives the loading-style flag, and the title color and icon are re-applied
        // for the new style.
        trafficLayout.setDayAndNightModel(isLoadingStyle);
        MNStyleManager.setTextColorRes(titleView, ResourceProxy.ColorId.mtnv_guide_button_text);
        updateTrafficIcon();
    }

    @Override
    public void onNaviStart() {
        refreshVisibility();
    }

    /**
     * Returning false makes visibility depend on the operating state in isTrafficButtonShown.
     */
    @Override
    public boolean alwaysShow() {
        return false;
    }

    @Override
    public void onLoadingTypeChanged(int type) {
        refreshVisibility();
    }

    @Override
    public void onLoadingStateChanged(int state) {
        // Hides the button directly, without broadcasting "traffic_visibility_change", so the bar
        // keeps the margin from the last broadcast.
        trafficLayout.setVisibility(View.GONE);
    }

    /**
     * Empty hook, called after each toggle with the new target state.
     */
    @Override
    public void onClickWithUIState(int uiState) {
    }
}
