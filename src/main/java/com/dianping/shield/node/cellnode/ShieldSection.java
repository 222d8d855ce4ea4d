package com.dianping.shield.node.cellnode;

import java.util.ArrayList;

/**
 * A section of Shield's node tree, in the cell that holds it; its rows hang below it.
 */
public class ShieldSection {

    public ShieldViewCell cellParent;
    public ArrayList<ShieldRow> shieldRows = new ArrayList<>();

    /** Its index among its cell's sections. */
    public int getSectionIndex() {
        return cellParent.shieldSections.indexOf(this);
    }
}
