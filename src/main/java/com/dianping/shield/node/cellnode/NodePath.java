package com.dianping.shield.node.cellnode;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.IndexPath;

/**
 * Where a row stands in the page's node tree: its agent, cell, section and row, the row's type,
 * and its indexes (section, row, and the item's index within the row).
 */
public class NodePath {

    public AgentInterface agent;

    public ShieldViewCell cell;

    public ShieldSection section;

    public ShieldRow row;

    public CellType rowType;

    public IndexPath indexPath;
}
