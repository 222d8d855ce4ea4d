package com.dianping.shield.node.cellnode;

import com.dianping.agentsdk.framework.AgentInterface;

import java.util.ArrayList;

/**
 * The cell of one agent in Shield's node tree: the agent that owns it and its name (the agent's
 * reuse id); its sections hang below it.
 */
public class ShieldViewCell {

    public String name;
    public AgentInterface owner;
    public ArrayList<ShieldSection> shieldSections = new ArrayList<>();

    public ShieldSection getSection(int index) {
        return shieldSections.get(index);
    }
}
