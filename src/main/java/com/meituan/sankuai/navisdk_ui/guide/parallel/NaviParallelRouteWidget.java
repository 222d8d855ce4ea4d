/*
 * Shows two switch buttons during guidance: one toggles between main and side road, the other
 * between the upper and lower deck of an elevated road. The navigator's parallel road callback
 * stores the latest flags, updates icons and texts, and recomputes visibility. Op/ov, route
 * recommendation, options, whiteboard "show_cross" and lifecycle events also trigger a recompute.
 * A click reports its state, hides its own button and asks the navigator to switch, with 1 for the
 * parallel road and 2 for the elevated road. In the operating state, whether either button is
 * visible is broadcast as "show_parallel". The three listeners are attached in onNaviStop and
 * detached in onReroute.
 */
package com.meituan.sankuai.navisdk_ui.guide.parallel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IParallelRoadListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviParallelRoadStatus;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NaviParallelRouteWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {
    /**
     * Public state values passed to onClickWithUIState, one for each switch target a click can
     * report.
     */
    public final static int ELEVATED_ROAD_ON_BRIDGE = 1;  //桥上路
    public final static int ELEVATED_ROAD_UNDER_BRIDGE = 2;  //桥下路
    public final static int PARALLEL_ROAD_MAIN = 3;  //主路
    public final static int PARALLEL_ROAD_SIDE = 4;  //辅路

    /**
     * Values of paraRoadFlag and elevatedRoadFlag that this widget acts on. The status listener
     * treats any non-zero flag as meaning the road exists.
     */
    private static final int ROAD_TYPE_MAIN = 1; //主路
    private static final int ROAD_TYPE_SIDE = 2; //辅路

    private final MultifunctionLinearLayout parallelRoadLayout;
    private final TextView parallelRoadText;
    private final ImageView parallelRoadIcon;
    private final MultifunctionLinearLayout elevatedRoadLayout;
    private final TextView elevatedRoadText;
    private final ImageView elevatedRoadIcon;

    /**
     * Latest status from the navigator. It stays null until the first onParallelRoadStatus
     * callback arrives.
     */
    private NaviParallelRoadStatus parallelRoadStatus;
    /**
     * Both flags are derived from parallelRoadStatus in the status listener and read by
     * updateVisibility.
     */
    private boolean hasParallelRoad = false;  //是否有平行辅路
    private boolean hasElevatedRoad = false;  //是否有高架路桥上桥下路

    @IntDef({ELEVATED_ROAD_ON_BRIDGE, ELEVATED_ROAD_UNDER_BRIDGE, PARALLEL_ROAD_MAIN, PARALLEL_ROAD_SIDE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParallelRouteState {
    }

    public NaviParallelRouteWidget(AgentManager agentManager, View mapOwnerView) {
        super(agentManager, mapOwnerView);
        parallelRoadLayout = mapOwnerView.findViewById(ResourceProxy.ViewId.mtnv_ll_parallel_road);
        parallelRoadText = mapOwnerView.findViewById(ResourceProxy.ViewId.mtnv_tv_parallel_road_text);
        parallelRoadIcon = mapOwnerView.findViewById(ResourceProxy.ViewId.mtnv_img_parallel_road_icon);

        elevatedRoadLayout = mapOwnerView.findViewById(ResourceProxy.ViewId.mtnv_ll_elevated_road);
        elevatedRoadText = mapOwnerView.findViewById(ResourceProxy.ViewId.mtnv_tv_elevated_road_text);
        elevatedRoadIcon = mapOwnerView.findViewById(ResourceProxy.ViewId.mtnv_img_elevated_road_icon);

        // When another agent posts "show_cross", visibility is recomputed with the current options
        // and the message content is ignored.
        getWhiteboard().register("show_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object message) {
                updateVisibility(getViewOptions());
                return null;
            }
        });

        //主路与辅路切换点击事件
        parallelRoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported state follows the current flag: paraRoadFlag 2 reports
                // PARALLEL_ROAD_SIDE. Other values report nothing, but the button still hides and
                // the switch is still requested.
                switch (parallelRoadStatus.paraRoadFlag) {
                    case ROAD_TYPE_MAIN:
                        onClickWithUIState(PARALLEL_ROAD_MAIN);
                        break;
                    case ROAD_TYPE_SIDE:
                        onClickWithUIState(PARALLEL_ROAD_SIDE);
                        break;
                    default:
                        break;
                }
                // The button hides at once. It comes back only through a later updateVisibility,
                // for example after a new status callback.
                parallelRoadLayout.setVisibility(View.GONE);
                // Argument 1 asks the navigator for the main/side road switch.
                Navigator.getInstance().switchParallelRoad(1);
            }
        });
        //桥上桥下切换点击事件
        elevatedRoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 1 reports ELEVATED_ROAD_ON_BRIDGE and flag 2 reports
                // ELEVATED_ROAD_UNDER_BRIDGE. Any other flag reports nothing.
                switch (parallelRoadStatus.elevatedRoadFlag) {
                    case ROAD_TYPE_MAIN:
                        onClickWithUIState(ELEVATED_ROAD_ON_BRIDGE);
                        break;
                    case ROAD_TYPE_SIDE:
                        onClickWithUIState(ELEVATED_ROAD_UNDER_BRIDGE);
                        break;
                    default:
                        break;
                }
                elevatedRoadLayout.setVisibility(View.GONE);
                // Argument 2 asks the navigator for the elevated road switch.
                Navigator.getInstance().switchParallelRoad(2);
            }
        });
    }

    @Override
    public void onClickWithUIState(@ParallelRouteState int parallelState) {

    }

    /**
     * 是否显示按钮
     */
    private void updateVisibility(@NonNull NaviViewOptions options) {
        // The first blocking condition hides both buttons and returns: loading, options hiding the
        // button, route recommendation, then isNavigating2. options must be non-null, since
        // isParallelButtonVisible is called on it directly.
        if (isLoading()) {
            parallelRoadLayout.setVisibility(View.GONE);
            elevatedRoadLayout.setVisibility(View.GONE);
            return;
        }
        if (!options.isParallelButtonVisible()) {
            parallelRoadLayout.setVisibility(View.GONE);
            elevatedRoadLayout.setVisibility(View.GONE);
            return;
        }
        if (getStateMachineAdapter().isRecommending()) {
            parallelRoadLayout.setVisibility(View.GONE);
            elevatedRoadLayout.setVisibility(View.GONE);
            return;
        }
        if (isNavigating2()) {
            parallelRoadLayout.setVisibility(View.GONE);
            elevatedRoadLayout.setVisibility(View.GONE);
            return;
        }

        //导航时按钮显示与否与路口放大图状态无关
        if (getStateMachineAdapter().isOperating()) {
            // In the operating state, each button follows only its presence flag. The junction
            // view and overview mode are not consulted.
            if (hasParallelRoad) {
                // The visibility from before the change is passed in, so the exposure statistic
                // fires only when a button goes from hidden to visible.
                logRoadSwitchStatistic(parallelRoadLayout.getVisibility());
                parallelRoadLayout.setVisibility(View.VISIBLE);
            } else {
                parallelRoadLayout.setVisibility(View.GONE);
            }

            if (hasElevatedRoad) {
                logElevatedRoadStatistic(elevatedRoadLayout.getVisibility());
                elevatedRoadLayout.setVisibility(View.VISIBLE);
            } else {
                elevatedRoadLayout.setVisibility(View.GONE);
            }
        } else {
            // The junction view state is fetched from the whiteboard, and its single reply is
            // converted to a boolean.
            final boolean isCross = TypeUtil.toBoolean(ListUtils.getSingleElement(getWhiteboard().dispatch("get_showing_cross", null)));
            // Outside the operating state, a shown junction view or overview mode hides both
            // buttons. Otherwise each button follows its presence flag.
            if (isCross || getStateMachineAdapter().isOverview()) {
                //非导航态，1.路口放大图展示时不显示按钮; 2.全览态不显示按钮
                parallelRoadLayout.setVisibility(View.GONE);
                elevatedRoadLayout.setVisibility(View.GONE);
            } else {
                if (hasParallelRoad) {
                    logRoadSwitchStatistic(parallelRoadLayout.getVisibility());
                    parallelRoadLayout.setVisibility(View.VISIBLE);
                } else {
                    parallelRoadLayout.setVisibility(View.GONE);
                }

                if (hasElevatedRoad) {
                    logElevatedRoadStatistic(elevatedRoadLayout.getVisibility());
                    elevatedRoadLayout.setVisibility(View.VISIBLE);
                } else {
                    elevatedRoadLayout.setVisibility(View.GONE);
                }
            }
        }

        //导航中通知按钮是否显示
        if (getStateMachineAdapter().isOperating()) {
            // The broadcast happens only in the operating state. It is true when either button
            // ended up visible.
            if (parallelRoadLayout.getVisibility() == View.VISIBLE || elevatedRoadLayout.getVisibility() == View.VISIBLE) {
                getWhiteboard().dispatch("show_parallel", Boolean.TRUE);
            } else {
                getWhiteboard().dispatch("show_parallel", Boolean.FALSE);
            }
        }
    }

    /**
     * Sends at most one exposure statistic, and only when the button was not already visible. The
     * first matching flag picks the id, with paraRoadFlag checked before the elevated flag. For
     * example, paraRoadFlag 0 with elevatedRoadFlag 1 sends the same id as
     * logElevatedRoadStatistic.
     */
    private void logRoadSwitchStatistic(int preVisibility) {
        if (preVisibility != View.VISIBLE) {
            if (parallelRoadStatus != null) {
                String cid = null;
                if (parallelRoadStatus.paraRoadFlag == ROAD_TYPE_MAIN) {
                    cid = "b_ditu_lv48xx58_mv";
                } else if (parallelRoadStatus.paraRoadFlag == ROAD_TYPE_SIDE) {
                    cid = "b_ditu_gv4w5gpa_mv";
                } else if (parallelRoadStatus.elevatedRoadFlag == ROAD_TYPE_MAIN) {
                    cid = "b_ditu_6oqi6nvz_mv";
                } else if (parallelRoadStatus.elevatedRoadFlag == ROAD_TYPE_SIDE) {
                    cid = "b_ditu_9a3grjxs_mv";
                }
                if (cid != null) {
                    NaviOceanStatistic.sendOcean(cid);
                }
            }
        }
    }

    private void logElevatedRoadStatistic(int preVisibility) {
        // Same hidden-to-visible rule, but only the elevated flag picks the id. Nothing is sent
        // before the first status arrives.
        if (preVisibility != View.VISIBLE && parallelRoadStatus != null) {
            String cid = null;
            if (parallelRoadStatus.elevatedRoadFlag == ROAD_TYPE_MAIN) {
                cid = "b_ditu_6oqi6nvz_mv";
            } else if (parallelRoadStatus.elevatedRoadFlag == ROAD_TYPE_SIDE) {
                cid = "b_ditu_9a3grjxs_mv";
            }
            if (cid != null) {
                NaviOceanStatistic.sendOcean(cid);
            }
        }
    }

    private void updateRoadIcons(NaviParallelRoadStatus roadStatus) {
        // Each button gets its icon and text from its own flag. Any other flag, including 0,
        // leaves the previous icon and text unchanged.
        switch (roadStatus.paraRoadFlag) {
            case ROAD_TYPE_MAIN:
                parallelRoadIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_icon_mainrd"));
                parallelRoadText.setText("切到主路");
                break;
            case ROAD_TYPE_SIDE:
                parallelRoadIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_icon_siderd"));
                parallelRoadText.setText("切到辅路");
                break;
            default:
                break;
        }

        switch (roadStatus.elevatedRoadFlag) {
            case ROAD_TYPE_MAIN:
                elevatedRoadIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_icon_onbridge"));
                elevatedRoadText.setText("切到桥上");
                break;
            case ROAD_TYPE_SIDE:
                elevatedRoadIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_icon_underbridge"));
                elevatedRoadText.setText("切到桥下");
                break;
            default:
                break;
        }
    }

    private final IParallelRoadListener parallelRoadListener = new IParallelRoadListener() {
        @Override
        public void onParallelRoadStatus(NaviParallelRoadStatus roadStatus) {
            // The status is stored and both presence flags are set before the icons and visibility
            // are updated, because updateVisibility reads those flags.
            parallelRoadStatus = roadStatus;
            hasParallelRoad = parallelRoadStatus.paraRoadFlag != 0;
            hasElevatedRoad = parallelRoadStatus.elevatedRoadFlag != 0;
            updateRoadIcons(roadStatus);
            updateVisibility(getViewOptions());
        }
    };

    private final StateMachineAdapter.OnOpAndOvChangeListener opAndOvChangeListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
        @Override
        public void onOpAndOvChanged(NaviStatusSnapshot naviStatusSnapshot) {
            // Overview or operating state changes alter which branch of updateVisibility applies,
            // so both buttons are recomputed.
            updateVisibility(getViewOptions());
        }
    };

    private final RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendChangeListener = new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
        @Override
        public void onRouteRecommendChanged(RouteRecommendSnapshot routeRecommendSnapshot) {
            // Starting or ending a route recommendation can hide or restore the buttons.
            updateVisibility(getViewOptions());
        }
    };

    // <editor-fold desc="Life Cycle & Notification" defaultstate="collapsed">
    @Override
    public void onNaviStop() {
        // Status callbacks and state notifications drive the buttons only from here until the next
        // onReroute.
        Navigator.getInstance().addParallelRoadListener(parallelRoadListener);
        getStateMachineAdapter().addOpAndOvListener(opAndOvChangeListener);
        getStateMachineAdapter().addRouteRecommendListener(routeRecommendChangeListener);
    }

    @Override
    public void onReroute() {
        // Detaches the same three listener instances attached in onNaviStop.
        Navigator.getInstance().removeParallelRoadListener(parallelRoadListener);
        getStateMachineAdapter().removeOpAndOvListener(opAndOvChangeListener);
        getStateMachineAdapter().removeRouteRecommendListener(routeRecommendChangeListener);
    }

    @Override
    public void onVisibilityChanged(boolean isShown, boolean isDay) {
        super.onVisibilityChanged(isShown, isDay);
        // Day or night styling and text colours are reapplied to both buttons on every visibility
        // change.
        parallelRoadLayout.setDayAndNightModel(isDay);
        elevatedRoadLayout.setDayAndNightModel(isDay);
        MNStyleManager.setTextColorRes(parallelRoadText, ResourceProxy.ColorId.mtnv_guide_button_text);
        MNStyleManager.setTextColorRes(elevatedRoadText, ResourceProxy.ColorId.mtnv_guide_button_text);
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions newOption, NaviViewOptions oldOption) {
        super.onViewOptionsChanged(newOption, oldOption);
        //是否显示或隐藏主辅路按钮
        if (newOption == null || oldOption == null) {
            return;
        }
        // Visibility is recomputed only when the parallel button option actually changes. A null
        // new or old option skips the recompute.
        if (newOption.isParallelButtonVisible() == oldOption.isParallelButtonVisible()) {
            return;
        }
        updateVisibility(newOption);
    }

    @Override
    public void onLoadingStateChanged(int loadingState) {
        // Any loading state change hides both buttons without a recompute. They come back on the
        // next updateVisibility trigger once loading has ended.
        parallelRoadLayout.setVisibility(View.GONE);
        elevatedRoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNaviStart() {
        // Starting navigation recomputes visibility from the current options and the last stored
        // road flags.
        updateVisibility(getViewOptions());
    }

    @Override
    public boolean alwaysShow() {
        return false;
    }

    // </editor-fold>

}
