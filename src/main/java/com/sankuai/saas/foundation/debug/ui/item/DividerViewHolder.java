/*
 * Inflates a fixed divider layout as a list row; binding does nothing because the row shows no
 * item data, so any bean passed to it is ignored.
 */
package com.sankuai.saas.foundation.debug.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.debug.ui.adapter.RecyclerViewHolder;
import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;

public class DividerViewHolder extends RecyclerViewHolder {

    public DividerViewHolder(Context context,
                             ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.saas_foundation_debug_item_divider, parent, false));
    }

    @Override
    public void bindViewHolder(int position, IItemBean itemBean) {

    }
}
