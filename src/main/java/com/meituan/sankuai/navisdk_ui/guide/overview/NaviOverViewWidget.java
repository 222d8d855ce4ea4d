package com.meituan.sankuai.navisdk_ui.guide.overview;

import android.view.View;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OverviewSnapshot;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

/**
 * 导航中全览按钮：点击在全览与跟随之间切换。
 */
public class NaviOverViewWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {
    /**
     * 全览后自动回正的时间
     */
    private static final int OVERVIEW_RECOVER_MS = 8000;

    private final View overviewLayout;
    private final View overviewImage;

    private final StateMachineAdapter.OnOverViewChangeListener overviewListener = new StateMachineAdapter.OnOverViewChangeListener() {
        @Override
        public void onOverviewChanged(OverviewSnapshot overviewSnapshot) {
            updateState();
        }
    };

    public NaviOverViewWidget(AgentManager agentManager, View rootView) {
        super(agentManager, rootView);
        overviewLayout = findView(ResourceProxy.ViewId.mtnv_ll_overview);
        overviewImage = findView(ResourceProxy.ViewId.mtnv_overview_img);
        if (overviewLayout != null) {
            overviewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickWithUIState(isOverview() ? 1 : 0);
                }
            });
        }
    }

    private boolean isOverview() {
        StateMachineAdapter adapter = getStateMachineAdapter();
        return adapter != null && adapter.isOverview();
    }

    private void updateState() {
        if (overviewLayout != null) {
            boolean show = alwaysShow() || Navigator.getInstance().getCommonData().isNavigating();
            overviewLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (overviewImage != null) {
            overviewImage.setSelected(isOverview());
        }
    }

    /**
     * uiState 1: 当前在全览，点击退出全览；0: 进入全览，一段时间后自动回正。
     */
    @Override
    public void onClickWithUIState(int uiState) {
        StateMachineAdapter.StateMachineAdapterController controller = getStateMachineAdapterController();
        if (controller == null) {
            return;
        }
        if (uiState == 1) {
            controller.setOverviewStatus(false, false, 0, 0);
        } else {
            controller.setOverviewStatus(true, false, 0, OVERVIEW_RECOVER_MS);
        }
    }

    @Override
    public boolean alwaysShow() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        StateMachineAdapter adapter = getStateMachineAdapter();
        if (adapter != null) {
            adapter.addOverviewListener(overviewListener);
        }
        updateState();
    }

    @Override
    public void onStop() {
        super.onStop();
        StateMachineAdapter adapter = getStateMachineAdapter();
        if (adapter != null) {
            adapter.removeOverviewListener(overviewListener);
        }
    }

    @Override
    public void onNaviStart() {
        updateState();
    }
}
