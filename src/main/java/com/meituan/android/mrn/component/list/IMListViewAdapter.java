package com.meituan.android.mrn.component.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list's own data adapter that MListViewBaseAdapter wraps: its rows, their types and holders.
 */
public interface IMListViewAdapter<T extends RecyclerView.ViewHolder> {

    int getItemCount();

    long getItemId(int position);

    int getItemViewType(int position);

    /** Reloads the rows from the list's data. */
    void refreshData();

    void onBindViewHolder(T holder, int position);

    T onCreateViewHolder(ViewGroup parent, int viewType);

    boolean onFailedToRecycleView(T holder);

    void onViewRecycled(T holder);
}
