/*
 * Voice-view widget variant whose only change is that alwaysShow reports true unconditionally;
 * construction passes straight through to the parent.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.view.View;

import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.guide.voice.NaviVoiceViewWidget;

public class NaviAlwaysShowVoiceViewWidget extends NaviVoiceViewWidget {

    public NaviAlwaysShowVoiceViewWidget(AgentManager agentManager, View parent) {
        super(agentManager, parent);
    }

    @Override
    public boolean alwaysShow() {
        return true;
    }
}
