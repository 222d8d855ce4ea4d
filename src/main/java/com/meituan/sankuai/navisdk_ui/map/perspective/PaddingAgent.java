/*
 * Works out how much space the map should keep clear at the top and publishes it on
 * "msg_key_top_space". The sum is the info panel's bottom edge (top plus height), plus the lane
 * space received on "msg_key_lane_space", plus a fixed extra from resources. A layout change of
 * the panel and a lane message each update their own part. Each dispatches the new sum only when
 * its part changed. The layout listener is removed in onDestroy.
 */
package com.meituan.sankuai.navisdk_ui.map.perspective;

import android.view.View;
import android.view.ViewGroup;

import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;

/**
 * 地图padding调整
 */
public class PaddingAgent extends BaseNaviAgent {
    private final int topExtraSpace = (int) PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_cl_top_info_topExtra);
    private final View infoPanelTopView;
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Top plus height is the panel's bottom inside its parent; for example, top 20 and
            // height 100, with lane 40 and extra 8, sends 168.
            int currentTopSpace = top + v.getHeight();
            if (lastTopSpace != currentTopSpace) {
                getWhiteboard().dispatch("msg_key_top_space", laneSpace + currentTopSpace + topExtraSpace);
            }
            // This is stored even when nothing was sent, so the lane handler always adds the
            // latest panel bottom.
            lastTopSpace = currentTopSpace;
        }
    };
    /**
     * Both parts start at 0, so the first layout with a nonzero bottom dispatches even before any
     * lane message.
     */
    private int laneSpace = 0;
    private int lastTopSpace = 0;


    public PaddingAgent(AgentManager agentManager, ViewGroup rootView) {
        super(agentManager, rootView, null);

        infoPanelTopView = findView(ResourceProxy.ViewId.mtnv_rl_info_panel_top);
        if (infoPanelTopView != null) {
            infoPanelTopView.addOnLayoutChangeListener(layoutChangeListener);
        }

        getAgentManager().getWhiteboard().register("msg_key_lane_space", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                // The lane payload comes as a Float and is cut to an int, so 40.7 becomes 40.
                int currentLane = ((Float) msg).intValue();
                if (laneSpace != currentLane) {
                    getWhiteboard().dispatch("msg_key_top_space", lastTopSpace + currentLane + topExtraSpace);
                }
                // Stored after the comparison, so a repeated lane value sends nothing.
                laneSpace = currentLane;
                return null;
            }
        });
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onDestroy() {
        if (infoPanelTopView != null) {
            infoPanelTopView.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }
}
