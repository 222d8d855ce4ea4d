package com.dianping.shield.node.cellnode;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dianping.shield.node.useritem.DividerStyle;

import java.util.ArrayList;

/**
 * A section of Shield's node tree, in the cell that holds it, with what it sets above its first
 * row and below its last (a height of -1 is unset) and which row dividers it shows; its rows hang
 * below it.
 */
public class ShieldSection {

    public ShieldViewCell cellParent;
    public ArrayList<ShieldRow> shieldRows = new ArrayList<>();
    public View headerView;
    public int headerHeight = -1;
    public Drawable headerDivider;
    public View footerView;
    public int footerHeight = -1;
    public Drawable footerDivider;
    public DividerStyle.ShowType dividerShowType;

    /** Its index among its cell's sections. */
    public int getSectionIndex() {
        return cellParent.shieldSections.indexOf(this);
    }
}
