package com.dianping.shield.node.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.shield.node.cellnode.ShieldDisplayNode;

/**
 * The row view of a Shield list: a frame that holds the content view of one display node.
 */
public class DisplayNodeContainer extends FrameLayout {

    private ShieldDisplayNode node;

    public DisplayNodeContainer(Context context) {
        super(context);
    }

    /**
     * Shows the given content view in place of whatever the container held.
     */
    public void setSubView(View subView) {
        removeAllViews();
        if (subView != null) {
            addView(subView);
        }
    }

    /**
     * The display node whose content this container shows.
     */
    public ShieldDisplayNode getNode() {
        return node;
    }

    public void setNode(ShieldDisplayNode node) {
        this.node = node;
    }

    /** The view holder of the node it shows (null without one). */
    public ShieldViewHolder getViewHolder() {
        return node != null ? node.viewHolder : null;
    }
}
