/*
 * Works out which states an agent must be moved through to reach a target state. Ordered states
 * from INITIALIZED to DESTROYED are filled in one by one on a forward move. Backward moves, and
 * moves to or from RESTART, LOW_MEMORY or SAVE_INSTANCE_STATE, reach the target in a single step.
 * AgentManager calls getPendingStates for each child and runs one callback per returned state.
 */
package com.meituan.sankuai.navisdk.shild.lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.shild.BaseAgent;
import com.meituan.sankuai.navisdk.utils.NaviLog;

import java.util.ArrayList;
import java.util.List;

public class LifeCycleState {
    public static final String TAG = "LifeCycleState";

    /**
     * 特殊状态
     */
    public static List<Integer> specialStates;

    static {
        // States outside the ordered range that may still be dispatched as single events. The list
        // is public and mutable, and getPendingStates reads it on every call.
        specialStates = new ArrayList<>();
        specialStates.add(IAgentLifeCycle.RESTART);
        specialStates.add(IAgentLifeCycle.LOW_MEMORY);
        specialStates.add(IAgentLifeCycle.SAVE_INSTANCE_STATE);
    }

    /**
     * 根据状态获取分发的状态
     *
     * @param baseAgent {@link BaseAgent} agent
     * @param newState {@link int} 新的状态
     * @return {@link List<Integer>} 可以分发的状态
     */
    @Nullable
    public static List<Integer> getPendingStates(final BaseAgent baseAgent, final int newState) {
        // Returns null for a null agent or when nothing changes. Returns an empty list when
        // neither state is in range or special, for example two unknown codes above 103. Otherwise
        // the states come back in dispatch order.
        if (baseAgent == null) {
            return null;
        }
        final int oldState = baseAgent.getLifeStatus();
        if (isNoChange(oldState, newState)) {
            return null;
        }
        final List<Integer> out = new ArrayList<Integer>();
        if (isLifeCycleRange(oldState, newState)) {
            if (oldState < newState) {
                // Forward move: CREATED (12) to STOPPED (16) gives [13, 14, 15, 16]. From UNKNOWN
                // (0) the list starts at 1.
                for (int i = oldState; i < newState; i++) {
                    out.add(i + 1);
                }
            } else {
                // Backward move: only the target, so PAUSED (15) to RESUMED (14) gives [14] with
                // no states in between.
                out.add(newState);
            }
        } else {
            // One side is out of range: STOPPED (16) to RESTART (101), or RESTART back to STARTED
            // (13), each yields just the target.
            if (specialStates.contains(oldState) || specialStates.contains(newState)) {
                out.add(newState);
            }
        }
        if (NaviLog.isLogEnabled()) {
            for (int i = 0; i < out.size(); i++) {
                String stateName = getStateName(out.get(i));
            }
        }
        return out;
    }

    /**
     * DESTROYED is terminal: once an agent has reached it, no further state is returned.
     */
    private static boolean isNoChange(final int oldState, final int newState) {
        return newState == oldState || oldState == IAgentLifeCycle.DESTROYED;
    }

    @NonNull
    public static String getStateName(final int state) {
        switch (state) {
            case IAgentLifeCycle.INITIALIZED:
                return "initialized";
            case IAgentLifeCycle.CREATED:
                return "created";
            case IAgentLifeCycle.STARTED:
                return "started";
            case IAgentLifeCycle.RESUMED:
                return "resumed";
            case IAgentLifeCycle.PAUSED:
                return "paused";
            case IAgentLifeCycle.STOPPED:
                return "stopped";
            case IAgentLifeCycle.DESTROYED:
                return "destroyed";
            case IAgentLifeCycle.RESTART:
                return "reStarted";
            case IAgentLifeCycle.LOW_MEMORY:
                return "lowMemory";
            case IAgentLifeCycle.SAVE_INSTANCE_STATE:
                return "saveInstance";
            case IAgentLifeCycle.UNKNOWN:
                return "unknown";
            default:
                return "notSupport " + state;
        }
    }

    /**
     * Both states must be at most DESTROYED (17). Nothing checks the lower bound, so UNKNOWN (0)
     * also counts as in range.
     */
    public static boolean isLifeCycleRange(final int oldState, final int newState) {
        return oldState <= IAgentLifeCycle.DESTROYED
                && newState <= IAgentLifeCycle.DESTROYED;
    }
}
