package com.dianping.shield.node.cellnode;

/**
 * A row of Shield's node tree, in the section that holds it; its display nodes hang below it.
 */
public class ShieldRow {

    public ShieldSection sectionParent;
}
