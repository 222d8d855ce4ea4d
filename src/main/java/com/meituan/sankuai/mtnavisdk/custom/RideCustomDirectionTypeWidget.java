/*
 * Ride direction-type widget that keeps the parent's behaviour, ties its always-shown flag to the
 * footer debug option, and only writes a log line when clicked in any UI state.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.view.View;

import com.meituan.sankuai.mtnavisdk.utils.FileOutputUtils;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.guide.ride.RideDirectionTypeWidget;
import com.meituan.sankuai.navisdk_ui.utils.debugger.UIViewDebugOptions;

public class RideCustomDirectionTypeWidget extends RideDirectionTypeWidget {

    private static final String TAG = "RideCustomDirectionTypeWidget";

    public RideCustomDirectionTypeWidget(AgentManager agentManager, View viewRoot) {
        super(agentManager, viewRoot);
    }

    @Override
    public boolean alwaysShow() {
        // The footer option is read on each call, not stored, so changing it affects the next
        // query.
        return UIViewDebugOptions.getInstance().isShowFooter();
    }

    @Override
    public void onClickWithUIState(int btnState) {
        FileOutputUtils.writeLog("UI组件化Test  RideCustomDirectionTypeWidget " + "onClickWithUIState() called with: " + "state = [" + btnState + "]");
    }
}
