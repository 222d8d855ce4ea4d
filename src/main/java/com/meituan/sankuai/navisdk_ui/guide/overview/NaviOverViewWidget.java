/*
 * Drives the overview toggle button on the guidance screen. A click flips the state machine
 * between overview and the recovered view, and other agents can request the same switch through a
 * whiteboard message. setOverviewMode works out the animation and auto-lock times from the current
 * location, the debug options and the view options, then passes the request to the state machine
 * controller. The button label follows the paused flag from op/ov notifications, and
 * shouldShowButton recomputes visibility after loading, route recommendation, view option and
 * navigation lifecycle events. The state machine listeners the constructor registers are removed
 * again in onDestroy.
 */
package com.meituan.sankuai.navisdk_ui.guide.overview;

import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.AnimationUtils;
import com.meituan.sankuai.navisdk_ui.utils.debugger.TestConfigDialog;
import com.meituan.sankuai.navisdk_ui.utils.debugger.UIViewDebugOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NaviOverViewWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {
    /**
     * Values passed to onClickWithUIState after a click: 0 when the click entered overview, 1 when
     * it left overview.
     */
    public static final int STATE_OVERVIEW = 0;
    public static final int STATE_RECOVER = 1;

    @IntDef({STATE_OVERVIEW, STATE_RECOVER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OverViewState {
    }

    private final TextView overviewTextView;
    private final MultifunctionLinearLayout overviewLayout;

    /**
     * Both listeners are kept in fields so that onDestroy can remove the same instances the
     * constructor added.
     */
    private final StateMachineAdapter.OnOpAndOvChangeListener opAndOvChangeListener;
    private final RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendChangeListener;

    public NaviOverViewWidget(AgentManager agentManager, View mapOwnerView) {
        super(agentManager, mapOwnerView);
        overviewTextView = (TextView) findView(ResourceProxy.ViewId.mtnv_tv_quanlan_view);
        overviewLayout = (MultifunctionLinearLayout) findView(ResourceProxy.ViewId.mtnv_ll_overview);
        overviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while loading. shouldShowButton also hides the button in that
                // state.
                if (isLoading()) {
                    return;
                }
                // The mode is read before toggling, so isOverview is the mode being left. false
                // means this click enters overview and reports STATE_OVERVIEW; true means it
                // reports STATE_RECOVER.
                boolean isOverview = getStateMachineAdapter().isOverview();
                setOverviewMode(!isOverview);
                if (!isOverview) {
                    NaviOceanStatistic.sendOcean("b_ditu_1aexyiqz_mc");
                    onClickWithUIState(STATE_OVERVIEW);
                } else {
                    NaviOceanStatistic.sendOcean("b_ditu_4l71ifau_mc");
                    onClickWithUIState(STATE_RECOVER);
                }
            }
        });

        // The debug long-click is wired only if both debug checks pass when the widget is built.
        if (MtNaviConst.isNaviSDKDebugEnv()
                && MtNaviManager.getInstance().hasDebugEnv()) {
            overviewLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // hasDebugEnv is checked again when the press happens. If it is no longer
                    // present, the press only writes a warning log and is still consumed by
                    // returning true.
                    if (!MtNaviManager.getInstance().hasDebugEnv()) {
                        LoganProxy.w("Shadow-MtNavi-" + tag + " showDebugDialog() called hasNoDebugEnv return",
                                3);
                        return true;
                    }
                    new TestConfigDialog(overviewLayout.getContext()).show();
                    return true;
                }
            });
        }
        // Other agents can switch modes by posting the string "overview" or "recover". Any other
        // value, including non-strings, is ignored, and the handler always returns null. Unlike a
        // click, this path sends no statistic and does not call onClickWithUIState.
        getWhiteboard().register("msg_key_event_overview", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                if (message instanceof String) {
                    if ("overview".equals(message)) {
                        setOverviewMode(true);
                    } else if ("recover".equals(message)) {
                        setOverviewMode(false);
                    }
                }
                return null;
            }
        });
        // On every op/ov change, the label follows the snapshot's paused flag and visibility is
        // recomputed.
        opAndOvChangeListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
            @Override
            public void onOpAndOvChanged(NaviStatusSnapshot naviStatusSnapshot) {
                boolean paused = naviStatusSnapshot.getPaused();
                updateButtonLabel(paused);
                updateVisibility();
            }
        };
        routeRecommendChangeListener = new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
            @Override
            public void onRouteRecommendChanged(RouteRecommendSnapshot routeRecommendSnapshot) {
                updateVisibility();
            }
        };

        getStateMachineAdapter().addOpAndOvListener(opAndOvChangeListener);
        getStateMachineAdapter().addRouteRecommendListener(routeRecommendChangeListener);
        // Visibility is computed once here so the button starts in the right state without waiting
        // for the first notification.
        updateVisibility();
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions newOption, NaviViewOptions oldOption) {
        super.onViewOptionsChanged(newOption, oldOption);
        // Any options change recomputes visibility, because shouldShowButton reads
        // isOverviewButtonVisible from the current options.
        updateVisibility();
    }

    /**
     * Automatic relocking onto the car is disabled whenever animations are turned off in the debug
     * options.
     */
    protected boolean isAutoLockCarDisabled() {
        return !UIViewDebugOptions.getInstance().isEnableAnimation();
    }

    /**
     * Timings start at animTime 1000 and lockTime 0. With no location, only animTime changes, to
     * 0. Entering overview with a location sets lockTime to -1 or to the configured auto-lock
     * time. Leaving overview while moving drops the animation: speed 12 gives animTime 0, while
     * speed 0 keeps 1000.
     */
    private void setOverviewMode(boolean isOverview) {
        NaviLocation location = Navigator.getInstance().getLocation();
        int animTime = 1000;
        int lockTime = 0;
        if (location != null) {
            if (isOverview) {
                // -1 disables the automatic return to the locked car view
                lockTime = isAutoLockCarDisabled() ? -1 : getViewOptions().getAutoLockCarTime();
            } else {
                if (location.speed != 0) {
                    animTime = 0;
                }
            }
        } else {
            animTime = 0;
        }

        // A cloud business config flag decides whether the previous zoom level is kept. It is
        // passed to the controller together with the two timings.
        boolean maintain_previous_zoom_level = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_overview_remain;
        getStateMachineAdapterController().setOverviewStatus(isOverview, maintain_previous_zoom_level, animTime, lockTime);
    }

    /**
     * Hook with an empty body, called after each click with the state the click produced.
     */
    @Override
    public void onClickWithUIState(@OverViewState int overviewState) {

    }

    /**
     * When paused the button shows the exit-overview label, otherwise the plain overview label.
     */
    private void updateButtonLabel(boolean paused) {
        if (paused) {
            overviewTextView.setText("退出全览");
        } else {
            overviewTextView.setText("全览");
        }
    }

    /**
     * Visibility is either VISIBLE or GONE, never INVISIBLE, so a hidden button takes no layout
     * space.
     */
    private void updateVisibility() {
        if (overviewLayout != null) {
            overviewLayout.setVisibility(this.shouldShowButton() ? View.VISIBLE : View.GONE);
        }
    }

    // 判断是否全览按钮是否可以显示
    private boolean shouldShowButton() {
        // The do/while(false) block lets each hiding condition break out early. shouldShow stays
        // false unless every check passes. The checks run in this order: loading, route
        // recommendation, missing options, options hiding the button, isNavigating2.
        boolean shouldShow = false;
        do {
            //加载中 不展示
            if (isLoading()) {
                break;
            }
            if (getStateMachineAdapter().isRecommending()) {
                break;
            }
            // Null options hide the button. This check runs before isOverviewButtonVisible is
            // called on them.
            if (getViewOptions() == null) {
                break;
            }
            //options隐藏 不展示
            if (!getViewOptions().isOverviewButtonVisible()) {
                break;
            }
            if (isNavigating2()) {
                break;
            }
            shouldShow = true;
            alwaysShow();
        } while (false);

        return shouldShow;
    }

    @Override
    public boolean alwaysShow() {
        return false;
    }

    /**
     * A hide request returns early when the button is already not visible. Nothing plays when
     * scene transition animations are off in the options.
     */
    private void playOverviewAnimation(boolean isShow) {
        if (!isShow && overviewLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!getViewOptions().isNeedPlaySceneTransitionAnimation()) {
            return;
        }

        final AnimationSet animation;
        if (isShow) {
            animation = AnimationUtils.createDefaultSlideIn();
        } else {
            animation = AnimationUtils.createDefaultSlideOut();
        }
        // Visibility is applied now and again in a posted runnable. The slide animation starts
        // only if the layout is still visible after the second recompute, so a slide-out plays
        // only on a button that remains shown.
        updateVisibility();
        if (overviewLayout != null) {
            overviewLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateVisibility();
                    if (overviewLayout.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    AnimationUtils.startAnimation(overviewLayout, animation);
                }
            });
        }

    }

    // <editor-fold desc="Life Cycle & Notification" defaultstate="collapsed">
    @Override
    public void onLoadingStateChanged(int loadingState) {
        updateVisibility();
    }

    @Override
    public void onLoadingTypeChanged(int loadingType) {
        updateVisibility();
    }

    @Override
    public void onNaviStop() {
        // Stopping navigation slides the button in after the base handling.
        super.onNaviStop();
        playOverviewAnimation(true);
    }

    @Override
    public void onReroute() {
        // A reroute slides the button out after the base handling.
        super.onReroute();
        playOverviewAnimation(false);
    }

    @Override
    public void onNaviStart() {
        // Starting navigation only recomputes visibility and does not animate.
        updateVisibility();
    }

    @Override
    public void onVisibilityChanged(boolean isShown, boolean isDay) {
        // Day or night styling is reapplied to the layout and its text colour on every visibility
        // change.
        super.onVisibilityChanged(isShown, isDay);
        overviewLayout.setDayAndNightModel(isDay);
        MNStyleManager.setTextColorRes(overviewTextView, ResourceProxy.ColorId.mtnv_guide_button_text);
    }

    @Override
    public void onLoadingMessageChanged(String message, int loadingType) {
        // Loading message updates refresh visibility only while navigation is active.
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            updateVisibility();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners added in the constructor so state machine changes no longer reach
        // this widget.
        getStateMachineAdapter().removeOpAndOvListener(opAndOvChangeListener);
        getStateMachineAdapter().removeRouteRecommendListener(routeRecommendChangeListener);
    }

    // </editor-fold>
}
