/*
 * Continue-navigation widget that never forces itself to stay visible. Its click handling is
 * replaced by a single file-log line that records the UI state it receives.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.view.View;

import com.meituan.sankuai.mtnavisdk.utils.FileOutputUtils;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.guide.continueNavi.ContinueNaviWidget;

/**
 * 自定义继续导航组件
 */
public class CustomContinueNaviWidget extends ContinueNaviWidget {

    private static final String LOG_TAG = "CustomContinueNaviWidget";

    public CustomContinueNaviWidget(AgentManager agentManager, View parent) {
        super(agentManager, parent);
    }

    @Override
    public boolean alwaysShow() {
        return false;
    }

    @Override
    public void onClickWithUIState(int state) {
        FileOutputUtils.writeLog("UI组件化Test  " + LOG_TAG + " onClickWithUIState() called with: state = [" + state + "]");
    }
}
