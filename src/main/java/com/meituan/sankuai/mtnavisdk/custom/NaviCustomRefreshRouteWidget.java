/*
 * Route-refresh widget whose forced visibility follows the grid debug option, and whose click
 * handler writes only a fixed log line.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.view.View;

import com.meituan.sankuai.mtnavisdk.utils.FileOutputUtils;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.map.route.NaviRefreshRouteWidget;
import com.meituan.sankuai.navisdk_ui.utils.debugger.UIViewDebugOptions;

/**
 * 自定义路线刷新组件
 */
public class NaviCustomRefreshRouteWidget extends NaviRefreshRouteWidget {

    public NaviCustomRefreshRouteWidget(AgentManager agentManager, View parent) {
        super(agentManager, parent);
    }

    @Override
    public boolean alwaysShow() {
        // Read on every call, so toggling the grid option in UIViewDebugOptions changes the result
        // without recreating the widget.
        return UIViewDebugOptions.getInstance().isShowGrid();
    }

    @Override
    public void onClickWithUIState(int state) {
        // super is not called, so the parent's click handling is skipped whatever the state.
        FileOutputUtils.writeLog("UI组件化Test  NaviCustomRefreshRouteWidget onClickWithUIState() called with: state");
    }
}
