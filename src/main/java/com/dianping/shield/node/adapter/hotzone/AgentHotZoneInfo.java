package com.dianping.shield.node.adapter.hotzone;

/**
 * An agent's item, by the agent's name, with its place against a hot zone.
 */
public class AgentHotZoneInfo {

    public String agentName;
    public HotZoneLocation location;

    public AgentHotZoneInfo(String agentName, HotZoneLocation location) {
        this.agentName = agentName;
        this.location = location;
    }
}
