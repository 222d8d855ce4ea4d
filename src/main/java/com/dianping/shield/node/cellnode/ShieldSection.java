package com.dianping.shield.node.cellnode;

/**
 * A section of Shield's node tree, in the cell that holds it; its rows hang below it.
 */
public class ShieldSection {

    public ShieldViewCell cellParent;
}
