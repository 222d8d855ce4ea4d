/*
 * Shows or hides a row of lane images in response to whiteboard messages and state-machine
 * listeners. A "show_lane" message stores the lane data, a "hide_lane" message clears it, and
 * "show_cross" or listener events ask for a refresh. Every redraw goes through refreshLane, which
 * stops early while lane lines are switched off, the user is operating or a route is being
 * recommended, and hands the drawing to NaviLaneHelper.populateLanes. updateVisibility then asks
 * the whiteboard whether a cross view is showing and publishes the lane space through
 * "msg_key_lane_space" (this value, or 0 when hidden).
 */
package com.meituan.sankuai.navisdk_ui.guide.lane;

import android.view.View;
import android.widget.LinearLayout;

import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.RouteRecommendAdapter;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OperateSnapshot;
import com.meituan.sankuai.navisdk.state.data.RouteRecommendSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviLaneInfo;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;

public class NaviLaneAgent extends BaseNaviAgent {
    private final LinearLayout rootLayout;

    /**
     * Despite the name, this holds pixels: dp2px converts 63dp once, at construction.
     */
    private final float laneSpaceDp = PhoneUtils.dp2px(63.0F);
    /**
     * Set by "show_lane" and cleared by "hide_lane" and onDestroy. While false, refreshLane
     * empties the layout and updateVisibility keeps it hidden.
     */
    private boolean laneRequested;
    private NaviLaneInfo laneInfo;
    private final StateMachineAdapter.OnOperateChangeListener operateListener;

    private final RouteRecommendAdapter.OnRouteRecommendChangeListener routeRecommendListener;

    public NaviLaneAgent(AgentManager agentManager, View view) {
        super(agentManager, view);
        rootLayout = (LinearLayout) findView(ResourceProxy.ViewId.mtnv_ll_guide_lane_root);
        getWhiteboard().register("show_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                // A null payload runs a full non-forced refresh, which may render. Any other
                // payload only recomputes visibility from the views already drawn.
                if (obj == null) {
                    refreshLaneFor("MSG_KEY_SHOW_CROSS");
                } else {
                    updateVisibility();
                }
                return null;
            }
        });
        getWhiteboard().register("show_lane", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                // The flag is set even when the payload is not NaviLaneInfo. In that case nothing
                // is drawn now, but later refreshes are no longer blocked.
                laneRequested = true;
                if (obj instanceof NaviLaneInfo) {
                    laneInfo = (NaviLaneInfo) obj;
                    // Forcing makes new data replace lanes that are already drawn, which a plain
                    // refresh would keep.
                    refreshLane("MSG_KEY_SHOW_LANE", true);
                }
                return null;
            }
        });
        getWhiteboard().register("hide_lane", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                laneRequested = false;
                clearLane();
                return null;
            }
        });
        this.operateListener = new StateMachineAdapter.OnOperateChangeListener() {
            @Override
            public void onOperateChanged(OperateSnapshot snapshot) {
                // When operating ends, the refresh is not forced, so existing lane views are
                // reused if any remain.
                if (!snapshot.getOperating()) {
                    refreshLaneFor("Operate");
                } else {
                    hideLaneView();
                }
            }
        };
        this.routeRecommendListener = new RouteRecommendAdapter.OnRouteRecommendChangeListener() {
            @Override
            public void onRouteRecommendChanged(RouteRecommendSnapshot snapshot) {
                if (!snapshot.getRecommended()) {
                    refreshLaneFor("RouteRecommend");
                } else {
                    hideLaneView();
                }
            }
        };
    }

    /**
     * Removing the children makes the next non-forced refresh re-render. Nulling laneInfo makes
     * renderLane do nothing until another "show_lane" arrives.
     */
    private void clearLane() {
        hideLaneView();
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        laneInfo = null;
    }

    private void renderLane() {
        if (rootLayout != null && laneInfo != null) {
            NaviLaneHelper.populateLanes(rootLayout, laneInfo, false);
        }
    }

    private void hideLaneView() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The guards run in a fixed order: view options, lane-line switch, operating, recommending,
     * then the request flag. Only the last one clears state; the others return and leave the
     * current views as they are.
     */
    private void refreshLane(String reason, boolean force) {
        if (getViewOptions() == null) {
            return;
        }
        if (!getViewOptions().isLaneLineVisible()) {
            return;
        }
        if (getStateMachineAdapter().isOperating()) {
            return;
        }
        if (getStateMachineAdapter().isRecommending()) {
            return;
        }
        if (!laneRequested) {
            clearLane();
            return;
        }
        // Rendering happens only when nothing is drawn yet or when forced. Otherwise the existing
        // children stay and only visibility is recomputed.
        if (rootLayout.getChildCount() == 0 || force) {
            renderLane();
        }
        updateVisibility();
    }

    private void updateVisibility() {
        if (rootLayout == null) {
            return;
        }
        if (rootLayout.getChildCount() == 0) {
            rootLayout.setVisibility(View.GONE);
            return;
        }
        // The dispatch result is reduced to its single element and converted to a boolean. That
        // boolean says whether a cross view is currently showing.
        boolean crossVisible = TypeUtil.toBoolean(ListUtils.getSingleElement(getWhiteboard().dispatch("get_showing_cross", null)));
        // Lanes are shown only when no cross view is up, lanes are still requested and the options
        // allow lane lines.
        if (!crossVisible && laneRequested && getViewOptions().isLaneLineVisible()) {
            rootLayout.setVisibility(View.VISIBLE);
            getWhiteboard().dispatch("msg_key_lane_space", laneSpaceDp);
        } else {
            rootLayout.setVisibility(View.GONE);
            getWhiteboard().dispatch("msg_key_lane_space", 0F);
        }
    }

    @Override
    public void onNaviStart() {
        hideLaneView();
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // From here on, operate and route-recommend changes drive refreshes or hides through the
        // two listeners.
        getStateMachineAdapter().addOperateListener(operateListener);
        getStateMachineAdapter().addRouteRecommendListener(routeRecommendListener);
    }

    @Override
    public void onReroute() {
        super.onReroute();
        // Detaches both listeners, so later state-machine changes no longer refresh or hide lanes.
        getStateMachineAdapter().removeOperateListener(operateListener);
        getStateMachineAdapter().removeRouteRecommendListener(routeRecommendListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is reset before clearing, so no later message can re-show lanes without a new
        // "show_lane".
        laneRequested = false;
        clearLane();
    }

    private void refreshLaneFor(String reason) {
        refreshLane(reason, false);
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldValue, NaviViewOptions newValue) {
        // The first assignment (oldValue null) is ignored. Only later option changes recompute
        // visibility.
        if (oldValue != null) {
            updateVisibility();
        }
    }
}
