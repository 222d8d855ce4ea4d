package com.dianping.shield.node.cellnode;

import android.graphics.drawable.Drawable;

import com.dianping.agentsdk.framework.AgentInterface;

import java.util.ArrayList;

/**
 * The cell of one agent in Shield's node tree: the agent that owns it and its name (the agent's
 * reuse id), with the gaps and dividers it sets for its sections' first and last rows (a gap of -1
 * is unset); its sections hang below it.
 */
public class ShieldViewCell {

    public String name;
    public AgentInterface owner;
    public ArrayList<ShieldSection> shieldSections = new ArrayList<>();
    public int headerGap = -1;
    public Drawable headerDivider;
    public int footerGap = -1;
    public Drawable footerDivider;

    public ShieldSection getSection(int index) {
        return shieldSections.get(index);
    }
}
