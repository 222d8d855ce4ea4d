package com.meituan.sankuai.navisdk_ui.guide.parallel;

import android.view.View;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

/**
 * 主辅路切换按钮：有可切换的平行道路时显示，点击切到另一条道路。
 */
public class NaviParallelRouteWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {
    /**
     * 平行道路下标：0 主路，1 辅路
     */
    private static final int ROAD_MAIN = 0;
    private static final int ROAD_SIDE = 1;

    private final View parallelLayout;
    private int currentRoad = ROAD_MAIN;

    public NaviParallelRouteWidget(AgentManager agentManager, View rootView) {
        super(agentManager, rootView);
        parallelLayout = findView(ResourceProxy.ViewId.mtnv_ll_parallel_road);
        if (parallelLayout != null) {
            parallelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickWithUIState(currentRoad);
                }
            });
        }
        updateVisibility();
    }

    private int otherRoad(int road) {
        return road == ROAD_MAIN ? ROAD_SIDE : ROAD_MAIN;
    }

    private void updateVisibility() {
        if (parallelLayout == null) {
            return;
        }
        boolean available = Navigator.getInstance().getCommonData().isNavigating()
                && Navigator.getInstance().isParallelRoadAvailable(otherRoad(currentRoad));
        parallelLayout.setVisibility(alwaysShow() || available ? View.VISIBLE : View.GONE);
    }

    /**
     * uiState 是当前所在道路的下标，点击切到另一条。
     */
    @Override
    public void onClickWithUIState(int uiState) {
        int target = otherRoad(uiState);
        if (!Navigator.getInstance().isParallelRoadAvailable(target)) {
            return;
        }
        Navigator.getInstance().switchParallelRoad(target);
        currentRoad = target;
        updateVisibility();
    }

    @Override
    public boolean alwaysShow() {
        return false;
    }

    @Override
    public void onNaviStart() {
        updateVisibility();
    }
}
