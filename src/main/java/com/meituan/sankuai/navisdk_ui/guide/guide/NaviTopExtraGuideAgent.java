/*
 * Manages a drawer below the top info panel that announces the upcoming join action with an icon,
 * the prompt "随后" and a road name. It expands or collapses the drawer with a spring animation on
 * its translationY and resizes the top panel to follow. The first layout captures the panel's base
 * height and the slide distance, and join actions are ignored until that has happened. During the
 * animation the panel is never made shorter than the bottom of the ETA guide, whose visibility
 * comes from the whiteboard. Drawer visibility also follows "show_cross" messages and
 * operating/overview state changes while a cross is showing.
 */
package com.meituan.sankuai.navisdk_ui.guide.guide;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.MtJoinAction;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.AnimationUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;

public class NaviTopExtraGuideAgent extends BaseNaviAgent {
    private final RelativeLayout infoPanelTop = (RelativeLayout) findView(ResourceProxy.ViewId.mtnv_rl_info_panel_top);
    private final ConstraintLayout drawerLayout = (ConstraintLayout) findView(ResourceProxy.ViewId.mtnv_cl_info_drawer);
    private final ImageView directionIcon = drawerLayout.findViewById(ResourceProxy.ViewId.mtnv_img_drawer_direction_icon);
    private final TextView promptText = drawerLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_drawer_prompt_info);
    private final TextView routeText = drawerLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_drawer_route_info);
    /**
     * Stays 0 until the first layout pass, and showJoinAction uses that zero as its not-ready
     * guard.
     */
    private int panelBaseHeight;
    private float dragDistance;
    private float slideDistance;
    private final boolean isLocked = false;
    /**
     * The last requested drawer state. Navigation info updates request the same state repeatedly,
     * and this flag keeps those calls from restarting the animation.
     */
    private boolean expanded;

    public NaviTopExtraGuideAgent(AgentManager parent, View view) {
        super(parent, view);
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                panelBaseHeight = infoPanelTop.getHeight();
                // The slide distance is 68% of the drawer height, so a 200 px drawer gives 136 px.
                dragDistance = drawerLayout.getHeight() * 0.68f;
                slideDistance = dragDistance;
                drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void animateDrawer(boolean expanded) {
        // Asking for the state the drawer already has does nothing.
        if (this.expanded == expanded) {
            return;
        }
        // Expanding starts the animation at slideDistance and collapsing starts it at 0. The flag
        // is updated before the animator starts.
        final float begin = expanded ? slideDistance : 0;
        this.expanded = expanded;
        final ValueAnimator animator = AnimationUtils.createSpringAnimator(drawerLayout, "translationY",
                begin, 1.25F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Float newDist = TypeUtil.castOrNull(animation.getAnimatedValue(), Float.class);
                if (newDist != null) {
                    final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) infoPanelTop.getLayoutParams();
                    // Negative values are clamped to 0, so the panel never drops below its base
                    // height. For example, a base of 300 and a value of 136 give 436.
                    layoutParams.height = (int) (panelBaseHeight + Math.max(newDist, 0));
                    // The height is then raised to at least the ETA guide's bottom, so a bottom at
                    // 450 lifts 436 to 450.
                    layoutParams.height = Math.max(layoutParams.height, getEtaGuideBottom());
                    infoPanelTop.setLayoutParams(layoutParams);
                }
            }
        });
        animator.start();
    }

    private int getEtaGuideBottom() {
        // When the ETA agent does not report its guide as enabled, the result is 0 and only the
        // base height applies.
        if (!TypeUtil.toBoolean(ListUtils.getSingleElement(getWhiteboard().dispatch("get_eta_info_guide_visibility", null)))) {
            return 0;
        }
        // Only direct children of the top panel are searched. If the guide is not found among
        // them, the result is 0.
        for (int i = 0; i < infoPanelTop.getChildCount(); i++) {
            final View v = infoPanelTop.getChildAt(i);
            if (v.getId() == ResourceProxy.ViewId.mtnv_cl_info_eta_guide) {
                return v.getBottom();
            }
        }
        return 0;
    }

    private void showJoinAction(MtJoinAction action) {
        if (panelBaseHeight == 0) {
            return;
        }
        if (isNavigating2()) {
            animateDrawer(false);
        }
        // A non-null action fills the drawer and expands it, and a null action collapses it.
        if (action != null) {
            directionIcon.setImageBitmap(NaviImageLoader.getBitmap(UIConvertUtils.getTopInfoIconName(action.iconType)));
            promptText.setText("随后");
            routeText.setText(action.roadName);
            animateDrawer(true);
        } else {
            animateDrawer(false);
        }
    }

    @Override
    public void onNaviStart() {
        // Because expanded starts out false, the first start with the drawer collapsed returns at
        // once.
        animateDrawer(false);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);
        // An update without info leaves the drawer as it is.
        if (naviInfo == null) {
            return;
        }
        showJoinAction(naviInfo.mtJoinAction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null data makes the drawer visible. Non-null data hides it unless the map is operating
        // or in overview, and in those states its visibility is left unchanged.
        getWhiteboard().register("show_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                if (data == null) {
                    drawerLayout.setVisibility(View.VISIBLE);
                } else {
                    final boolean isOperating = getStateMachineAdapter().isOperating();
                    final boolean isOverview = getStateMachineAdapter().isOverview();
                    if (!isOperating && !isOverview) {
                        drawerLayout.setVisibility(View.INVISIBLE);
                    }
                }
                return null;
            }
        });
        // The listener added here is removed in onDestroy so that it does not outlive the agent.
        getStateMachineAdapter().addOpAndOvListener(opAndOvListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getStateMachineAdapter().removeOpAndOvListener(opAndOvListener);
    }

    /**
     * This runs only while "get_showing_cross" reports true. In that case the drawer is visible
     * when the snapshot reports guiding or paused, and invisible otherwise.
     */
    private final StateMachineAdapter.OnOpAndOvChangeListener opAndOvListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
        @Override
        public void onOpAndOvChanged(NaviStatusSnapshot status) {
            if (TypeUtil.toBoolean(ListUtils.getSingleElement(getWhiteboard().dispatch("get_showing_cross", null)))) {
                final boolean isOperating = status.getGuiding();
                final boolean isOverview = status.getPaused();
                drawerLayout.setVisibility(isOperating || isOverview ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };
}
