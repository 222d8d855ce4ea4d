/*
 * Overview widget variant that always reports itself shown. Its click handling is replaced with a
 * log of the received UI state.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.view.View;

import com.meituan.sankuai.mtnavisdk.utils.FileOutputUtils;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.guide.overview.NaviOverViewWidget;

public class NaviCustomOverViewWidget extends NaviOverViewWidget {

    private static final String LOG_TAG = "NaviCustomOverViewWidget";


    public NaviCustomOverViewWidget(AgentManager agentManager, View parent) {
        super(agentManager, parent);
    }

    @Override
    public boolean alwaysShow() {
        return true;
    }


    @Override
    public void onClickWithUIState(int state) {
        FileOutputUtils.writeLog("UI组件化Test  " + LOG_TAG + " onClickWithUIState() called with: state = [" + state + "]");
    }
}
