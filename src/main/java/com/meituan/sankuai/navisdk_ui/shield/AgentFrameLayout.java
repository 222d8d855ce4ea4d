/*
 * A FrameLayout that owns an AgentManager and serves as the parent lifecycle for the agents it
 * hosts. Construction creates the manager, registers the application context in its call manager
 * and sets the parent lifecycle state to 11. Subclasses then add agents through attachAgent. Each
 * host lifecycle callback is forwarded to the matching dispatch method of the manager, so agents
 * only follow the lifecycle if the host calls these methods.
 */
package com.meituan.sankuai.navisdk_ui.shield;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.BaseAgent;
import com.meituan.sankuai.navisdk.shild.lifecycle.IAgentLifeCycle;
import com.meituan.sankuai.navisdk.shild.whiteboard.IWhiteboard;
import com.meituan.sankuai.navisdk.utils.NaviLog;

public class AgentFrameLayout extends FrameLayout implements IAgentLifeCycle {

    /**
     * initAgent replaces this with the class name and hash code. toString returns it, so log lines
     * show which layout instance they came from.
     */
    protected String label = "AgentRelativeLayout";
    private AgentManager agentManager;
    /**
     * Only stored and read back through the IAgentLifeCycle accessors; nothing in this class
     * changes it on its own.
     */
    private int lifeStatus = 0;

    public AgentFrameLayout(Context context) {
        this(context, null);
    }

    public AgentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAgent must run first: until it sets the manager, getAgentManager returns null and
        // the next line would throw.
        initAgent(context);
        // 设置父容器的初始生命周期状态
        getAgentManager().setParentLifeCycleState(11);
    }

    /**
     * Returns null only when the manager has been cleared with setAgentManager(null).
     */
    public IWhiteboard getWhiteboard() {
        if (agentManager == null) {
            return null;
        }
        return agentManager.getWhiteboard();
    }

    protected void attachAgent(BaseAgent addAgent) {
        if (addAgent == null) {
            return;
        }

        // Only agents that still report status 11 are attached. Any other agent is logged and
        // dropped without being added.
        if (addAgent.getLifeStatus() != 11) {
            NaviLog.errorLog("\u26a0Agent life cycle is not Illegal!!!!!!!!!!!");
            return;
        }

        AgentManager agentManager = getAgentManager();
        if (agentManager != null) {
            // The agent is given its manager before addAgent runs, so it already holds the manager
            // while it is being added.
            addAgent.setAgentManager(agentManager);
            agentManager.addAgent(addAgent);
        } else {
            NaviLog.errorLog("\u26a0\ufe0faddTo() null agentManager !!!!!!!!!!!");
        }
    }

    public AgentManager getAgentManager() {
        return agentManager;
    }

    /**
     * Like the lifecycle forwards below, this relies on the manager that the constructor set.
     */
    public ICallManager getCallManager() {
        return agentManager.getCallManager();
    }

    @Override
    public int getLifeStatus() {
        return lifeStatus;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        agentManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        agentManager.dispatchParentCreate(saveInstanceState);
    }

    @Override
    public void onDestroy() {
        agentManager.dispatchParentDestroy();
    }

    @Override
    public void onLowMemory() {
        agentManager.dispatchParentLowMemory();
    }

    @Override
    public void onPause() {
        agentManager.dispatchParentPause();
    }

    @Override
    public void onRestart() {
        agentManager.dispatchParentReStart();
    }

    @Override
    public void onResume() {
        agentManager.dispatchParentResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        agentManager.dispatchSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        agentManager.dispatchParentStart();
    }

    @Override
    public void onStop() {
        agentManager.dispatchParentStop();
    }

    public void setAgentManager(AgentManager agentManager) {
        this.agentManager = agentManager;
    }

    @Override
    public void setLifeStatus(int lifeStatus) {
        this.lifeStatus = lifeStatus;
    }

    @Override
    public String toString() {
        return label;
    }

    private void initAgent(Context context) {
        label = this.getClass().getSimpleName() + "_" + this.hashCode();

        setAgentManager(new AgentManager(this));

        if (context != null) {
            // Registers the application context, not the context that was passed in, under
            // Context.class. A null context leaves nothing registered.
            getAgentManager().getCallManager().register(Context.class, context.getApplicationContext());
        }
    }
}
