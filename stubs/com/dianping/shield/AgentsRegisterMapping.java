// Stand-in for the Shield framework's local agent registry: the process's one map from each
// registered agent's key to its config (agent class or path).
package com.dianping.shield;

import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.HashMap;

public class AgentsRegisterMapping {

    private static final AgentsRegisterMapping INSTANCE = new AgentsRegisterMapping();

    private final HashMap<AgentRegisterKey, ShieldConfigInfo> agentConfigMap = new HashMap<>();

    public static AgentsRegisterMapping getInstance() {
        return INSTANCE;
    }

    public HashMap<AgentRegisterKey, ShieldConfigInfo> getAgentConfigMap() {
        return agentConfigMap;
    }
}
