/*
 * Traffic panel widget that keeps the parent traffic widget's behaviour, ties its always-shown
 * flag to the trace debug option, and only writes a log line to a file when clicked in any UI
 * state.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.view.View;

import com.meituan.sankuai.mtnavisdk.utils.FileOutputUtils;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.guide.traffic.NaviTrafficViewWidget;
import com.meituan.sankuai.navisdk_ui.utils.debugger.UIViewDebugOptions;

/**
 * 导航交通信息面板
 */
public class NaviCustomTrafficViewWidget extends NaviTrafficViewWidget {

    public NaviCustomTrafficViewWidget(AgentManager agentManager, View viewRoot) {
        super(agentManager, viewRoot);
    }

    @Override
    public boolean alwaysShow() {
        // The trace option is read from the debug options singleton on every call rather than
        // stored in the widget.
        return UIViewDebugOptions.getInstance().isEnableTrace();
    }

    @Override
    public void onClickWithUIState(int btnState) {
        FileOutputUtils.writeLog("UI组件化Test  NaviCustomTrafficViewWidget " + "onClickWithUIState() called with: " + "state = [" + btnState + "]");
    }
}
