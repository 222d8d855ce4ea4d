/*
 * Shows the current road name from the latest NaviInfo in one TextView, and hides it whenever
 * guidance conditions rule it out. Every trigger (engine type change, operate state change,
 * loading events, view option changes, navigation start and new navigation info) funnels into
 * updateRoadName, which reads the cached naviInfo and the current view options. The operate
 * listener is registered in the constructor and removed in onDestroy.
 */
package com.meituan.sankuai.navisdk_ui.guide.roadname;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.OperateSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeListener;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

/**
 * 当前道路名称显示
 */
public class NaviCurrentRoadNameAgent extends BaseNaviAgent {
    private final StateMachineAdapter.OnOperateChangeListener operateListener;
    private final TextView roadNameView;

    /**
     * Null until the first non-null update arrives, and updateRoadName keeps the view hidden until
     * then.
     */
    private NaviInfo naviInfo; // 最近一次收到的导航信息

    public NaviCurrentRoadNameAgent(AgentManager agentManager, View rootView) {
        super(agentManager, rootView);
        roadNameView = (TextView) findView(ResourceProxy.ViewId.mtnv_tv_current_road);

        EngineTypeHelper.addListener(this, new EngineTypeListener() {
            @Override
            public void onEngineTypeChanged(boolean isWalking, NaviRouteMode oldMode, NaviRouteMode mode) {
                updateRoadName();
            }
        });
        operateListener = new StateMachineAdapter.OnOperateChangeListener() {
            @Override
            public void onOperateChanged(OperateSnapshot operateSnapshot) {
                updateRoadName();
            }
        };

        getStateMachineAdapter().addOperateListener(operateListener);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean isLandscape) {
        super.onVisibilityChanged(isVisible, isLandscape);
        MNStyleManager.setTextColorRes(roadNameView, ResourceProxy.ColorId.mtnv_guide_button_text);
        MNStyleManager.setBackgroundDrawableRes(roadNameView, ResourceProxy.DrawableXml.mtnv_bg_current_road_name_background);
    }

    @Override
    public void onLoadingTypeChanged(int loadingType) {
        super.onLoadingTypeChanged(loadingType);
        updateRoadName();
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);
        // A null update is ignored, so the last known road name stays in use.
        if (naviInfo == null) {
            return;
        }

        this.naviInfo = naviInfo;
        updateRoadName();
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions previous, NaviViewOptions options) {
        super.onViewOptionsChanged(previous, options);
        updateRoadName();
    }

    @Override
    public void onLoadingStateChanged(int loadingState) {
        super.onLoadingStateChanged(loadingState);
        updateRoadName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getStateMachineAdapter().removeOperateListener(operateListener);
    }

    @Override
    public void onLoadingMessageChanged(String msg, int loadingRequestId) {
        super.onLoadingMessageChanged(msg, loadingRequestId);
        updateRoadName();
    }

    @Override
    public void onNaviStart() {
        updateRoadName();
    }

    private boolean isRoadNameVisible(String roadName) {
        NaviViewOptions viewOptions = getViewOptions();
        // Without view options the name is treated as hidden.
        if(viewOptions == null)
            return false;

        boolean visibleFlag = getViewOptions().isCurrentRoadNameVisible();
        // An empty or null road name hides the view even when the option allows it.
        boolean roadNameExist = !TextUtils.isEmpty(roadName);

        return visibleFlag && roadNameExist;
    }

    private void updateRoadName() {
        if (roadNameView == null) {
            return;
        }

        // Each of these states hides the view but keeps its text, so the name can come back
        // without being set again.
        if (isLoading()) {
            roadNameView.setVisibility(View.GONE);
            return;
        }

        if (naviInfo == null) {
            roadNameView.setVisibility(View.GONE);
            return;
        }

        if (getStateMachineAdapter().isOperating()) {
            roadNameView.setVisibility(View.GONE);
            return;
        }

        if (isInDestGuidance()) {
            roadNameView.setVisibility(View.GONE);
            return;
        }

        String newRoadName = naviInfo.currentRoadName;
        if (isRoadNameVisible(newRoadName)) {
            roadNameView.setVisibility(View.VISIBLE);

            String oldRoadName = roadNameView.getText().toString();
            // Text is set only when it differs, which avoids redundant text updates on every
            // navigation tick.
            if (!TextUtils.equals(oldRoadName, newRoadName)) {
                roadNameView.setText(newRoadName);
            }
        } else {
            roadNameView.setVisibility(View.GONE);
            // Clearing the text makes the next visible update differ from "": for example, "A" is
            // hidden by the option and its text cleared, and when the option is enabled again ""
            // is not equal to "A", so "A" is set.
            roadNameView.setText("");
        }
    }
}
