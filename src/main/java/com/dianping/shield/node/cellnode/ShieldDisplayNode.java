package com.dianping.shield.node.cellnode;

import android.content.Context;
import android.view.ViewGroup;

import com.dianping.shield.node.PositionType;
import com.dianping.shield.node.adapter.ShieldViewHolder;
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback;

/**
 * One item that a Shield list shows: the data it shows, in the row that holds it (none for a node
 * that floats alone), and what the divider processors worked out to show around it.
 */
public class ShieldDisplayNode {

    public ShieldRow rowParent;
    public Object data;
    public DividerConfigInfo dividerConfigInfo;
    /** Paints the node: creates its view holder for its view type and binds its data to it. */
    public ViewPaintingCallback viewProvider;
    public String viewType;
    public ShieldViewHolder viewHolder;

    /** Has its painter create its view holder (none without a painter). */
    public void createViewHolder(Context context, ViewGroup parent) {
        if (viewProvider != null) {
            viewHolder = viewProvider.createViewHolder(context, parent, viewType);
        }
    }

    /** Has its painter bind its data to its view holder, with its row's path. */
    public void bindViewHolder() {
        if (viewProvider != null && viewHolder != null) {
            viewProvider.bindViewHolder(viewHolder, data, rowParent != null ? rowParent.getNodePath() : null);
        }
    }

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
