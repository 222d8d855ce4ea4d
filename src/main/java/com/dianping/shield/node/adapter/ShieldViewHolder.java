package com.dianping.shield.node.adapter;

import android.view.View;

/**
 * The view a node's painting callback creates, and binds its data to.
 */
public class ShieldViewHolder {

    public final View contentView;

    public ShieldViewHolder(View contentView) {
        this.contentView = contentView;
    }
}
