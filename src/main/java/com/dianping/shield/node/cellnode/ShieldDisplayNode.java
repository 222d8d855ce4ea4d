package com.dianping.shield.node.cellnode;

import com.dianping.shield.node.PositionType;

/**
 * One item that a Shield list shows: the data it shows, in the row that holds it (none for a node
 * that floats alone), and what the divider processors worked out to show around it.
 */
public class ShieldDisplayNode {

    public ShieldRow rowParent;
    public Object data;
    public DividerConfigInfo dividerConfigInfo;

    /** Where its row stands among its section's rows (null for a node in no section's rows). */
    public PositionType positionType() {
        if (rowParent == null || rowParent.sectionParent == null) {
            return null;
        }
        int index = rowParent.getRowIndex();
        int count = rowParent.sectionParent.shieldRows.size();
        if (index < 0) {
            return null;
        }
        if (count == 1) {
            return PositionType.SINGLE;
        }
        if (index == 0) {
            return PositionType.FIRST;
        }
        return index == count - 1 ? PositionType.LAST : PositionType.MIDDLE;
    }
}
