package com.dianping.shield.node.cellnode;

/**
 * A row of Shield's node tree, in the section that holds it, with whether its top and bottom
 * dividers show; its display nodes hang below it.
 */
public class ShieldRow {

    public ShieldSection sectionParent;
    public boolean topDividerShown = true;
    public boolean bottomDividerShown = true;

    /** Its index among its section's rows (-1 for a row that is not one of them). */
    /** Where the row stands in the page's node tree; null until the tree places it. */
    public NodePath nodePath;

    public NodePath getNodePath() {
        return nodePath;
    }

    public int getRowIndex() {
        return sectionParent.shieldRows.indexOf(this);
    }
}
