package com.dianping.agentsdk.framework;

/**
 * A registered agent: its class and its index ("group.position", zero-padded) that orders it on
 * the page. A registered class that is not an agent is kept in nonAgentClass.
 */
public class AgentInfo {

    public Class<? extends AgentInterface> agentClass;
    public String index;
    public Class<?> nonAgentClass;

    public AgentInfo(Class<? extends AgentInterface> agentClass, String index) {
        this.agentClass = agentClass;
        this.index = index;
    }
}
