/*
 * Keeps a set of child agents in step with a parent lifecycle, and gives them a shared whiteboard
 * and call manager. Each dispatchParent* call first records the new state on the parent. It then
 * asks LifeCycleState which states each child still has to pass through, and runs the matching
 * callbacks in that order. addAgent runs the same catch-up for a newly added agent, so an agent
 * added late still receives the callbacks it missed. Lifecycle dispatch, add and remove are
 * synchronized on the manager, so a dispatch pass and a list change do not interleave.
 */
package com.meituan.sankuai.navisdk.shild;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManagerAgent;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.shild.lifecycle.IAgentLifeCycle;
import com.meituan.sankuai.navisdk.shild.lifecycle.LifeCycleState;
import com.meituan.sankuai.navisdk.shild.whiteboard.IWhiteboard;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.shild.whiteboard.WhiteboardAgent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Children are visited in the order they were added. The whiteboard and call manager are created
 * once per manager and shared by all its children.
 */
@Keep
public class AgentManager {
    /**
     * 子PD
     */
    private final CopyOnWriteArrayList<BaseAgent> childAgentList
            = new CopyOnWriteArrayList<BaseAgent>();
    /**
     * 白板
     */
    private IWhiteboard mWhiteboard;
    /**
     * 远程调用
     */
    private ICallManager mCallManager;
    /**
     * 父生命周期接口
     */
    private final IAgentLifeCycle mParentLifeCycle;
    private String TAG = "AgentManager";
    private String INFO = "AgentManager";

    /**
     * parentLifeCycle must be non-null: its class name is read here, and its lifeStatus is the
     * state every child is later brought up to.
     */
    public AgentManager(final IAgentLifeCycle parentLifeCycle) {
        mParentLifeCycle = parentLifeCycle;

        // 初始化白板
        if (mWhiteboard == null) {
            mWhiteboard = new WhiteboardAgent(this, null, new Whiteboard());
        }
        // Both services can be replaced later through setWhiteboard and setCallManager. Children
        // read them through the manager on every call, so a replacement is seen by all of them.
        if (mCallManager == null) {
            mCallManager = new CallManagerAgent(this, null, new CallManager());
        }

        TAG = parentLifeCycle.getClass().getSimpleName()
                + "_" + getClass().getSimpleName();

        INFO = "AM THIS:" + parentLifeCycle.getClass().getSimpleName();
    }

    private synchronized void disPatchAllChildAgentStatePath(final Bundle bundle) {
        for (BaseAgent child : childAgentList) {
            if (child == null) {
                continue;
            }
            disPatchChildAgentStatePath(child, bundle);
        }
    }

    /**
     * 分发子PD生命周期
     * @param child 子PD
     */
    private synchronized void disPatchChildAgentStatePath(final BaseAgent child
            , final Bundle bundle) {
        if (child == null) {
            return;
        }
        // Pending states compare the child's own status with the parent's current one. For
        // example, a child at INITIALIZED (11) under a RESUMED (14) parent gets [12, 13, 14], and
        // so receives onCreate, onStart and onResume in turn. A null or empty list means there is
        // nothing to do.
        final List<Integer> pendingStates
                = LifeCycleState.getPendingStates(child, mParentLifeCycle.getLifeStatus());
        // 分发状态
        if (pendingStates != null && !pendingStates.isEmpty()) {
            for (Integer integer : pendingStates) {
                disPatchChildState(child, integer, bundle);
            }
        }

    }

    /**
     * Runs one callback. For the ordered states and RESTART, it records that state on the child
     * only after the callback returns, so inside the callback getLifeStatus still reports the
     * previous state. LOW_MEMORY and SAVE_INSTANCE_STATE leave the child's status unchanged. Codes
     * with no case, such as 1–10 stepped through from UNKNOWN, fall to default and do nothing.
     */
    private void disPatchChildState(@Nullable final BaseAgent child, final int parentState
            , final Object object) {
        if (child == null) {
            return;
        }


        final int oldState = child.getLifeStatus();
        // 设置并通知变更
        switch (parentState) {
            case IAgentLifeCycle.CREATED:
                child.onCreate((Bundle) object);
                child.setLifeStatus(IAgentLifeCycle.CREATED);
                break;
            case IAgentLifeCycle.STARTED:
                child.onStart();
                child.setLifeStatus(IAgentLifeCycle.STARTED);
                break;
            case IAgentLifeCycle.RESUMED:
                child.onResume();
                child.setLifeStatus(IAgentLifeCycle.RESUMED);
                break;
            case IAgentLifeCycle.PAUSED:
                child.onPause();
                child.setLifeStatus(IAgentLifeCycle.PAUSED);
                break;
            case IAgentLifeCycle.STOPPED:
                child.onStop();
                child.setLifeStatus(IAgentLifeCycle.STOPPED);
                break;
            case IAgentLifeCycle.DESTROYED:
                child.onDestroy();
                child.setLifeStatus(IAgentLifeCycle.DESTROYED);
                break;
            case IAgentLifeCycle.RESTART:
                child.onRestart();
                child.setLifeStatus(IAgentLifeCycle.RESTART);
                break;
            case IAgentLifeCycle.LOW_MEMORY:
                child.onLowMemory();
                break;

            case IAgentLifeCycle.SAVE_INSTANCE_STATE:
                child.onSaveInstanceState((Bundle) object);
                break;
            default:
                break;
        }
    }

    /**
     * The parent state is written before the children are visited, because getPendingStates reads
     * it back through mParentLifeCycle. Always returns true.
     */
    private synchronized boolean dispatchParentStatePath(final int state
            , @Nullable final Bundle bundle) {
        setParentLifeCycleState(state);
        disPatchAllChildAgentStatePath(bundle);
        return true;
    }

    /**
     * 添加PD
     *
     * @param agent {@link BaseAgent}
     */
    public synchronized void addAgent(final BaseAgent agent) {
        if (agent == null) {
            return;
        }
        // Membership uses equals, which BaseAgent does not override, so adding the same instance
        // again is ignored.
        if (childAgentList.contains(agent)) {
            return;
        }
        childAgentList.add(agent);

        // Catches the new agent up to the parent's current state at once. Because the bundle is
        // null, a catch-up onCreate receives no saved state.
        disPatchChildAgentStatePath(agent, null);
    }

    public void dispatchActivityResult(final int requestCode, final int resultCode
            , final Intent data) {
        // Iterates a copy-on-write snapshot without taking the manager lock, so an agent that adds
        // or removes agents inside onActivityResult does not disturb this loop. Every listed child
        // is called, whatever its lifecycle status.
        for (BaseAgent agent : childAgentList) {
            if (agent instanceof BaseAgent) {
                agent.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 移除PD
     *
     * @param agent {@link BaseAgent}
     */
    public synchronized void removeAgent(final BaseAgent agent) {
        if (agent == null) {
            return;
        }
        // Only drops the agent from future dispatches; no callback is sent to it.
        childAgentList.remove(agent);
    }

    @Override
    public String toString() {
        // Builds INFO, then one line per child with its package name, its simple class name with a
        // ".java:0" suffix (or agent.toString() when the simple name is empty, as for anonymous
        // classes), and its hash code.
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(INFO);
        if (!childAgentList.isEmpty()) {
            stringBuffer.append('\n');
            stringBuffer.append("child=");
            for (BaseAgent agent : childAgentList) {
                final Class<? extends BaseAgent> targetClass = agent.getClass();
                String childInfo = targetClass.getSimpleName();
                if (TextUtils.isEmpty(childInfo)) {
                    childInfo = agent.toString();
                } else {
                    childInfo += ".java:" + 0;
                }
                stringBuffer.append("\n");
                stringBuffer.append(agent.getClass().getPackage().getName());
                stringBuffer.append(" (");
                stringBuffer.append(childInfo);
                stringBuffer.append(")");
                stringBuffer.append(" ");
                stringBuffer.append(agent.hashCode());
            }
        }

        return stringBuffer.toString();
    }

    public boolean dispatchParentCreate(@Nullable final Bundle bundle) {
        return dispatchParentStatePath(IAgentLifeCycle.CREATED, bundle);
    }

    public boolean dispatchParentDestroy() {
        return dispatchParentStatePath(IAgentLifeCycle.DESTROYED, null);
    }

    /**
     * While the parent's recorded state is LOW_MEMORY, an agent added through addAgent gets only
     * [LOW_MEMORY] from getPendingStates, and so receives just onLowMemory.
     */
    public boolean dispatchParentLowMemory() {
        return dispatchParentStatePath(IAgentLifeCycle.LOW_MEMORY, null);
    }

    public boolean dispatchParentPause() {
        return dispatchParentStatePath(IAgentLifeCycle.PAUSED, null);
    }

    /**
     * RESTART (101) lies outside the ordered range, so each live child jumps straight to it. A
     * following dispatchParentStart then moves the child from RESTART to STARTED in one step.
     */
    public boolean dispatchParentReStart() {
        return dispatchParentStatePath(IAgentLifeCycle.RESTART, null);
    }

    /**
     * Returning from PAUSED (15) to RESUMED (14) is a backward move, so children get onResume
     * alone.
     */
    public boolean dispatchParentResume() {
        return dispatchParentStatePath(IAgentLifeCycle.RESUMED, null);
    }

    public boolean dispatchParentStart() {
        return dispatchParentStatePath(IAgentLifeCycle.STARTED, null);
    }

    public boolean dispatchParentStop() {
        return dispatchParentStatePath(IAgentLifeCycle.STOPPED, null);
    }

    public boolean dispatchSaveInstanceState(@Nullable final Bundle bundle) {
        return dispatchParentStatePath(IAgentLifeCycle.SAVE_INSTANCE_STATE, bundle);
    }

    public ICallManager getCallManager() {
        return mCallManager;
    }

    public IWhiteboard getWhiteboard() {
        return mWhiteboard;
    }

    public void setCallManager(final ICallManager callCenter) {
        mCallManager = callCenter;
    }

    /**
     * Only records the state. No child is notified until the next dispatch, which then works out
     * pending states from this value.
     */
    public void setParentLifeCycleState(final int state) {
        mParentLifeCycle.setLifeStatus(state);
    }

    public IWhiteboard setWhiteboard(final IWhiteboard whiteboard) {
        mWhiteboard = whiteboard;
        return mWhiteboard;
    }
}
