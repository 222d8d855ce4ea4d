/*
 * Parallel-route widget that keeps the parent's visibility behaviour and overrides only click
 * handling. That handler writes the received state to the file log without calling super, so the
 * parent's click response is skipped.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.view.View;

import com.meituan.sankuai.mtnavisdk.utils.FileOutputUtils;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.guide.parallel.NaviParallelRouteWidget;

public class NaviCustomParallelRouteWidget extends NaviParallelRouteWidget {
    public NaviCustomParallelRouteWidget(AgentManager mAgentManager, View mParent) {
        super(mAgentManager, mParent);
    }

    @Override
    public void onClickWithUIState(int state) {
        FileOutputUtils.writeLog("UI组件化Test  NaviCustomElevatedWidget onClickWithUIState() called with: state = [" + state + "]");
    }
}
