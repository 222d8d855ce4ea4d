/*
 * Base class for agents: every lifecycle hook is a no-op, and the owning manager's whiteboard and
 * call manager are reachable through it. A new agent starts at INITIALIZED. The constructor stores
 * the manager but does not register with it, so callbacks only begin after AgentManager.addAgent.
 */
package com.meituan.sankuai.navisdk.shild;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;

import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.shild.lifecycle.IAgentLifeCycle;
import com.meituan.sankuai.navisdk.shild.whiteboard.IWhiteboard;

public class BaseAgent implements IAgent {
    private AgentManager agentManager;
    private int lifeStatus = IAgentLifeCycle.UNKNOWN;
    public String name;
    /**
     * View，可以为null
     */
    protected View view;

    public BaseAgent(final AgentManager agentManager, final String name) {
        this(agentManager, null, name);
    }

    public BaseAgent(final AgentManager agentManager, final View view) {
        this(agentManager, view, null);
    }

    /**
     * A null name falls back to the simple class name, which toString then uses.
     */
    public BaseAgent(final AgentManager agentManager, final View view, final String name) {
        if (name == null) {
            this.name = getClass().getSimpleName();
        } else {
            this.name = name;
        }
        this.view = view;
        setAgentManager(agentManager);
        setLifeStatus(IAgentLifeCycle.INITIALIZED);
    }

    /**
     * Requires a non-null view from the constructor, since getView() is dereferenced directly.
     */
    public final <T extends View> T findView(@IdRes final int id) {
        return getView().findViewById(id);
    }

    public void onVisibilityChanged(boolean visible, boolean primary) {}

    @Override
    public ICallManager getCallManager() {
        // Looked up through the manager on every call, so a replaced call manager is seen here;
        // requires a non-null agentManager.
        return agentManager.getCallManager();
    }

    @Override
    public int getLifeStatus() {
        return lifeStatus;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public IWhiteboard getWhiteboard() {
        return agentManager.getWhiteboard();
    }

    @Override
    public void onRestart() {}

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {}

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Called by AgentManager after each callback returns, so a hook sees the state it is leaving,
     * not the one being entered.
     */
    @Override
    public void setLifeStatus(final int destLifeCycle) {
        lifeStatus = destLifeCycle;
    }

    @Override
    public String toString() {
        return name + "_" + hashCode();
    }

    @Override
    public AgentManager getAgentManager() {
        return agentManager;
    }

    @Override
    public void setAgentManager(AgentManager agentManager) {
        this.agentManager = agentManager;
    }
}
