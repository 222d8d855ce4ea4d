/*
 * Accessors an agent offers for its view, its manager and the services shared across that manager.
 * BaseAgent answers the service calls by delegating to its AgentManager.
 */
package com.meituan.sankuai.navisdk.shild;

import android.view.View;

import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.IWhiteboard;

public interface IAgentManager {
    ICallManager getCallManager();

    View getView();

    IWhiteboard getWhiteboard();

    //获取与设置agentManager
    AgentManager getAgentManager();
    void setAgentManager(AgentManager agentManager);
}
