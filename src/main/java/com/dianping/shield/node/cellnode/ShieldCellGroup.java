package com.dianping.shield.node.cellnode;

/**
 * A group of cells of Shield's node tree, as the adapter hands them to the cell manager's
 * features on each notification.
 */
public class ShieldCellGroup {
}
