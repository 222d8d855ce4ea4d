/*
 * Shows and handles the refresh-route button during navigation. updateRefreshVisibility sets the
 * button's visibility from shouldShowRefresh. This happens at construction and navigation start,
 * and when the loading type or message changes. It also happens when the state machine reports an
 * operate/overview change or a route-recommendation change through the two listeners, which are
 * added in onNaviStop and removed in onReroute. A tap dispatches the overview flag on
 * "msg_key_navi_refresh_route", then asks the navigator to refresh the route. A toast is shown
 * when that call returns a negative result.
 */
package com.meituan.sankuai.navisdk_ui.map.route;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 导航中刷新按钮
 */
public class NaviRefreshRouteWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {
    /**
     * The state passed to onClickWithUIState when the button is tapped.
     */
    public static final int CLICK_STATE = 0;

    private final MultifunctionLinearLayout refreshLayout;
    private final TextView refreshText;
    private final ImageView refreshIcon;
    /**
     * Both listeners are fields so that the same objects can be passed to the remove calls in
     * onReroute.
     */
    private final StateMachineAdapter.OnOpAndOvChangeListener opAndOvChangeListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
        @Override
        public void onOpAndOvChanged(NaviStatusSnapshot mctsParam) {
            updateRefreshVisibility();
        }
    };
    private final RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendListener = new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
        @Override
        public void onRouteRecommendChanged(RouteRecommendSnapshot mctsParam) {
            updateRefreshVisibility();
        }
    };

    public NaviRefreshRouteWidget(AgentManager agentManager, View rootView) {
        super(agentManager, rootView);
        refreshLayout = (MultifunctionLinearLayout) findView(ResourceProxy.ViewId.mtnv_ll_refresh);
        refreshText = (TextView) findView(ResourceProxy.ViewId.mtnv_tv_refresh);
        refreshIcon = (ImageView) findView(ResourceProxy.ViewId.mtnv_img_refresh);
        bindRefreshClick();
        updateRefreshVisibility();
    }

    /**
     * The checks run in order and the first one that fails hides the button: loading, option off,
     * not navigating, riding or walking mode, recommending, isNavigating2(). After those,
     * alwaysShow() forces it on; otherwise the button shows only while the user is operating the
     * map.
     */
    private boolean shouldShowRefresh() {
        if (isLoading()) {
            return false;
        }

        NaviViewOptions viewOptions = getViewOptions();
        if (!viewOptions.isRefreshButtonVisible()) {
            return false;
        }

        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return false;
        }

        if (EngineTypeHelper.isRidingWalkingMode(this)) {
            return false;
        }

        StateMachineAdapter sma = getStateMachineAdapter();

        if (sma.isRecommending()) {
            return false;
        }

        if (isNavigating2()) {
            return false;
        }

        if (alwaysShow()) {
            return true;
        }

        return sma.isOperating();
    }

    /**
     * Returns whether the navigator accepted the refresh, meaning a result of 0 or more; the click
     * handler does not use the value.
     */
    private boolean refreshRouteNow() {
        onClickWithUIState(CLICK_STATE);
        StateMachineAdapter sma = getStateMachineAdapter();
        // Sent before refreshRoute, so listeners get the overview flag even when the call then
        // fails.
        getWhiteboard().dispatch("msg_key_navi_refresh_route", sma.isOverview());
        int result = Navigator.getInstance().refreshRoute();
        if (result >= 0) {
            return true;
        }
        ToastUtil.showInView(getView(), "算路失败");
        return false;
    }

    /**
     * Day/night styling, text color and icon are applied again on every visibility change.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, boolean isNight) {
        super.onVisibilityChanged(isVisible, isNight);
        refreshLayout.setDayAndNightModel(isNight);
        MNStyleManager.setTextColorRes(refreshText, ResourceProxy.ColorId.mtnv_guide_button_text);
        MNStyleManager.setImageByName(refreshIcon, "mtnv_mnav_icon_refresh");
    }

    @Override
    public void onLoadingTypeChanged(int loadingType) {
        boolean operating = getStateMachineAdapter().isOperating();
        boolean overview = getStateMachineAdapter().isOverview();
        if (operating && overview) {
            LinearLayout refresh = refreshLayout;
            if (refresh != null) {
                refresh.setVisibility(View.VISIBLE);
            }
        }
        updateRefreshVisibility();
    }

    @Override
    public void onLoadingStateChanged(int loadingState) {
        LinearLayout refresh = refreshLayout;
        if (refresh != null) {
            refresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingMessageChanged(String message, int loadingType) {
        super.onLoadingMessageChanged(message, loadingType);
        updateRefreshVisibility();
    }

    private void bindRefreshClick() {
        getView().findViewById(ResourceProxy.ViewId.mtnv_ll_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRouteNow();
            }
        });
    }

    private void updateRefreshVisibility() {
        LinearLayout refresh = refreshLayout;
        // Covers the case where findView returned no layout; then the visibility is never changed.
        if (refresh == null)
            return;
        refresh.setVisibility(shouldShowRefresh() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickWithUIState(int state) {

    }

    /**
     * With false, the final isOperating() check in shouldShowRefresh decides.
     */
    @Override
    public boolean alwaysShow() {
        return false;
    }

    @Override
    public void onNaviStart() {
        // Visibility is worked out again at navigation start, because the navigating check may
        // give a different answer than it did at construction.
        updateRefreshVisibility();
    }

    @Override
    public void onNaviStop() {
        getStateMachineAdapter().addOpAndOvListener(opAndOvChangeListener);
        getStateMachineAdapter().addRouteRecommendListener(routeRecommendListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReroute() {
        getStateMachineAdapter().removeOpAndOvListener(opAndOvChangeListener);
        getStateMachineAdapter().removeRouteRecommendListener(routeRecommendListener);
    }

    /**
     * A source-only marker annotation with no members; it is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshState {

    }
}
