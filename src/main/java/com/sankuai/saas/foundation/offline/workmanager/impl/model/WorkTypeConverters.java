package com.sankuai.saas.foundation.offline.workmanager.impl.model;

import com.sankuai.saas.foundation.offline.workmanager.BackoffPolicy;
import com.sankuai.saas.foundation.offline.workmanager.NetworkType;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;

/**
 * The int codes stored for states, backoff policies and network types. The queries of
 * WorkSpecDao_Impl compare against these literal codes: states are 0 ENQUEUED, 1 RUNNING,
 * 2 SUCCEEDED, 3 FAILED, 4 BLOCKED, 5 CANCELLED.
 */
public final class WorkTypeConverters {

    private WorkTypeConverters() {
    }

    public static int stateToInt(WorkInfo.State state) {
        return state.ordinal();
    }

    public static WorkInfo.State intToState(int value) {
        WorkInfo.State[] states = WorkInfo.State.values();
        if (value < 0 || value >= states.length) {
            throw new IllegalArgumentException("Could not convert " + value + " to State");
        }
        return states[value];
    }

    public static int backoffPolicyToInt(BackoffPolicy backoffPolicy) {
        return backoffPolicy.ordinal();
    }

    public static BackoffPolicy intToBackoffPolicy(int value) {
        BackoffPolicy[] policies = BackoffPolicy.values();
        if (value < 0 || value >= policies.length) {
            throw new IllegalArgumentException("Could not convert " + value + " to BackoffPolicy");
        }
        return policies[value];
    }

    public static int networkTypeToInt(NetworkType networkType) {
        return networkType.ordinal();
    }

    public static NetworkType intToNetworkType(int value) {
        NetworkType[] types = NetworkType.values();
        if (value < 0 || value >= types.length) {
            throw new IllegalArgumentException("Could not convert " + value + " to NetworkType");
        }
        return types[value];
    }

    /**
     * Content uri triggers are kept as the blob they were stored as.
     */
    public static byte[] contentUriTriggersToByteArray(byte[] triggers) {
        return triggers;
    }

    public static byte[] byteArrayToContentUriTriggers(byte[] bytes) {
        return bytes;
    }
}
