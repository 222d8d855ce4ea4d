/*
 * Base holder for every debug board row; subclasses fill their view from the bean that the adapter
 * passes to bindViewHolder.
 */
package com.sankuai.saas.foundation.debug.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;

public abstract class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindViewHolder(int position, IItemBean iItemBean);
}
