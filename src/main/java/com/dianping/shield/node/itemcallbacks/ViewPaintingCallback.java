package com.dianping.shield.node.itemcallbacks;

import android.content.Context;
import android.view.ViewGroup;

import com.dianping.shield.node.adapter.ShieldViewHolder;
import com.dianping.shield.node.cellnode.NodePath;

/**
 * Creates a row's view holder for its view type, and binds the row's data to it.
 */
public interface ViewPaintingCallback<T extends ShieldViewHolder> {

    T createViewHolder(Context context, ViewGroup parent, String viewType);

    void bindViewHolder(T viewHolder, Object data, NodePath path);
}
