/*
 * Declares the four adapter callbacks a subclass must supply (create, bind, item count and view
 * type) without extending RecyclerView.Adapter itself.
 */
package com.meituan.hotel.android.hplus.recycleradapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * rv代理adapter
 */
public abstract class ProxyAdapter {

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getItemCount();

    public abstract int getItemViewType(int position) ;

}
