package com.dianping.shield.node.cellnode;

import com.dianping.agentsdk.framework.AgentInterface;

/**
 * The cell of one agent in Shield's node tree: the agent that owns it and its name (the agent's
 * reuse id); its sections hang below it.
 */
public class ShieldViewCell {

    public String name;
    public AgentInterface owner;
}
