package com.dianping.shield.node.adapter;

import android.view.View;

/**
 * The view a row's painting callback creates, and binds its data to.
 */
public class ShieldViewHolder {

    public final View itemView;

    public ShieldViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
